package com.lanvavik.weishi.service;

import com.lanvavik.weishi.common.xmpp.CallExtension;

/**
 * 监听来电指令状态
 *
 */
public interface CallEventListener {
    /**
     * One callback per call state, each given the CallExtension it concerns; onWebRTCMessage also
     * gets a text.
     */
    void onCallIncompatible(CallExtension p);

    void onWebRTCMessage(CallExtension p, String msg);

    void onCallAccepted(CallExtension p);

    void onCallRejected(CallExtension p);

    void onCallBusy(CallExtension p);

    void onCallMute(CallExtension p);

    void onCallUnmute(CallExtension p);

    void onCallTerminate(CallExtension p);
}
