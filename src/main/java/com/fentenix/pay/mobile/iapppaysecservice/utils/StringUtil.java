/*
 * Treats a null string and a zero-length string alike as empty.
 */
package com.fentenix.pay.mobile.iapppaysecservice.utils;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
