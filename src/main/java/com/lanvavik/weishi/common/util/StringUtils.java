/*
 * Static string helpers: one takes the last piece of a split string, the other checks a
 * phone-number pattern.
 */
package com.lanvavik.weishi.common.util;

import android.text.TextUtils;

public class StringUtils {
    public static String lastSegment(final String value, final String separator) {
        if (value == null || separator == null)
            return "";

        // The separator is a regex, and split drops trailing empty strings. So "a/b/" with "/"
        // gives "b", and "/" alone gives an empty array and hence "".
        final String[] arr = value.split(separator);

        if (arr.length == 0)
            return "";

        return arr[arr.length - 1];
    }

    public static boolean isPhoneNumber(final String number) {
        if (TextUtils.isEmpty(number))
            return false;
        // Allows an optional leading plus and then 10 to 13 digits, nothing else; a 14-digit
        // string fails.
        return number.matches("^[+]?[0-9]{10,13}$");
    }
}
