package com.lanvavik.weishi.service;

import com.lanvavik.weishi.common.xmpp.CallExtension;

/**
 * 监听来电指令状态
 *
 */
public interface CallEventListener {
    /**
     * One callback per call state, each given the CallExtension it concerns; onCallMessage also
     * gets a text.
     */
    void onCallIncoming(CallExtension p);

    void onCallMessage(CallExtension p, String msg);

    void onCallAccepted(CallExtension p);

    void onCallRejected(CallExtension p);

    void onCallEnded(CallExtension p);

    void onCallBusy(CallExtension p);

    void onCallFailed(CallExtension p);

    void onCallMissed(CallExtension p);
}
