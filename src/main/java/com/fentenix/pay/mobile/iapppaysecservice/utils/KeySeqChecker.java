package com.fentenix.pay.mobile.iapppaysecservice.utils;

import android.text.TextUtils;

/**
 * Tells whether the signing keys are in place, i.e. whether init has been accepted.
 */
public class KeySeqChecker {
    public static boolean isLegal() {
        SecureConfig config = SecureConfig.getInstance();
        return !TextUtils.isEmpty(config.getPrimaryKey()) && !TextUtils.isEmpty(config.getSecondaryKey());
    }
}
