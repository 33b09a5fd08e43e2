package com.lanvavik.weishi.common.model;

/**
 * model基类
 */
public class BaseModel {
}
