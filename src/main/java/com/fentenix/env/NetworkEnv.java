package com.fentenix.env;

import android.text.TextUtils;

/**
 * Network environment of the device.
 */
public class NetworkEnv {
    /** True when an HTTP proxy is configured. */
    public static boolean isProxyAvailable() {
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
    }
}
