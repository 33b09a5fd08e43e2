// Stand-in for the Umeng analytics SDK (not served on Maven Central): the page, session and event
// calls the app makes, and the online-config calls. Nothing is collected or sent, and no online
// configuration is ever received.
package com.umeng.analytics;

import android.content.Context;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

public class MobclickAgent {

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, int count) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
    }

    /** There is no configuration server, so no data ever reaches the listener. */
    public static void updateOnlineConfig(Context context) {
    }

    public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
    }

    /** No parameter has been received, so every key reads as the empty string. */
    public static String getConfigParams(Context context, String key) {
        return "";
    }
}
