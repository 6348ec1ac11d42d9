/*
 * Turns Android Uris from document pickers, MediaStore and file Uris into absolute file path
 * strings, and adds small string and file helpers: file names, parent paths, extensions, MIME
 * types, readable sizes, and copy, rename and delete. getPath dispatches on the Uri. For document
 * Uris it chooses by provider authority, and for the rest by scheme. Media-table lookups go
 * through getDataColumn. The typed getters call getPath first and fall back to getRealPath only
 * when that gives nothing. Every query helper resolves a row the same way: it uses the _data
 * column if it is non-empty, and otherwise, from Android 10 on, joins the storage root, the
 * relative path and the display name. All members are static and share no state.
 */
package com.simple.apps.backup.contacts.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.simple.apps.backup.contacts.util.media.MediaStoreUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;

public class FileUtil {
    /**
     * 获取图片路径
     *
     * @param context 上下文
     * @param uri     资源uri
     * @return 绝对路径
     */
    public static String getImagePath(Context context, Uri uri) {
        // getPath runs first. Only a null or empty result triggers the fallback, which looks the
        // row up in the images table by the _ID taken from the document id.
        String path = getPath(context, uri);
        if (TextUtils.isEmpty(path)) {
            path = getRealPath(context, uri, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                            new String[]{MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA} :
                            new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA},
                    MediaStore.Images.Media._ID, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        return path;
    }

    /**
     * 获取视频路径
     *
     * @param context 上下文
     * @param uri     资源uri
     * @return 绝对路径
     */
    public static String getVideoPath(Context context, Uri uri) {
        String path = getPath(context, uri);
        if (TextUtils.isEmpty(path)) {
            // Same two-step lookup as for images, but against the video table.
            path = getRealPath(context, uri, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                            new String[]{MediaStore.Video.Media.RELATIVE_PATH, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA} :
                            new String[]{MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA},
                    MediaStore.Video.Media._ID, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        return path;
    }

    /**
     * 获取音频路径
     *
     * @param context 上下文
     * @param uri     资源uri
     * @return 绝对路径
     */
    public static String getAudioPath(Context context, Uri uri) {
        String path = getPath(context, uri);
        if (TextUtils.isEmpty(path)) {
            // Same two-step lookup as for images, but against the audio table.
            path = getRealPath(context, uri, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                            new String[]{MediaStore.Audio.Media.RELATIVE_PATH, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA} :
                            new String[]{MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA},
                    MediaStore.Audio.Media._ID, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        }
        return path;
    }

    /**
     * 获取下载文件路径
     *
     * @param context 上下文
     * @param uri     资源uri
     * @return 绝对路径
     */
    public static String getDownloadPath(Context context, Uri uri) {
        String path = getPath(context, uri);
        if (TextUtils.isEmpty(path)) {
            // The Downloads table exists only from Android 10. On older versions the result is
            // whatever getPath returned, which may be null or empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                path = getRealPath(context, uri, new String[]{MediaStore.Downloads.RELATIVE_PATH, MediaStore.Downloads.DISPLAY_NAME, MediaStore.Downloads.DATA},
                        MediaStore.Downloads._ID, MediaStore.Downloads.EXTERNAL_CONTENT_URI);
            }
        }
        return path;
    }

    /**
     * desc    : 从数据库获取文件真实路径
     */
    private static String getRealPath(Context context, Uri uri, String[] columns, String primary,
                                      Uri rootQueryUri) {
        Cursor cursor = null;
        try {
            // The first attempt queries the given Uri itself with every column, which works when
            // the Uri already points at a MediaStore row. The Images column names used below are
            // the shared MediaColumns names, so they also match video, audio and download rows.
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index;
                if ((index = cursor.getColumnIndex(MediaStore.Images.Media.DATA)) > -1) {
                    String path = cursor.getString(index);
                    if (!TextUtils.isEmpty(path)) {
                        return path;
                    } else {
                        // android 10
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if ((index = cursor.getColumnIndex(MediaStore.Images.Media.RELATIVE_PATH)) > -1) {
                                String relative_path = cursor.getString(index);
                                if (!TextUtils.isEmpty(relative_path)) {
                                    if ((index = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)) > -1) {
                                        String fileName = cursor.getString(index);
                                        // No separator is added before the file name, so this
                                        // relies on the relative path ending in "/". For example,
                                        // "DCIM/Camera/" plus "a.jpg" gives root +
                                        // "/DCIM/Camera/a.jpg".
                                        path = StorageUtil.getExternalStorageDirectory(context) + "/" + relative_path + fileName;
                                        return path;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed here, before the variable is reused for the second query below.
            if (cursor != null) {
                cursor.close();
            }
        }

        //4.4及之后的版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                //如果是document类型的uri，则通过document id来进行处理
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                // A document id such as "image:42" yields "42". An id with no colon makes split[1]
                // throw, which is caught below.
                String id = split[1];
                String selection = primary + "=?";
                // The id is bound as a selection argument against the table Uri passed in as
                // rootQueryUri, as adjusted by MediaStoreUtil.
                cursor = context.getContentResolver().query(MediaStoreUtil.getExternalContentUri(rootQueryUri), null, selection, new String[]{id}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index;
                    if ((index = cursor.getColumnIndex(MediaStore.Images.Media.DATA)) > -1) {
                        String path = cursor.getString(index);
                        if (!TextUtils.isEmpty(path)) {
                            return path;
                        } else {
                            // android 10
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                if ((index = cursor.getColumnIndex(MediaStore.Images.Media.RELATIVE_PATH)) > -1) {
                                    String relative_path = cursor.getString(index);
                                    if (!TextUtils.isEmpty(relative_path)) {
                                        if ((index = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)) > -1) {
                                            String fileName = cursor.getString(index);
                                            path = StorageUtil.getExternalStorageDirectory(context) + "/" + relative_path + fileName;
                                            return path;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Reached when neither the direct query nor the id lookup produced a path, including when
        // either one threw.
        return null;
    }

    /**
     * 获取视频路径
     *
     * @param context 上下文
     * @param videoId 视频id
     * @return 绝对路径
     */
    public static String getVideoPath(Context context, int videoId) {
        Cursor cursor = null;
        try {
            // videoId is an int, so concatenating it straight into the selection needs no quoting.
            String selection = MediaStore.Video.Media._ID + "=" + videoId;
            cursor = context.getContentResolver().query(MediaStoreUtil.getExternalContentUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI), null, selection, null, null);
            // Only the first matching row is read, and it is resolved by the same
            // _data-then-relative-path rule as the other query helpers.
            if (cursor != null && cursor.moveToFirst()) {
                int index;
                if ((index = cursor.getColumnIndex(MediaStore.Video.Media.DATA)) > -1) {
                    String path = cursor.getString(index);
                    if (!TextUtils.isEmpty(path)) {
                        return path;
                    } else {
                        // android 10
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if ((index = cursor.getColumnIndex(MediaStore.Video.Media.RELATIVE_PATH)) > -1) {
                                String relative_path = cursor.getString(index);
                                if (!TextUtils.isEmpty(relative_path)) {
                                    if ((index = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)) > -1) {
                                        String fileName = cursor.getString(index);
                                        path = StorageUtil.getExternalStorageDirectory(context) + "/" + relative_path + fileName;
                                        return path;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Document Uris, from Android 4.4 on, are split by provider authority: external storage,
     * downloads or media. Any other Uri is handled by scheme. A document Uri from an unrecognised
     * authority returns null.
     */
    public static String getPath(final Context context, final Uri uri) {
        // 判断是否为4.4以上的版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                DocumentsContract.isDocumentUri(context, uri)) {
            // 如果是document类型的Uri，则通过document id来处理
            if (isExternalStorageDocument(uri)) {
                //判断是否是外部存储器文件，内建存储器也属于外部存储器
                //外部存储文档
                //ExternalStorageProvider
                String docId = DocumentsContract.getDocumentId(uri);
                // For a document id such as "primary:Download/a.txt", the type is "primary" and
                // split[1] is "Download/a.txt". For "primary:", split drops the trailing empty
                // string, so the length is 1.
                String[] split = docId.split(":");
                //获取实体类型
                final String type = split[0];
                //判断是否内置SD卡
                if ("primary".equalsIgnoreCase(type)) {
                    String path = StorageUtil.getExternalStorageDirectory(context);
                    if (split.length < 2) {
                        return path; // 文件存储在内置SD卡的根目录
                    } else {
                        // The example "primary:Download/a.txt" becomes root + "/Download/a.txt".
                        return path + File.separator + split[1];
                    }
                } else {
                    //外置存储卡
                    try {
                        //先判断优先自带外置快SD卡
                        String[] storageDirectories = StorageUtil.getStorageDirectories(context);
                        // A secondary volume is matched by comparing each storage directory's last
                        // name element with the volume id in split[0], ignoring case.
                        for (String point : storageDirectories) {
                            File dir = new File(point);
                            // 获得外置卡路径
                            String path = dir.getAbsolutePath();
                            // Skips the primary volume and returns the storage directory named by
                            // the volume id in split[0].
                            if (path.equalsIgnoreCase(StorageUtil.getExternalStorageDirectory(context)) || !dir.getName().equalsIgnoreCase(type)) {
                                continue;
                            }
                            if (split.length < 2) {
                                return path;
                            } else {
                                return path + File.separator + split[1];
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Used when no storage directory matched or the listing threw; the path is
                    // whatever StorageUtil gives for (context, true).
                    String path = StorageUtil.getExternalStoragePath(context, true);
                    if (split.length < 2) {
                        return path;
                    } else {
                        return path + File.separator + split[1];
                    }
                }
            } else if (isDownloadsDocument(uri)) {
                //判断是否是下载的文件
                //下载文档
                //DownloadsProvider
                String fileName = FileUtil.getFileNameFromUrl(context, uri);
                if (fileName != null) {
                    if (TextUtils.isEmpty(getFileExtensionFromUrl(fileName))) {
                        // A name without an extension makes the result the Downloads directory
                        // itself rather than a file inside it. For example, "report" gives root +
                        // "/Download".
                        return StorageUtil.getExternalStorageDirectory(context) + "/" + Environment.DIRECTORY_DOWNLOADS;
                    }
                    return StorageUtil.getExternalStorageDirectory(context) + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + fileName;
                } else {
                    String documentId = DocumentsContract.getDocumentId(uri);
                    if (!TextUtils.isEmpty(documentId)) {
                        if (documentId.startsWith("raw:")) {
                            // Ids of the form "raw:/storage/emulated/0/Download/a.pdf" carry the
                            // path directly, so only the prefix is stripped.
                            return documentId.replaceFirst("raw:", "");
                        }
                        try {
                            // Numeric ids are appended to the public downloads Uri. A non-numeric
                            // id throws NumberFormatException, and the method returns null. An
                            // empty id falls through to the final null.
                            Uri contentUri = ContentUris.withAppendedId(
                                    Uri.parse("content://downloads/public_downloads"),
                                    Long.parseLong(documentId));
                            return FileUtil.getDataColumn(context, contentUri, null, null);
                        } catch (Exception e) {
                            return null;
                        }
                    }
                }
            } else if (isMediaDocument(uri)) {
                //判断是否是多媒体文件：先根据类型选择对应MediaStore的外部内容Uri，
                // 再按id查询其详情（其中包括它的data 也即文件的真实路径）
                //多媒体文档
                //MediaProvider
                String docId = DocumentsContract.getDocumentId(uri);
                // For "video:17", the type is "video" and the row is looked up as _id=? with "17".
                String[] split = docId.split(":");
                String type = split[0];
                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    // Types other than image, video and audio use the Downloads table on Android
                    // 10 and later. Below that they stay on the images table set above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        contentUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                    }
                }
                String selection = MediaStore.MediaColumns._ID + "=?";
                String[] selectionArgs = new String[]{split[1]};
                return FileUtil.getDataColumn(context, MediaStoreUtil.getExternalContentUri(contentUri), selection, selectionArgs);
            }
        } else {
            // 非document类型的uri，例如 content://media/external/images/media/219926
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                //使用ContentProvider的手段获取数据
                if (isGooglePhotosUri(uri)) {
                    // For this authority the Uri carries no queryable path, so the last path
                    // segment is returned as the path.
                    return uri.getLastPathSegment();
                }
                //从MediaStore的内容提供器contentProvider中获取路径
                String dataColumn = getDataColumn(context, uri, null, null);
                // getDataColumn returns either null or a non-empty path, so only a failed lookup
                // reaches this rewrite.
                if (dataColumn == null) {
                    String str = uri.getPath();
                    if (str != null && str.contains("/external_files")) {
                        // For example, the path "/external_files/Pictures/a.png" becomes root +
                        // "/Pictures/a.png".
                        return str.replace("/external_files",
                                StorageUtil.getExternalStorageDirectory(context));
                    }
                }
                return dataColumn;
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                // A file Uri already holds the path, which is returned without any query.
                return uri.getPath();
            }
        }
        return null;
    }

    /**
     * @return The value of the _data column for this Uri. This is useful for
     * MediaStore Uris, and other file-based ContentProviders.
     */
    private static String getDataColumn(Context context, Uri uri, String selection,
                                        String[] selectionArgs) {
        Cursor cursor = null;
        // RELATIVE_PATH exists only from Android 10, so older versions ask for just the display
        // name and _data.
        final String[] projection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                new String[]{MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA} :
                new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            int index;
            if (cursor != null && cursor.moveToFirst()) {
                // A missing _data column or an empty cursor yields null. Only the first row is
                // read.
                if ((index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)) > -1) {
                    String path = cursor.getString(index);
                    if (!TextUtils.isEmpty(path)) {
                        return path;
                    } else {
                        // android 10
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if ((index = cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)) > -1) {
                                String relativePath = cursor.getString(index);
                                if (!TextUtils.isEmpty(relativePath)) {
                                    if ((index = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)) > -1) {
                                        String fileName = cursor.getString(index);
                                        // As in getRealPath, the relative path must end in "/" for
                                        // the name to be joined correctly.
                                        path = StorageUtil.getExternalStorageDirectory(context)
                                                + "/" + relativePath + fileName;
                                        return path;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Query failures are logged and turned into a null result, so callers see the same
            // outcome as a missing row.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * @param uri The Uri to 测试.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        // These authority checks are exact, case-sensitive string comparisons, and a Uri without
        // an authority never matches.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to 测试.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to 测试.
     * @return Whether the Uri authority is MediaProvider.
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to 测试.
     * @return Whether the Uri authority is Google Photos.
     */
    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /**
     * 通过uri得到文件名
     *
     * @param context
     * @param url
     * @return
     */
    public static String getFileNameFromUrl(Context context, Uri url) {
        String[] projection = new String[]{MediaStore.MediaColumns.DISPLAY_NAME};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(url, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if the provider lacks the display name column. As
                // with query errors, the exception leaves this method because there is only a
                // finally here.
                final int index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            // When the query returned no row, the name is cut from the Uri's path. A null path
            // gives "", and a path ending in "/" also gives "".
            return FileUtil.getFileNameFromUrl(url.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getProcPath(Context context, String path) {
        // detachFd returns a raw descriptor number, and a negative value means none was obtained,
        // so the method returns null.
        int fd = MediaStoreUtil.detachFd(context, path);
        if (fd > -1) {
            // /proc/self/fd/N names descriptor N of this process, so on success the descriptor is
            // left open and the returned path works only while it stays open.
            String value = "/proc/self/fd/" + fd;
            File file = new File(value);
            try {
                if (file.canRead()) {
                    return value;
                }
                // Nothing can use a descriptor that can't be read, so it is closed.
                ParcelFileDescriptor.adoptFd(fd).close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 截取url的文件名
     *
     * @param url 文件绝对路径
     * @return 文件名称
     */
    public static String getFileNameFromUrl(String url) {
        if (url == null) {
            return "";
        }
        int index = url.lastIndexOf('/');
        // For example, "a/b/" gives "", "a/b/c.txt" gives "c.txt", and "c.txt", which has no
        // slash, comes back unchanged.
        if (index == url.length() - 1) {
            return "";
        } else {
            if (index > -1) {
                url = url.substring(index + 1);
            }
            return url;
        }
    }

    /**
     * 文件大小：KB/MB/GB
     *
     * @param size 文件字节数
     * @return 格式化文件大小
     */
    public static String getReadableFileSize(long size) {
        String fileSize;
        try {
            // "###.#" keeps at most one decimal and drops a trailing zero, so 2048 gives "2KB".
            DecimalFormat dFormat = new DecimalFormat("###.#");
            final long kb = 1024;
            float temp = 0f;
            // The comparisons are strict, so exactly 1024 bytes gives "1024Bytes" and 1048576
            // gives "1024KB". GB is the largest unit, so larger sizes stay in GB.
            if (size > kb) {
                // Every division is on a float, so 1536 gives "1.5KB" and 1572864 gives 1536 and
                // then "1.5MB".
                temp = (float) size / kb;
                if (temp > kb) {
                    temp = temp / kb;
                    if (temp > kb) {
                        temp = temp / kb;
                        fileSize = dFormat.format(temp) + "GB";
                    } else {
                        fileSize = dFormat.format(temp) + "MB";
                    }
                } else {
                    fileSize = dFormat.format(temp) + "KB";
                }
            } else {
                temp = size;
                fileSize = dFormat.format(temp) + "Bytes";
            }
            return String.valueOf(fileSize);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean copy(String inputPath, String outputPath) {
        try {
            // Copying a path onto itself succeeds without touching the file, which also avoids
            // deleting the source below.
            if (inputPath.equals(outputPath)) {
                return true;
            }
            File inputFile = new File(inputPath);
            File outputFile = new File(outputPath);
            if (outputFile.exists()) {
                // The existing target is removed first, so the copy never appends to or partly
                // overwrites old content.
                outputFile.delete();
            }
            try {
                // A path with no parent directory makes getParentFile null. The
                // NullPointerException is caught here, and the copy still proceeds.
                outputFile.getParentFile().mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
            FileInputStream fi = new FileInputStream(inputFile);
            FileOutputStream fo = new FileOutputStream(outputFile);
            FileChannel in = fi.getChannel();//得到对应的文件通道
            FileChannel out = fo.getChannel();//得到对应的文件通道
            // All bytes from position 0 to the current size of the input are sent to the output
            // channel in one call.
            in.transferTo(0, in.size(), out);//连接两个通道，并且从in通道读取，然后写入out通道
            out.close();
            in.close();
            fo.close();
            fi.close();
            // true is returned only after every channel and stream has been closed. Any exception
            // before this point gives false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean renameTo(String inputPath, String outputPath) {
        try {
            File file = new File(inputPath);
            File newFile = new File(outputPath);
            // Parent directories are created first. A bare file name has no parent, and the
            // exception is caught below, giving false.
            newFile.getParentFile().mkdirs();
            if (file.exists()) {
                // A missing source gives false without attempting the rename. Otherwise the result
                // is File.renameTo's own result.
                return file.renameTo(newFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean delete(String filePath) {
        try {
            // A null or empty path, a missing file, or a thrown exception each give false.
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    return file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getParentFromUrl(String maybePath) {
        if (maybePath == null) {
            return maybePath;
        }
        String rootPath = "/";
        // The root path "/" is returned as it is, because it has no parent.
        if (!TextUtils.equals(rootPath, maybePath)) {//非根目录情况
            if (maybePath.endsWith(rootPath)) {
                // One trailing slash is dropped before searching, so "/a/b/" is treated like
                // "/a/b".
                maybePath = maybePath.substring(0, maybePath.length() - 1);
            }
            int index = maybePath.lastIndexOf(rootPath);
            //如果不是根目录开头(/XJ/)
            if (index > 0) {
                // For example, "/a/b" gives "/a", and "a/b" gives "a".
                maybePath = maybePath.substring(0, index);
            } else if (index == 0) {//是根目录(/XJ)
                // A single top-level entry such as "/a" gives the root "/". A path with no slash
                // at all, such as "a", comes back unchanged.
                maybePath = rootPath;
            }
        }
        return maybePath;
    }

    /**
     * 文件后缀
     *
     * @param path 文件路径或者url
     * @return 文件后缀，不包含"."
     */
    public static String getFileExtensionFromUrl(String path) {
        String fileExtension = "";
        try {
            // MimeTypeMap's result is tried first. The manual fallback runs only when it yields no
            // extension.
            fileExtension = MimeTypeMap.getFileExtensionFromUrl(path);//没有后缀会返回""
            if (TextUtils.isEmpty(fileExtension)) {
                int index = path.lastIndexOf(".");
                // Only a dot in the last path segment: "a.b/file" has no extension.
                if (index > path.lastIndexOf("/")) {
                    // The extension is taken after the last dot, so "x.tar.gz" gives "gz".
                    fileExtension = path.substring(index + 1, path.length());
                }
            }
        } catch (Exception e) {
            // Any exception, for example from a null path, gives an empty extension rather than
            // propagating.
            fileExtension = "";
        }
        return fileExtension;
    }

    /**
     * 获取MIME type
     *
     * @param fileName 文件名称
     * @return mimeType
     */
    public static String getMimeTypeFromUrl(String fileName) {
        // An empty extension is passed on unchanged, so a name with no extension gets whatever
        // type MimeTypeMap maps "" to, which becomes "" when there is none.
        String fileExtension = FileUtil.getFileExtensionFromUrl(fileName);
        return getMimeTypeFromExtension(fileExtension);
    }

    /**
     * 获取MIME type
     *
     * @param fileExtension 文件后缀
     * @return mimeType
     */
    public static String getMimeTypeFromExtension(String fileExtension) {
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        // MimeTypeMap returns null for an unknown extension, and this method maps that to "", so
        // callers never receive null.
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "";
        }
        return mimeType;
    }

    public static String getPathFromParent(String maybePath) {
        try {
            // The method keeps only the last two path segments. For "/a/b/c.txt", the last slash
            // is at index 4, so rightPath is "/c.txt" and parentPath is "/a/b".
            int index = maybePath.lastIndexOf("/");
            String rightPath = "";
            if (index > 0) {
                rightPath = maybePath.substring(index, maybePath.length());
            }
            // When the input has no slash, index is -1 and this substring throws. The catch then
            // leaves the input unchanged, so "c.txt" is returned as it is.
            String parentPath = maybePath.substring(0, index);
            if ((index = parentPath.lastIndexOf("/")) > 0) {
                // Continuing the example, "/a/b" has its last slash at index 2, so the result is
                // "/b" + "/c.txt" = "/b/c.txt". For "/a/c.txt" that index is 0, so only "/c.txt"
                // remains.
                maybePath = parentPath.substring(index, parentPath.length()) + rightPath;
            } else {
                maybePath = rightPath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maybePath;
    }
}
