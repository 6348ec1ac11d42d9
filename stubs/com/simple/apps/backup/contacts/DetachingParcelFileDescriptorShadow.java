/*
 * Stand-in for a piece of the Android host that Robolectric lacks: ParcelFileDescriptor.detachFd,
 * which FileUtil.getProcPath uses through MediaStoreUtil.detachFd. Hands over the descriptor's
 * number and leaves the file open, as on a phone. Registered in robolectric.properties.
 */
package com.simple.apps.backup.contacts;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

@Implements(ParcelFileDescriptor.class)
public class DetachingParcelFileDescriptorShadow extends ShadowParcelFileDescriptor {

    @Implementation
    protected int detachFd() {
        return getFd();
    }
}
