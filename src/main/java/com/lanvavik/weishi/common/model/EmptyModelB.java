package com.lanvavik.weishi.common.model;

/**
 * 空白的Model类B
 */
public class EmptyModelB {
}
