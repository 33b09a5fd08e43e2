// Stand-in for the Umeng update SDK (not served on Maven Central): normal, forced and silent update
// checks. There is no update server, so every check answers "no update" (status 1, no response)
// to the listener set at answer time, posted on the main thread as the SDK answers later; nothing
// is downloaded and no dialog is shown.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    private static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener updateListener;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    /** Nothing is ever downloaded, so the listener is never called. */
    public static void setDownloadListener(UmengDownloadListener listener) {
    }

    public static void update(Context context) {
        check();
    }

    public static void forceUpdate(Context context) {
        check();
    }

    public static void silentUpdate(Context context) {
        check();
    }

    /** Only called for an available update, which the stand-in never reports. */
    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
    }

    private static void check() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UmengUpdateListener listener = updateListener;
                if (listener != null) {
                    listener.onUpdateReturned(STATUS_NO_UPDATE, null);
                }
            }
        });
    }
}
