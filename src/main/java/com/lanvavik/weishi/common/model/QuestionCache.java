package com.lanvavik.weishi.common.model;

import de.greenrobot.event.EventBus;

/**
 * 缓存刚提交的问题: 作为粘性事件保存, 并通知已注册的界面
 */
public class QuestionCache {

    public static void cacheQuestion(QuestionHolder holder) {
        // Sticky posting keeps the latest holder, so later subscribers still receive it.
        EventBus.getDefault().postSticky(holder);
    }
}
