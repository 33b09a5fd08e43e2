package com.lanvavik.weishi.common.model;

/**
 * 在其他设备登录导致的登录失败
 */
public class OtherDeviceLoginEvent extends LoginFailEvent {
}
