/*
 * Lombok data holder that pairs a directory path with its tree uri string.
 */
package com.simple.apps.backup.contacts.util.media;

import lombok.Data;

@Data
public class TreeUriItem {

    private String dirPath;
    private String treeUri;
}
