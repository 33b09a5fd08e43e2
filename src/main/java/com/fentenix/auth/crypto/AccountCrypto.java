package com.fentenix.auth.crypto;

import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;

/**
 * Encrypts the account cache file content with the cache's own key.
 */
public class AccountCrypto {
    private static final String KEY = "fentenix.account.cache.";

    public static String encrypt(String plain) {
        return DesProxy.a(plain, KEY);
    }

    /** Returns null when the text does not decrypt. */
    public static String decrypt(String encrypted) {
        return DesProxy.b(encrypted, KEY);
    }
}
