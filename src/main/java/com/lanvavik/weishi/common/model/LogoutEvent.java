package com.lanvavik.weishi.common.model;

/**
 * 注销事件, flag为true表示已注销
 */
public class LogoutEvent {

    /**
     * Defaults to false, so a poster must set it once logged out.
     */
    public boolean flag = false;
}
