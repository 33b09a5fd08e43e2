package com.lanvavik.weishi.common.model;

/**
 * 空白的Model类H
 */
public class EmptyModelH {
}
