package com.fentenix.mpay.ifmgr;

/**
 * Result of a login started from the app or the pay hub, with the time the login began.
 */
public interface LoginHubCallback {
    void onResult(int code, String message, long startTime);
}
