package com.fentenix.mpay.ifmgr;

/**
 * Pay result callback: retCode 1001 paid, 1003 cancelled, 1004 in progress, anything else failed;
 * signValue is the server-signed result that the caller must verify.
 */
public interface c {
    void a(int retCode, String signValue, String reserved);
}
