/*
 * Mutable holder for two ints; the no-argument constructor leaves both at 0.
 */
package com.lanvavik.weishi.common.util;

public class IntPair {
    public int first;
    public int second;

    public IntPair() {
    }

    public IntPair(int x, int y) {
        first = x;
        second = y;
    }
}
