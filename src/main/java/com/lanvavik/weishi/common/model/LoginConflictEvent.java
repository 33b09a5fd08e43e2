package com.lanvavik.weishi.common.model;

/**
 * 用户登录冲突事件
 */
public class LoginConflictEvent extends BaseModel {

    /**
     * Defaults to false; the poster sets it before sending.
     */
    public boolean flag = false;
}
