package com.fentenix.pay.mobile.iapppaysecservice.payplugin;

/**
 * Result of a pay plugin: code 1001 paid, 1003 cancelled, 1004 back, anything else failed.
 */
public interface PayPluginCallback {
    void onResult(int code, String message, int type);
}
