/*
 * Mutable holder of one boolean, false unless set by the constructor.
 */
package com.lanvavik.weishi.common.model;

/**
 * 布尔型的值
 */
public class BoolValue {

    public boolean flag;

    public BoolValue() {
    }

    public BoolValue(boolean flag) {
        this.flag = flag;
    }
}
