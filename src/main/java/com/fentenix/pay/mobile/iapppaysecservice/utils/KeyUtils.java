/*
 * Each key is 24 independent SecureRandom picks from 62 letters and digits, so a generated key is
 * never empty.
 */
package com.fentenix.pay.mobile.iapppaysecservice.utils;

import java.security.SecureRandom;

/**
 * Random 24-character keys.
 */
public class KeyUtils {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    public static String generateKey() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
