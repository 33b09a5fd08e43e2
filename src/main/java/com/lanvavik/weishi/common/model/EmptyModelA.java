package com.lanvavik.weishi.common.model;

/**
 * 空白的Model类A
 */
public class EmptyModelA {
}
