/*
 * Mutable holder of one public string, null until it is assigned.
 */
package com.lanvavik.weishi.common.model;

/**
 * 文本
 */
public class TextHolder {

    public String text;
}
