package com.lanvavik.weishi.common.model;

/**
 * 空白的Model类
 */
public class EmptyModel {
}
