/*
 * Decides whether a forced update applies by comparing the installed version code with a numeric
 * threshold given as a string.
 */
package com.lanvavik.weishi.common.util;

import android.content.Context;
import android.text.TextUtils;

public class UpdateUtils {

    public static boolean isForceUpdate(final Context context, final String forceString) {
        // A null or empty string means no forced update, and so does a non-integer string below.
        if (TextUtils.isEmpty(forceString))
            return false;

        int forceCode;

        try {
            forceCode = Integer.parseInt(forceString);
        } catch (NumberFormatException e) {
            Logger.error("UmengUtils", "force update code is not int");
            return false;
        }

        int currCode = AppUtils.getVersionCode(context);
        // The comparison is inclusive: an installed code of 12 with force code 12 is forced, and
        // 13 is not.
        if (currCode <= forceCode) {
            Logger.debug("UmengUtils", "get force update command, curr code:" + currCode + " force code:" + forceCode);
            return true;
        }

        return false;
    }
}
