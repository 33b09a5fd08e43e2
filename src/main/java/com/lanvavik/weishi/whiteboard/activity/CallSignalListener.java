/*
 * Turns call signaling events from the message service into activity state changes and
 * main-handler messages. Every handler except the WebRTC relay first drops events whose session id
 * differs from the current call. It then sets callInitSent, so the main handler's init-timeout
 * check (message 38) does nothing. Outcomes reach the UI as numbered messages posted to the
 * activity's main handler, which CallStateHandler handles.
 */
package com.lanvavik.weishi.whiteboard.activity;

import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.common.xmpp.CallExtension;
import com.lanvavik.weishi.service.CallEventListener;

class CallSignalListener implements CallEventListener {

    private static final String TAG = "AppRTCCallActivity";

    final CallActivityBase activity;

    CallSignalListener(CallActivityBase activity) {
        this.activity = activity;
    }

    private void markCallInitialized() {
        this.activity.callInitSent = true;
    }

    @Override
    public void onCallIncompatible(CallExtension extension) {
        Logger.debug(TAG, "onCallIncompatible");
        if (!extension.sessionId.equals(this.activity.callExtension.sessionId)) {
            return;
        }
        markCallInitialized();
        // A version 2 peer gets mode 2 on both sides, and the call init is sent again after 3000
        // ms through main message 10000.
        if (extension.version == 2) {
            this.activity.oldVersionPeer = true;
            this.activity.negotiateMode(2, 2);
            this.activity.mainHandler.sendEmptyMessageDelayed(10000, 3000L);
        } else {
            // The incoming side only checks the peer's version against its current transport mode.
            // The outgoing side negotiates a mode, sends it back in a call_incompatible response,
            // then checks the match.
            if (this.activity.incoming) {
                this.activity.checkMatch(this.activity.transportMode, extension.version);
            } else {
                int mode = this.activity.negotiateMode(3, extension.version);
                CallExtension response = new CallExtension();
                response.copyWithAction(extension, "call_incompatible");
                response.version = mode;
                this.activity.messageService.sendResponse(response);
                this.activity.checkMatch(mode, extension.version);
            }
        }
    }

    @Override
    public void onWebRTCMessage(CallExtension callExtension, String message) {
        Logger.debug(TAG, "onWebRTCMessage");
        // Relayed signaling skips the session-id check and is forwarded keyed by the sender's peer
        // id.
        this.activity.messageDispatcher.onSignalingMessage(message, callExtension.peerId);
    }

    @Override
    public void onCallAccepted(CallExtension callExtension) {
        Logger.debug(TAG, "onCallAccepted");
        if (!callExtension.sessionId.equals(this.activity.callExtension.sessionId)) {
            return;
        }
        markCallInitialized();
        this.activity.sendUserRequest(callExtension.userHeadAttr);
        // In offline mode the peer's version is not applied as the negotiated mode.
        if (!this.activity.offlineMode) {
            this.activity.onNegotiatedMode(callExtension.version);
        }
    }

    @Override
    public void onCallRejected(CallExtension callExtension) {
        Logger.debug(TAG, "onCallReject");
        if (!callExtension.sessionId.equals(this.activity.callExtension.sessionId)) {
            return;
        }
        markCallInitialized();
        // In offline mode a reject does not end the call; otherwise message 6 shows the reject
        // toast and finishes.
        if (!this.activity.offlineMode) {
            this.activity.mainHandler.obtainMessage(6).sendToTarget();
        }
    }

    @Override
    public void onCallBusy(CallExtension callExtension) {
        Logger.debug(TAG, "onCallBusy");
        if (!callExtension.sessionId.equals(this.activity.callExtension.sessionId)) {
            return;
        }
        markCallInitialized();
        // A busy reply from a version 2 peer is ignored until the call is connected.
        if (callExtension.version == 2 && !this.activity.connected) {
            return;
        }
        this.activity.mainHandler.obtainMessage(5).sendToTarget();
    }

    @Override
    public void onCallMute(CallExtension callExtension) {
        Logger.debug(TAG, "onCallMute");
        if (!callExtension.sessionId.equals(this.activity.callExtension.sessionId)) {
            return;
        }
        markCallInitialized();
        // The self-paused branch only logs. Audio is muted and message 18 shows the peer pause
        // either way.
        if (this.activity.selfPaused) {
            Logger.debug(TAG, "self has pause");
        }
        this.activity.muteAudio(false);
        this.activity.mainHandler.obtainMessage(18).sendToTarget();
    }

    @Override
    public void onCallUnmute(CallExtension callExtension) {
        Logger.debug(TAG, "onCallUnmute");
        if (!callExtension.sessionId.equals(this.activity.callExtension.sessionId)) {
            return;
        }
        markCallInitialized();
        // Resume is requested before message 19 runs; that handler only restarts the call if
        // neither side is still paused.
        this.activity.resumeCall(false, true);
        this.activity.mainHandler.obtainMessage(19).sendToTarget();
    }

    @Override
    public void onCallTerminate(CallExtension callExtension) {
        Logger.debug(TAG, "onCallTerminate");
        if (!callExtension.sessionId.equals(this.activity.callExtension.sessionId)) {
            return;
        }
        markCallInitialized();
        // When the peer is an old version, its terminate is ignored and message 7 is never posted.
        if (this.activity.oldVersionPeer) {
            Logger.debug(TAG, "old version, will do nothing");
            return;
        }
        this.activity.mainHandler.obtainMessage(7).sendToTarget();
    }
}
