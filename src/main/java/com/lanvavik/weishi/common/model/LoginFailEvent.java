package com.lanvavik.weishi.common.model;

/**
 * 登录失败的事件
 */
public class LoginFailEvent {
}
