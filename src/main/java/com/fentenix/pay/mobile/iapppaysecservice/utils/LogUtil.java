/*
 * Every message goes out under the single tag "fentenix". The three-argument form joins its parts
 * as "tag.method: msg".
 */
package com.fentenix.pay.mobile.iapppaysecservice.utils;

import android.util.Log;

/**
 * Log of the pay SDK.
 */
public class LogUtil {
    private static final String TAG = "fentenix";

    public static void log(String msg) {
        // String.valueOf turns a null message into the text "null" rather than throwing.
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String method, String msg) {
        Log.i(TAG, tag + "." + method + ": " + msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
