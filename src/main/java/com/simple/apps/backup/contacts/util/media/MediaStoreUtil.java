package com.simple.apps.backup.contacts.util.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.simple.apps.backup.contacts.util.FileUtil;
import com.simple.apps.backup.contacts.util.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Reaches files through the system document picker and the MediaStore.
 */
public class MediaStoreUtil {

    /** The request code that MainActivity.onActivityResult handles for a picked file. */
    public static final int REQUEST_EXCEL = 100;

    /**
     * Opens the system document picker on xls, xlsx and csv files. The picked file comes back to
     * onActivityResult under REQUEST_EXCEL.
     */
    public static void getExcel(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "text/csv", "text/comma-separated-values"});
        activity.startActivityForResult(intent, REQUEST_EXCEL);
    }

    /**
     * The item's uri is read when it has one, its file path otherwise.
     */
    public static InputStream getInputStream(Context context, MediaStoreItem item) throws FileNotFoundException {
        if (item.getUri() != null) {
            return context.getContentResolver().openInputStream(item.getUri());
        }
        return getInputStream(context, item.getFilePath());
    }

    public static InputStream getInputStream(Context context, String filePath) throws FileNotFoundException {
        return new FileInputStream(filePath);
    }

    /**
     * Copies in into a new pending entry of collection named and placed like savePath, relative to
     * the storage root, then publishes it. The callback gets whether that worked.
     */
    public static void insert(Context context, Uri collection, String savePath, InputStream in, MediaStoreCallback callback) {
        boolean success = false;
        ContentResolver resolver = context.getContentResolver();
        try {
            File file = new File(savePath);
            String root = StorageUtil.getExternalStorageDirectory(context);
            String parent = file.getParent();
            String relativePath = parent.startsWith(root + "/") ? parent.substring(root.length() + 1) : Environment.DIRECTORY_DOWNLOADS;

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, FileUtil.getMimeTypeFromUrl(savePath));
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            Uri uri = resolver.insert(collection, values);
            if (uri != null) {
                OutputStream out = resolver.openOutputStream(uri);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                out.close();

                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (callback != null) callback.onFinish(success);
    }

    /**
     * From Android 10 on, a MediaStore uri of any volume is turned into the same table on the
     * "external" volume, which spans every storage; earlier releases have only that one.
     */
    public static Uri getExternalContentUri(Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && uri != null && MediaStore.AUTHORITY.equals(uri.getAuthority())) {
            List<String> segments = uri.getPathSegments();
            if (!segments.isEmpty()) {
                Uri.Builder builder = uri.buildUpon().path(MediaStore.VOLUME_EXTERNAL);
                for (String segment : segments.subList(1, segments.size())) {
                    builder.appendPath(segment);
                }
                return builder.build();
            }
        }
        return uri;
    }

    /**
     * The extension of the uri's file name, or else the one that its MIME type maps to; "" when
     * neither is known.
     */
    public static String getFileExtensionFromUri(Context context, Uri uri) {
        if (uri == null) return "";
        String extension = null;
        try {
            extension = FileUtil.getFileExtensionFromUrl(FileUtil.getFileNameFromUrl(context, uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(extension)) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        }
        return extension == null ? "" : extension;
    }

    /**
     * Opens path, a content uri or a file path, for reading and hands over the file descriptor,
     * which stays open; -1 when it can't be opened.
     */
    public static int detachFd(Context context, String path) {
        try {
            ParcelFileDescriptor pfd = path.startsWith(ContentResolver.SCHEME_CONTENT + "://")
                    ? context.getContentResolver().openFileDescriptor(Uri.parse(path), "r")
                    : ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            return pfd == null ? -1 : pfd.detachFd();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
