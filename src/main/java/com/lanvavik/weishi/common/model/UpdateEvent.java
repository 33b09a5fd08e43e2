package com.lanvavik.weishi.common.model;

/**
 * 版本检查结果的事件, flag为true表示有更新
 */
public class UpdateEvent {

    public boolean flag = false;

    public UpdateEvent(boolean flag) {
        // Set only here; there is no no-argument constructor.
        this.flag = flag;
    }
}
