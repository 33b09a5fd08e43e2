package com.fentenix.pay.mobile.iapppaysecservice.utils;

/**
 * The two key indexes sent with an init request.
 */
public class KeyIndexInfo {
    private final int first;
    private final int second;

    public KeyIndexInfo(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }
}
