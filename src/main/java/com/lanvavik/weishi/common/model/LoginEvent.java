package com.lanvavik.weishi.common.model;

/**
 * 登录事件, flag为true表示登录成功
 */
public class LoginEvent {

    /**
     * Defaults to false, so a poster must set it on success.
     */
    public boolean flag = false;
}
