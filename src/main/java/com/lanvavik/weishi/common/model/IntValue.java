/*
 * Mutable holder of a single public int, zero by default.
 */
package com.lanvavik.weishi.common.model;

/**
 * 整形值
 */
public class IntValue {

    public int value;
}
