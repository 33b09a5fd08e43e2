package com.lanvavik.weishi.common.model;

/**
 * 退出应用的事件
 */
public class ExistAppEvent {
}
