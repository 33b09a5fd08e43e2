package com.fentenix.pay.mobile.iapppaysecservice.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple-DES and digest helpers of the pay protocol. Keys are text; the cipher key is made from
 * the text's MD5.
 */
public class DesProxy {
    private static final SecureRandom random = new SecureRandom();
    private static int keySeq = 0;

    private static byte[] cipherKey(String key) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        byte[] k = new byte[24];
        System.arraycopy(md5, 0, k, 0, 16);
        System.arraycopy(md5, 0, k, 16, 8);
        return k;
    }

    private static byte[] run(int mode, byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(cipherKey(key), "DESede"));
        return cipher.doFinal(data);
    }

    /** Encrypts data with key, Base64 text. */
    public static String a(String data, String key) {
        try {
            return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, data.getBytes("UTF-8"), key), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts what a(data, key) made; null when it does not decrypt. */
    public static String b(String data, String key) {
        try {
            return new String(run(Cipher.DECRYPT_MODE, Base64.decode(data, Base64.NO_WRAP), key), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static String a(String data, int seq) {
        return a(data, "keyseq" + seq);
    }

    public static String b(String data, int seq) {
        return b(data, "keyseq" + seq);
    }

    /** The session token: the app id and order key, encrypted with the app key. */
    public static String b(String orderKey, String appId, String appKey) {
        return a(appId + "#" + orderKey, appKey);
    }

    /** A new key sequence number for an init request; d() returns it from then on. */
    public static synchronized int b() {
        keySeq = 1 + random.nextInt(9999);
        return keySeq;
    }

    public static synchronized int d() {
        return keySeq;
    }

    public static KeyIndexInfo a() {
        return new KeyIndexInfo(random.nextInt(16), random.nextInt(16));
    }

    public static KeyDataInfo c() {
        return new KeyDataInfo(KeyUtils.generateKey(), KeyUtils.generateKey());
    }

    /** MD5 of text, lower-case hex. */
    public static String digest(String text) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte x : md5) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String signWithKeys(String digest, String primaryKey, String secondaryKey) {
        return a(a(digest, primaryKey), secondaryKey);
    }

    public static String signWithKey(String digest, String key) {
        return a(digest, key);
    }
}
