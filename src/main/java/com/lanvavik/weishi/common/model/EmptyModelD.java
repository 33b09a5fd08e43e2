package com.lanvavik.weishi.common.model;

/**
 * 空白的Model类D
 */
public class EmptyModelD {
}
