package com.simple.apps.backup.contacts.util;

import android.util.Log;

/**
 * Error-level logging. A null message is logged as "null" instead of throwing.
 */
public class LogUtil {

    public static final String TAG = "LogUtil";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag == null ? TAG : tag, String.valueOf(msg));
    }
}
