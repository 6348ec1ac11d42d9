/*
 * Wraps a MediaScannerConnection so that one file path is scanned into the media store, and
 * optionally tells a listener when that scan is done. The constructor connects at once. The
 * connection then calls onMediaScannerConnected, which requests the scan. That leads to
 * onScanCompleted, which notifies the listener and disconnects. The static helpers do the reverse:
 * they delete media store rows whose DATA column matches the given paths.
 */
package com.simple.apps.backup.contacts.util.media;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.simple.apps.backup.contacts.util.FileUtil;

import java.io.File;

public class MediaScanUtil implements MediaScannerConnection.MediaScannerConnectionClient {

    public interface MediaScanListener {
        void onScanCompleted(String path);
    }

    private Context context;
    private String filePath;

    /**
     * Called by the connection after connect() binds. For an existing file it sends the legacy
     * scan broadcast and also requests a scan through the connection, and that scan reports back
     * through onScanCompleted.
     */
    @Override
    public void onMediaScannerConnected() {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath)));
                context.sendBroadcast(intent);

                String type = FileUtil.getMimeTypeFromUrl(filePath);
                connection.scanFile(filePath, type);
            } else {
                // A missing file goes straight to completion, so the listener receives a null path
                // and the connection is still disconnected.
                onScanCompleted(null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        try {
            if (mediaScanListener != null) {
                mediaScanListener.onScanCompleted(path);
                // Clearing the listener means it fires at most once per instance, even if
                // completion is reported again.
                mediaScanListener = null;
            }
        } finally {
            // The disconnect sits in finally so it still runs when the listener throws.
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }

    private MediaScannerConnection connection;
    private MediaScanListener mediaScanListener;

    public MediaScanUtil(@NonNull Context context, String filePath) {
        this(context, filePath, null);
    }

    public MediaScanUtil(@NonNull Context context, String filePath, MediaScanListener listener) {
        this.context = context;
        this.filePath = filePath;
        this.mediaScanListener = listener;
        // The connection is built on the application context. connect() is asynchronous, and its
        // result arrives later in onMediaScannerConnected.
        connection = new MediaScannerConnection(context.getApplicationContext(), this);
        connection.connect();
    }

    /**
     * Issues one delete per path against the video table, matching DATA exactly. A null array
     * throws on its length.
     */
    public static void deleteVideoScan(@NonNull Context context, String[] filePaths) {
        for (int i = 0; i < filePaths.length; i++) {
            context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Media.DATA + "=?", new String[]{filePaths[i]});
        }
    }

    /**
     * Audio counterpart of deleteVideoScan, with one delete per path.
     */
    public static void deleteAudioScan(@NonNull Context context, String[] filePaths) {
        for (int i = 0; i < filePaths.length; i++) {
            context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media.DATA + "=?", new String[]{filePaths[i]});
        }
    }

    /**
     * Image counterpart of deleteVideoScan, with one delete per path.
     */
    public static void deleteImageScan(@NonNull Context context, String[] filePaths) {
        for (int i = 0; i < filePaths.length; i++) {
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{filePaths[i]});
        }
    }
}
