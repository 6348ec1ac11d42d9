/*
 * Holds one media entry: its MediaStore identity (id, uri, volume, relative path), its file path,
 * and size, dimension and thumbnail details. It is Parcelable, so items can travel through Intents
 * and Bundles, and Lombok @Data generates the accessors. The static helpers accept a null item and
 * fall back between the uri and the file path. The parcel constructor and writeToParcel must
 * handle fields in the same order, because a Parcel is read strictly in sequence.
 */
package com.simple.apps.backup.contacts.util.media;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.simple.apps.backup.contacts.util.FileUtil;

import java.io.File;

import lombok.Data;

@Data
public class MediaStoreItem implements Parcelable {

    private int index;

    private long id;

    private String volumeName;
    private String relativePath;
    private String displayName;
    private Uri uri;
    private String filePath;
    private String tempPath;
    private String mimeType;
    private int width;
    private int height;
    private int orientation;
    private long duration;
    private long fileSize;
    private int isPending;
    private boolean isChecked;

    private long thumbId;
    private Uri thumbUri;
    private String thumbPath;

    /**
     * The volume defaults to "external_primary" on Android 10 (Q) and later, and to "external"
     * before that.
     */
    public MediaStoreItem() {
        volumeName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? "external_primary" : "external";
    }

    /**
     * Reads each field in exactly the order writeToParcel writes it. Adding or reordering a field
     * in only one of the two methods shifts every later read.
     */
    protected MediaStoreItem(Parcel in) {
        index = in.readInt();
        id = in.readLong();
        volumeName = in.readString();
        relativePath = in.readString();
        displayName = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
        filePath = in.readString();
        tempPath = in.readString();
        mimeType = in.readString();
        width = in.readInt();
        height = in.readInt();
        orientation = in.readInt();
        duration = in.readLong();
        fileSize = in.readLong();
        isPending = in.readInt();
        // isChecked is sent as a byte, where 1 means true.
        isChecked = in.readByte() != 0;

        thumbId = in.readLong();
        thumbUri = in.readParcelable(Uri.class.getClassLoader());
        thumbPath = in.readString();
    }

    /**
     * The instance check only tests that a uri or a non-empty path is present. It never touches
     * the file system.
     */
    public boolean isValid() {
        return uri != null || !TextUtils.isEmpty(filePath);
    }

    /**
     * A uri wins: if the item has one, the result is true without any file check. With only a
     * path, the result is whether that file exists, and true if the check throws. A null item, or
     * one with neither a uri nor a path, gives false.
     */
    public static boolean isValid(@Nullable MediaStoreItem item) {
        if (item != null) {
            Uri uri = item.getUri();
            String filePath = item.getFilePath();
            if (uri != null || !TextUtils.isEmpty(filePath)) {
                if (uri != null) {
                    return true;
                } else {
                    try {
                        return new File(filePath).exists();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

            }
        }

        return false;
    }

    @Nullable
    public static String getUri(@Nullable MediaStoreItem item) {
        if (item != null) {
            Uri uri = item.getUri();
            if (uri != null) return uri.toString();
        }
        return null;
    }

    @Nullable
    public static String getFilePath(@Nullable MediaStoreItem item) {
        if (item != null) {
            String filePath = item.getFilePath();
            if (!TextUtils.isEmpty(filePath)) return filePath;
        }
        return null;
    }

    /**
     * Tries the file path's extension first and falls back to a uri lookup through MediaStoreUtil.
     * It never returns null: an invalid item, or one where neither lookup yields anything, gives
     * "".
     */
    @NonNull
    public static String getExtension(@NonNull Context context, @Nullable MediaStoreItem item) {
        String ext = "";
        if (isValid(item)) {
            ext = FileUtil.getFileExtensionFromUrl(item.getFilePath());

            if (TextUtils.isEmpty(ext)) {
                ext = MediaStoreUtil.getFileExtensionFromUri(context, item.getUri());
            }

            if (TextUtils.isEmpty(ext)) ext = "";
        }

        return ext;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeLong(id);
        dest.writeString(volumeName);
        dest.writeString(relativePath);
        dest.writeString(displayName);
        dest.writeParcelable(uri, flags);
        dest.writeString(filePath);
        dest.writeString(tempPath);
        dest.writeString(mimeType);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(orientation);
        dest.writeLong(duration);
        dest.writeLong(fileSize);
        dest.writeInt(isPending);
        dest.writeByte((byte) (isChecked ? 1 : 0));

        dest.writeLong(thumbId);
        dest.writeParcelable(thumbUri, flags);
        dest.writeString(thumbPath);
    }

    @Override
    public int describeContents() {
        // Nothing written here carries file descriptors, so no content flags are reported.
        return 0;
    }

    /**
     * Required by Parcelable: it rebuilds items through the Parcel constructor and allocates typed
     * arrays.
     */
    public static final Creator<MediaStoreItem> CREATOR = new Creator<MediaStoreItem>() {
        @Override
        public MediaStoreItem createFromParcel(Parcel in) {
            return new MediaStoreItem(in);
        }

        @Override
        public MediaStoreItem[] newArray(int size) {
            return new MediaStoreItem[size];
        }
    };
}
