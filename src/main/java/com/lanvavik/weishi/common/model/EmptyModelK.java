package com.lanvavik.weishi.common.model;

/**
 * 空白的Model类K
 */
public class EmptyModelK {
}
