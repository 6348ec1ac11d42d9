/*
 * Callback reporting, through one boolean, whether a deletion happened.
 */
package com.simple.apps.backup.contacts.util.media;

public interface MediaStoreCallback {
    void onFinish(boolean isDeleted);
}
