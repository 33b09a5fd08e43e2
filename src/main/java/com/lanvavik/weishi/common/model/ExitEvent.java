package com.lanvavik.weishi.common.model;

/**
 * 关闭主界面的事件
 */
public class ExitEvent {
}
