package com.fentenix.mpay.ifmgr;

/**
 * Result of a login or register run: code 0 is success, message carries the account name or an error text.
 */
public interface LoginListener {
    void onResult(int code, String message);
}
