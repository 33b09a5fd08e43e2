/*
 * Runs on a worker looper supplied by the activity and does the call's blocking and network steps
 * off the main thread. Message 71 drives call setup. An incoming call is answered according to its
 * version. An outgoing call creates a session id, asks the server for a room, connects the voice
 * client to the returned host, and then sends the call init. Message 50 polls WebRTC stats every
 * 30 seconds, 70 builds the call transport and 73 releases the call; failures are reported by
 * posting codes to the main handler.
 */
package com.lanvavik.weishi.whiteboard.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.RoomEntity;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.handler.CreateRoomHandler;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.common.xmpp.CallExtension;

import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;

import java.util.UUID;

class CallWorkHandler extends Handler {

    private static final String TAG = "AppRTCCallActivity";

    final CallActivityBase activity;

    CallWorkHandler(CallActivityBase activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 50:
                synchronized (this.activity.releasedFlag[0]) {
                    // Once releasedFlag[0] reads true the stats poll stops for good, because this
                    // return skips both getStats and the 30000 ms reschedule.
                    if (this.activity.releasedFlag[0]) {
                        return;
                    }
                    // getStats returning false means the stats request failed; it is posted as
                    // main message 51, which ends the call with the WebRTC state error.
                    if (!this.activity.peerConnection.getStats(new StatsObserver() {
                        @Override
                        public void onComplete(StatsReport[] statsReports) {
                            for (StatsReport s : statsReports) {
                                Logger.debug(TAG, "Stats: " + s.toString());
                            }
                        }
                    }, null)) {
                        this.activity.mainHandler.obtainMessage(51).sendToTarget();
                    }
                }
                this.activity.workerHandler.sendEmptyMessageDelayed(50, 30000L);
                return;
            case 70:
                this.activity.initCallTransport();
                return;
            case 71:
                // For an incoming call, the handler sends the init message and the user request,
                // then branches on the caller's version. Version 2 is negotiated as mode 3 and
                // version 3 is used as is; both continue at main message 26. Any other version
                // gets a negotiated call_incompatible reply and no 26.
                if (this.activity.incoming) {
                    this.activity.messageService.sendInitMessage(this.activity.callExtension);
                    this.activity.sendUserRequest(this.activity.callExtension.userHeadAttr);
                    if (this.activity.callExtension.version == 2) {
                        this.activity.negotiateMode(3, this.activity.callExtension.version);
                        this.activity.mainHandler.obtainMessage(26).sendToTarget();
                        return;
                    } else if (3 == this.activity.callExtension.version) {
                        this.activity.mainHandler.obtainMessage(26).sendToTarget();
                        return;
                    } else {
                        int mode = this.activity.negotiateMode(3, this.activity.callExtension.version);
                        CallExtension response = new CallExtension();
                        response.copyWithAction(this.activity.callExtension, "call_incompatible");
                        response.version = mode;
                        this.activity.messageService.sendResponse(response);
                        return;
                    }
                }
                // The session id is a random UUID string with the current epoch milliseconds
                // appended.
                this.activity.sessionId = UUID.randomUUID().toString() + System.currentTimeMillis();
                Logger.debug(TAG, "create session id:" + this.activity.sessionId);
                CreateRoomHandler createRoomHandler = new CreateRoomHandler(this.activity, new ServerCallback<RoomEntity>() {
                    @Override
                    public void onResult(RoomEntity result, ServerErrorEntity e) {
                        // A null room, an empty ip or a port of zero or less counts as a create
                        // error (main 29). The udp port is stored as voiceChannel without a check.
                        if (result == null || TextUtils.isEmpty(result.ip) || result.port <= 0) {
                            Logger.error(TAG, "create room error, msg:" + (e == null ? "" : e.msg));
                            activity.mainHandler.obtainMessage(29).sendToTarget();
                            return;
                        }
                        activity.serverHost = result.ip;
                        activity.serverPort = result.port;
                        activity.voiceChannel = result.udpport;
                        // A voice init failure ends the call before sendCallInit runs.
                        try {
                            activity.voiceClient.connect(activity, activity.serverHost, activity.voiceChannel);
                        } catch (Exception e2) {
                            Logger.error(TAG, "voice client init error");
                            activity.finishOnError();
                            return;
                        }
                        activity.sendCallInit();
                    }
                });
                // The room is requested for the source uid and question picture under the new
                // session id; the callback above runs when the server replies.
                createRoomHandler.createRoom(this.activity.getSourceUid(), this.activity.getQuestionPic(), this.activity.sessionId);
                return;
            case 73:
                this.activity.releaseCall();
                return;
            default:
                return;
        }
    }
}
