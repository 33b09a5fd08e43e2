/*
 * Mutable holder of a single public boolean, false by default.
 */
package com.lanvavik.weishi.common.model;

/**
 * 布尔型开关
 */
public class FlagHolder {
    public boolean flag;
}
