/*
 * Mutable pairing of a title string with an integer count.
 */
package com.lanvavik.weishi.common.model;

/**
 * 带标签的计数数据
 */
public class TitledCount {

    public String title;
    public int count;
}
