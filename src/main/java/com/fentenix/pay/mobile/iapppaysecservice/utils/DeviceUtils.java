package com.fentenix.pay.mobile.iapppaysecservice.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {
    /** The device's Android id, or "" when it has none. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
