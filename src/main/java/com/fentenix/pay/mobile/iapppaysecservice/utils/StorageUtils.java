/*
 * Reports whether external storage is mounted by comparing the platform's storage state with
 * MEDIA_MOUNTED.
 */
package com.fentenix.pay.mobile.iapppaysecservice.utils;

import android.os.Environment;

public class StorageUtils {
    public static boolean isExternalStorageEnabled() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
