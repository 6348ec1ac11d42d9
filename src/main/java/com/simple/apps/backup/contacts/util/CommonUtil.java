/*
 * Static helpers shared across the app: status-bar notifications that open MainActivity or a
 * caller's PendingIntent, store-page links, sharing text and files through a chooser, query-string
 * and number formatting, a blocking HTTP text download, timestamped file paths under storage
 * directories, storage sizes, package info, byte packing of shorts and ints, and ending the
 * process. The class keeps no mutable state; it shares only constants and the static extPath
 * table. The sharing methods run through one path. sendUris and the String[] sendFile turn media
 * items or paths into Uris, then pass the list to sendFile(Context, String, ArrayList<Uri>), which
 * chooses a single or a multiple send.
 */
package com.simple.apps.backup.contacts.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.simple.apps.backup.contacts.R;
import com.simple.apps.backup.contacts.activity.MainActivity;
import com.simple.apps.backup.contacts.util.media.MediaStoreItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Every member is static, so callers use the class name and never need an instance.
 */
public class CommonUtil {
    public static final String DEBUG_TAG = "CommonUtils";
    public static final int SEND_REQUEST_CODE = 1357;

    /**
     * A null activity counts as finished, so callers can make one check before touching UI.
     */
    public static boolean isActivityFinished(Activity activity) {
        return activity == null || activity.isFinishing();
    }

    // 상태바 출력하기
    public static void makeStatusNotification(Context context, String message) {
        // Delegates with no title, so the app label becomes the title, and with isSingle true, so
        // this post replaces the previous one under id 0.
        makeStatusNotification(context, null, message, true);
    }

    // 상태바 출력하기
    public static void makeStatusNotification(Context context, String title, String message, boolean isSingle) {
        // The package name is also the notification channel id, used both for the channel created
        // below and for the builder.
        String package_name = context.getPackageName();
        // Channels exist only from API 26; creating a channel again with an id that already exists
        // updates it rather than failing, so this can run on every post.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(manager != null) {
                manager.createNotificationChannel(new NotificationChannel(package_name, "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH));
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, package_name)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
        ;

        // A null or empty title falls back to the application label, read through the label string
        // resource id of the application info.
        if(TextUtils.isEmpty(title)) {
            builder.setContentTitle(context.getString(context.getApplicationInfo().labelRes));
        }
        else {
            builder.setTicker(title);
            builder.setContentTitle(title);
        }

        // BigTextStyle lets a long message expand, and setContentText gives the collapsed one-line
        // form.
        if(!TextUtils.isEmpty(message)) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            builder.setContentText(message);
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The current time truncated to int is the request code, so each post gets its own
        // PendingIntent rather than FLAG_UPDATE_CURRENT reusing one from an earlier post.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        // With isSingle, the fixed id 0 and no tag make each post replace the last. Otherwise a
        // millisecond timestamp tag makes the tag and id pair unique, so the posts stack.
        if(isSingle) {
            NotificationManagerCompat.from(context).notify(0, builder.build());
        }
        else {
            NotificationManagerCompat.from(context).notify(String.valueOf(System.currentTimeMillis()), 0, builder.build());
        }
    }

    // 상태바 출력하기
    public static void makeStatusNotification(Context context, String title, String message, PendingIntent pendingIntent) {
        // Uses the same channel and builder setup as the four-argument overload with a boolean,
        // but the caller supplies the tap action.
        String package_name = context.getPackageName();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(manager != null) {
                manager.createNotificationChannel(new NotificationChannel(package_name, "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH));
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, package_name)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
        ;

        if(TextUtils.isEmpty(title)) {
            builder.setContentTitle(context.getString(context.getApplicationInfo().labelRes));
        }
        else {
            builder.setTicker(title);
            builder.setContentTitle(title);
        }

        if(!TextUtils.isEmpty(message)) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            builder.setContentText(message);
        }

        // The caller's PendingIntent is attached as given; null leaves the notification without a
        // tap action.
        builder.setContentIntent(pendingIntent);

        // Uses id 0 with no tag, so this replaces any notification posted with isSingle true, and
        // the next such post replaces it.
        NotificationManagerCompat.from(context).notify(0, builder.build());
    }

    /**
     * Tries the market: scheme first. If no activity handles it, startActivity throws and the
     * https store page is tried instead. A failure there is only printed, so the caller gets no
     * signal.
     */
    public static void goMarket(Context context, String pkg) {
        try {
            String url = "market://details?id=" + pkg;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            context.startActivity(intent);
        }
        catch (Exception e) {
            try {
                String url = "https://play.google.com/store/apps/details?id=" + pkg;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                context.startActivity(intent);
            }
            catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public static String parsedString(String format, float f) {
        // Formats with the US locale and then turns any comma in the output into a dot; e.g.
        // "%.2f" with 3.14159f gives "3.14".
        return String.format(Locale.US, format, f).replace(",", ".");
    }

    /**
     * Returns "" for a null or empty map. Otherwise it returns "?" followed by URL-encoded
     * key=value pairs joined by &, in the HashMap's iteration order. For example, {a="1 b", c="x"}
     * gives "?a=1+b&c=x" or "?c=x&a=1+b", since URLEncoder writes spaces as +.
     */
    public static String mapToQueryString(HashMap<String, String> value) {
        StringBuilder builder = new StringBuilder();
        if(value == null || value.size() == 0)
            return builder.toString();

        builder.append("?");

        for (HashMap.Entry<String,String> entry : value.entrySet()) {
            // A length above 1 means at least one pair already follows the leading "?", so & goes
            // only between pairs.
            if (builder.length() > 1) {
                builder.append('&');
            }
            // The catch cannot run in practice, because UTF-8 is a charset every Java platform
            // must support.
            try {
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                builder.append('=');
                builder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return builder.toString();
    }

    /**
     * Parses the string as a long and groups thousands with the default locale's grouping symbol;
     * e.g. "1234567" gives "1,234,567". Empty or non-numeric input, including decimals such as
     * "1.5", gives "".
     */
    public static String makeStringComma(String value) {
        try {
            if (value.length() == 0)
                return "";

            long lng = Long.parseLong(value);
            DecimalFormat df = new DecimalFormat("###,###");
            return df.format(lng);
        } catch (NumberFormatException e) {
            return "";
        }

    }

    /**
     * Blocking GET that returns the body with each line ending in "\n". Android throws
     * NetworkOnMainThreadException for network I/O on the main thread, so it must run elsewhere. A
     * non-200 status or any exception returns what was read so far, usually "", so an empty string
     * covers both an empty body and a failed request.
     */
    public static String downloadUrl(String myurl) throws IOException {
        StringBuilder builder = new StringBuilder();

        try {
            HttpURLConnection conn = (HttpURLConnection)(new URL(myurl)).openConnection();
            if(conn != null) {
                // Only the connect timeout is set, at 10 seconds; reading uses the connection's
                // default read timeout.
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setDoOutput(false);

                int response = conn.getResponseCode();
                if(response == HttpURLConnection.HTTP_OK) {
                    // The body is decoded as UTF-8 whatever charset the server declares.
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = rd.readLine()) != null) {
                        builder.append(line + "\n");
                    }

                    rd.close();
                    conn.disconnect();
                }
            }
        }
        catch (Exception e){
            Log.e("SampleHTTP", "Exception in processing response.", e);
            e.printStackTrace();
        }

        return builder.toString();
    }

    /**
     * Names the file from the current time: year, month, day, an underscore, then hours, minutes,
     * seconds and milliseconds. Names therefore sort by time, but two calls in the same
     * millisecond produce the same path.
     */
    public static String getFilePath(Context context, String ext_name) {
        return getFilePath(context, new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date()), ext_name);
    }

    /**
     * Builds the external storage root from StorageUtil, then the Downloads folder, then name.ext,
     * and creates the parent directories only; the file itself is not created. The result of
     * mkdirs is not checked, so the path is returned whether or not the folder could be made.
     */
    public static String getFilePath(Context context, String file_name, String ext_name) {
        String file_path = String.format(
                Locale.US,
                "%s/%s/%s.%s",
                StorageUtil.getExternalStorageDirectory(context),
                Environment.DIRECTORY_DOWNLOADS,
                file_name,
                ext_name
        );

        try {
            File file = new File(file_path);
            File parent = file.getParentFile();
            parent.mkdirs();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return file_path;
    }

    /**
     * Uses the same timestamp naming as getFilePath, but the file sits directly in the app's
     * external files directory from StorageUtil.
     */
    public static String getExternalFilesDir(Context context, String ext_name) {
        return getExternalFilesDir(context, new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date()), ext_name);
    }

    /**
     * Joins the directory, name and extension with no subfolder; parent directories are made as in
     * getFilePath.
     */
    public static String getExternalFilesDir(Context context, String file_name, String ext_name) {
        String file_path = String.format(
                Locale.US,
                "%s/%s.%s",
                StorageUtil.getExternalFilesDir(context),
                file_name,
                ext_name
        );

        try {
            File file = new File(file_path);
            File parent = file.getParentFile();
            parent.mkdirs();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return file_path;
    }

    /**
     * Binary units, each 1024 times the one before. They are floats so the divisions below keep
     * fractions.
     */
    private static final float KBYTES = 1024f;
    private static final float MBYTES = 1024 * KBYTES;
    private static final float GBYTES = 1024 * MBYTES;
    private static final float TBYTES = 1024 * GBYTES;

    /**
     * Negative sizes are clamped to 0 first. Values below 1024 print as a whole number followed by
     * "Bytes". Larger values are divided by the highest unit not above them and shown with two
     * decimals. For example, 1536 gives 1536/1024 = "1.50KB", and 5,000,000 gives
     * 5,000,000/1,048,576 ≈ "4.77MB".
     */
    public static String displayBytesSize(long size) {
        String displaySize = "";

        if(size < 0)
            size = 0;

        float value = Math.abs(size);

        if (value < KBYTES) {
            displaySize = size + "Bytes";
        } else if (value < MBYTES) {
            displaySize = String.format(Locale.US, "%.2f", (size / KBYTES)) + "KB";
        } else if (value < GBYTES) {
            displaySize = String.format(Locale.US, "%.2f", (size / MBYTES)) + "MB";
        } else if (value < TBYTES) {
            displaySize = String.format(Locale.US, "%.2f", (size / GBYTES)) + "GB";
        } else {
            displaySize = String.format(Locale.US, "%.2f", (size / TBYTES)) + "TB";
        }

        return displaySize;
    }

    /**
     * Chooses the unit from floor(log base 1024 of the size). For 1536, log10(1536)/log10(1024) ≈
     * 1.06, which gives group 1, and 1536/1024 = 1.5 prints as "1.5KB". At most one decimal is
     * kept and a trailing zero is dropped, so 2048 gives "2KB". Zero or negative gives "0Bytes",
     * while positive sizes under 1024 use the lower-case "bytes".
     */
    public static String getFileSizeStr(long fileSize) {
        String[] units = new String[] { "bytes", "KB", "MB", "GB", "TB" };

        if (fileSize <= 0) {
            return "0Bytes";
        }

        int digitGroups = (int) (Math.log10(fileSize) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(fileSize/ Math.pow(1024, digitGroups)) + units[digitGroups];
    }

    /**
     * Opens a chooser to share plain text. True means only that the chooser started; a failure to
     * start returns false.
     */
    public static boolean sendMsg(Context context, String msg) {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
            context.startActivity(Intent.createChooser(intent,context.getString(R.string.popup_msg_msg)));
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false for a null or empty list, or when starting the chooser throws. Several Uris go
     * out as ACTION_SEND_MULTIPLE with an EXTRA_STREAM list; one Uri goes out as ACTION_SEND with
     * a single EXTRA_STREAM.
     */
    public static boolean sendFile(Context context, String mime_type, ArrayList<Uri> uris) {
        try {
            if(uris != null && uris.size() > 0) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType(mime_type);

                if (uris.size() > 1) {
                    intent.setAction(android.content.Intent.ACTION_SEND_MULTIPLE);

                    // From API 24, FLAG_GRANT_READ_URI_PERMISSION lets the receiving app open
                    // content Uris such as those built by FileProvider.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    intent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
                } else {
                    intent.setAction(android.content.Intent.ACTION_SEND);

                    // The loop stores the first Uri and breaks; with size 1 there is only that
                    // one.
                    for (Uri file : uris) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        intent.putExtra(android.content.Intent.EXTRA_STREAM, file);
                        break;
                    }
                }

                context.startActivity(Intent.createChooser(intent, context.getString(R.string.popup_msg_msg)));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return false;
    }

    /**
     * Turns each non-empty path into a Uri and shares them all; null or empty entries are skipped,
     * and if none remain the result is false.
     */
    public static boolean sendFile(Context context, String mime_type, String[] files) {
        try {
            ArrayList<Uri> uris = new ArrayList<>();

            for (String path : files) {
                if (TextUtils.isEmpty(path))
                    continue;

                Uri uri = Uri.parse("file://" + path);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context, "com.simple.apps.backup.contacts.provider", new File(path));
                    if(uri == null) {
                        uri = Uri.parse("file://" + path);
                    }
                }

                uris.add(uri);
            }

            if (uris.size() > 0) {
                return sendFile(context, mime_type, uris);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Wraps one item in a list; null returns false without opening anything.
     */
    public static boolean sendUris(Context context, String mime_type, MediaStoreItem data) {
        if(data == null)
            return false;

        ArrayList<MediaStoreItem> list = new ArrayList<>();
        list.add(data);

        return sendUris(context, mime_type, list);
    }

    /**
     * Uses each item's own Uri first. Items without one fall back to their file path, converted as
     * in the path-based sendFile, and items with neither are skipped. A null list, or no usable
     * item, gives false.
     */
    public static boolean sendUris(Context context, String mime_type, ArrayList<MediaStoreItem> dataList) {
        if(dataList == null)
            return false;

        ArrayList<Uri> uris = new ArrayList<>();
        for (MediaStoreItem data : dataList) {
            Uri uri = data.getUri();
            if(uri != null) {
                uris.add(uri);
            }
            else {
                String path = data.getFilePath();
                if (TextUtils.isEmpty(path))
                    continue;

                uri = Uri.parse("file://" + path);
                // No try block surrounds this call, so an exception from getUriForFile reaches the
                // caller instead of becoming false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context, "com.simple.apps.backup.contacts.provider", new File(path));
                    if (uri == null) {
                        uri = Uri.parse("file://" + path);
                    }
                }

                uris.add(uri);
            }
        }

        if (uris.size() > 0) {
            return sendFile(context, mime_type, uris);
        }

        return false;
    }

    /**
     * Shares files with the "application/excel" MIME type; the boolean result is not returned.
     */
    public static void sendExcelFile(Activity activity, String[] files) {
        sendFile(activity, "application/excel", files);
    }

    private static final String ID_KEY = "android_id";

    /**
     * Content Uri of the services provider that getAndroidId queries, with ID_KEY passed as the
     * selection arguments.
     */
    private static final Uri URI = Uri.parse("content://com.google.android.gsf.gservices");

    public static String getAndroidId(Context context) {
        String ret = null;
        String[] params = { ID_KEY };

        // Asks the Google services provider for the android_id key. The value in column 1 is read
        // as a decimal long and returned in hex. No provider, no row, fewer than two columns or a
        // non-numeric value all give null.
        Cursor cursor = context.getContentResolver().query(URI, null, null, params, null);

        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.getColumnCount() >= 2) {
                try {
                    ret = Long.toHexString(Long.parseLong(cursor.getString(1)));
                }
                catch (NumberFormatException e) {
                }
            }
        }

        // The cursor is closed after reading, whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }

        return ret;
    }

    /**
     * Returns this app's own versionName, or null if the package lookup fails or the name is
     * unset.
     */
    public static String getVersionName(Context context) {
        String ret = null;

        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ret = info.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
        }

        return ret;
    }

    /**
     * Any failure gives Integer.MAX_VALUE rather than 0, so a failed lookup compares as the
     * highest possible code.
     */
    public static int getVersionCode(Context context) {
        int ret = Integer.MAX_VALUE;

        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ret = info.versionCode;
        }
        catch (Exception e) {
        }

        return ret;
    }

    /**
     * Calculates the total internal memory size of the device in bytes.
     * @return  The total internal memory size of the device in bytes.
     */
    public static long getTotalInternalMemorySize() {
        // Block size times block count for the filesystem holding the data directory. Both are
        // widened to long before multiplying, so sizes above 2 GB do not overflow int.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * Calculates the user free internal memory size of the device in bytes.
     * @return  The user free internal memory size of the device in bytes.
     */
    public static long getInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        // Available blocks are those usable by ordinary apps, which leaves out blocks reserved for
        // the system.
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }


    /**
     * Calculates the total external memory size of the device in bytes.
     * @return  The total external memory size of the device in bytes.
     */
    public static long getTotalExternalMemorySize() {
        // Returns -1 unless external storage is mounted writable.
        if (isStorage(true)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return -1;
        }
    }

    /**
     * Calculates the user free external memory size of the device in bytes.
     * @return  The user free external memory size of the device in bytes.
     */
    public static long getExternalMemorySize() {
        if (isStorage(true)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return -1;
        }
    }

    /**
     * Checks whether external storage is mounted.
     *
     * @param requireWriteAccess
     *            if false, a read-only mount also counts
     * @return true if external storage is available
     */
    public static boolean isStorage(boolean requireWriteAccess) {
        // Only MEDIA_MOUNTED, or MEDIA_MOUNTED_READ_ONLY when writes are not needed, counts as
        // available; states such as removed or shared give false.
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Gives the same result as isStorage(true): true only for a writable mount.
     */
    public static boolean isMounted() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Candidate mount points for an external card, probed in order by getExtPath. The last entry
     * is the primary storage root, computed once when the class loads; getExtPath's loops stop
     * before it, so it is never probed.
     */
    public static final String[] extPath = {
            "/mnt/sdcard/external SD",
            "/mnt/sdcard/external_sd",
            "/mnt/sdcard-ext",
            "/mnt/sdcard/_ExternalSD",
            "/mnt/external1",
            "/mnt/extSdCard",
            "/mnt/external_sd",
            "/mnt/ext_card",
            "/storage/external_SD",
            "/storage/sdcard1",
            Environment.getExternalStorageDirectory().getAbsolutePath()
    };

    /**
     * Unless the "external" preference is true, returns the public Music folder. Otherwise it
     * returns the first candidate that exists, fails the rename probe and, from API 9, reports a
     * nonzero total size. If no candidate qualifies, it falls back to the Music folder.
     */
    public static String getExtPath(SharedPreferences prefs) {
        if(!prefs.getBoolean("external", false)) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
        }

        for (int i = 0; i < extPath.length - 1; i++) {
            File file = new File(extPath[i]);
            if(file.exists()) {
                String filepath = file.getAbsolutePath();
                // Strips each candidate's last path segment from the path. For example,
                // "/mnt/extSdCard" loses "/extSdCard" and becomes "/mnt", the folder the probe
                // name is placed in.
                for (int j = 0; j < extPath.length - 1; j++) {
                    int m = extPath[j].lastIndexOf("/");
                    filepath = filepath.replace(extPath[j].substring(m), "");
                }
                File probe = new File(filepath.concat("/SmartApps_SD"));
                // Probe by renaming the candidate; a successful rename is undone
                boolean reval = file.renameTo(probe);
                // A failed rename is taken as a separate mount, because File.renameTo fails across
                // filesystems or on read-only roots. A successful rename means the folder sits on
                // the same writable filesystem, so it is moved back and skipped.
                if(!reval) {
                    // File.getTotalSpace exists only from API 9, so on older versions the failed
                    // probe alone decides.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                        return extPath[i];
                    }
                    else if(file.getTotalSpace() > 0) {
                        return extPath[i];
                    }
                } else {
                    // Moves the candidate back to its own name; the loop then goes on to the next
                    // candidate.
                    probe.renameTo(file);
                }
            }
        }

        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
    }

    /**
     * Reads a little-endian short from two bytes.
     */
    public static short Byte2Short(byte[] buf, int offset) {
        // Returns 0 for a null or too-short buffer. Each byte is lifted to 0..255 before
        // combining, so {0x34, 0x12} gives 0x1234 = 4660, and {0xFF, 0xFF} gives 65535, which the
        // short cast turns into -1.
        if(buf == null || buf.length < offset + 2)
            return 0;

        short ret = (short)(
                ((buf[0 + offset]<0)?buf[0 + offset]+256:(int)buf[0 + offset]) +
                        ((buf[1 + offset]<0)?buf[1 + offset]+256:(int)buf[1 + offset])*256)
        ;
        return ret;
    }

    /**
     * Writes a short as two little-endian bytes.
     */
    public static void Short2Byte(short buf, byte[] ret, int offset) {
        if(ret == null || ret.length < offset + 2)
            return;
        // The casts keep the low 8 bits, so 0x1234 writes 0x34 and then 0x12. A null or too-short
        // array is left unchanged.
        ret[0+offset] = (byte)buf;
        ret[1+offset] = (byte)(buf>>8);
    }

    /**
     * Reads an int from four bytes, the byte at offset being the most significant.
     */
    public static int Byte2Int(byte[] buf, int offset) {
        // The byte at offset is multiplied by 256^3, so {0x12, 0x34, 0x56, 0x78} gives 0x12345678.
        // A top byte of 0x80 or more wraps int arithmetic into the matching negative value. A null
        // or short buffer gives 0.
        if(buf == null || buf.length < offset + 4)
            return 0;

        int ret =
                ((buf[3 + offset]<0)?buf[3 + offset]+256:(int)buf[3 + offset]) +
                        (((buf[2 + offset]<0)?buf[2 + offset]+256:(int)buf[2 + offset])*256) +
                        (((buf[1 + offset]<0)?buf[1 + offset]+256:(int)buf[1 + offset])*256*256) +
                        (((buf[0 + offset]<0)?buf[0 + offset]+256:(int)buf[0 + offset])*256*256*256);
        return ret;
    }

    /**
     * Writes an int as four little-endian bytes.
     */
    public static void Int2Byte(int buf, byte[] ret, int offset) {
        if(ret == null || ret.length < offset + 4)
            return;

        // Lowest byte first: 0x12345678 is written as 0x78, 0x56, 0x34, 0x12.
        ret[0+offset] = (byte)buf;
        ret[1+offset] = (byte)(buf>>8);
        ret[2+offset] = (byte)(buf>>16);
        ret[3+offset] = (byte)(buf>>24);
    }

    /**
     * With is_all true, finishes every activity in this task's affinity and exits the VM with
     * status 0. With false, kills the current process by pid without finishing activities. If
     * either step throws, System.exit(0) still ends the process, so no code after the call runs.
     */
    public static void killApp(Activity activity, boolean is_all) {
        try {
            // 완전 종료
            if(is_all) {
                // 현재 Activity 풀 스택 객체 종료
                ActivityCompat.finishAffinity(activity);

                // 프로세스 종료
                System.runFinalizersOnExit(true);
                System.exit(0);
            }
            else {
                // 아니면 현재 프로세스 강제 종료
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            System.exit(0);
        }
    }
}
