package com.lanvavik.weishi.whiteboard.activity;

/**
 * Receives signaling messages and the start of signaling.
 */
public interface SignalingListener {
    /**
     * 信令数据
     *
     * @return 0 正常，1 未知数据，-1 异常
     */
    int onSignalingMessage(String json, String fromUser);

    /**
     * 开始请求
     */
    void onSignalingOpen();
}
