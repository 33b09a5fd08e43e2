/*
 * Mutable triple of public ints, all zero until they are assigned.
 */
package com.lanvavik.weishi.common.model;

/**
 * 整形三元组
 */
public class TripleInt {

    public int first;
    public int second;
    public int third;
}
