/*
 * Mutable pair of two public strings, both null until assigned.
 */
package com.lanvavik.weishi.common.model;

/**
 * 字符串对
 */
public class TextPair {

    public String first;
    public String second;
}
