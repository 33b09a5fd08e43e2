/*
 * Reports the state of the active network through ConnectivityManager, grading mobile links by
 * their subtype, and also supplies the app's storage directory and dp-to-pixel conversion.
 * getNetworkType and isMobile3G each query the active network separately. isConnected and
 * getStorageDir read BaseApp.getContext, so they need the application context to be available
 * first.
 */
package com.lanvavik.weishi.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lanvavik.weishi.BaseApp;

import java.io.File;

/**
 * @description 网络状态、存储目录与尺寸换算
 */
public class NetworkUtils {

    public static final int NETWORK_WIFI = 2000;
    public static final int NETWORK_MOBILE_3G = 2001;
    public static final int NETWORK_MOBILE_2G = 2002;
    public static final int NETWORK_NONE = 2003;

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is treated the same as no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 2000 Wi-Fi, 2001 3G or faster mobile, 2002 slower mobile, 2003 no connection.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that is still connecting or is disconnecting counts as no connection.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // Any other connected type that is not mobile, such as Ethernet, fails isMobile3G and is
        // reported as 2002.
        return isMobile3G(context) ? NETWORK_MOBILE_3G : NETWORK_MOBILE_2G;
    }

    public static boolean isConnected() {
        NetworkInfo info = getActiveNetwork(BaseApp.getContext());
        return info != null && info.isConnected();
    }

    /**
     * True when the active network is mobile and not one of the 2G kinds.
     */
    public static boolean isMobile3G(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            // An unknown subtype is counted as slow.
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            // LTE, UMTS, HSPA and every other subtype not listed above count as 3G or faster.
            default:
                return true;
        }
    }

    /**
     * The app's own external files dir, or its internal files dir when there is none.
     */
    public static String getStorageDir() {
        Context context = BaseApp.getContext();
        // Returns null when shared storage is not mounted, hence the fallback.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getPath();
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 3dp at
        // density 1.5 gives 4.5 + 0.5, which truncates to 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
