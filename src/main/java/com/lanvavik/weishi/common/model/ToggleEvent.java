package com.lanvavik.weishi.common.model;

/**
 * 带开关值的事件
 */
public class ToggleEvent {

    public boolean flag = false;
}
