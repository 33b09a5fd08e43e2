package com.fentenix.pay.mobile.iapppaysecservice.utils;

/**
 * The two keys sent with an init request; they become the signing keys once the server accepts them.
 */
public class KeyDataInfo {
    private final String first;
    private final String second;

    public KeyDataInfo(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
