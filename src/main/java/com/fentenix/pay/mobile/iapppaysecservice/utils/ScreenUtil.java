/*
 * Global landscape flag, which pay init sets to true only for orientation 0.
 */
package com.fentenix.pay.mobile.iapppaysecservice.utils;

public class ScreenUtil {
    public static boolean isLandscape = false;
}
