/*
 * Sends a keep-alive message for the current session every 5000 ms on a supplied looper. Each
 * handled 74 sends one alive message with the session id, query id, both user ids and the role
 * name, then schedules the next 74 on the activity's aliveHandler.
 */
package com.lanvavik.weishi.whiteboard.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvavik.weishi.common.util.Logger;

class HeartbeatHandler extends Handler {

    private static final String TAG = "AppRTCCallActivity";

    final CallActivityBase activity;

    HeartbeatHandler(CallActivityBase activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 74:
                // Once finishing is set, no new 74 is posted, which ends the heartbeat chain.
                if (!this.activity.finishing) {
                    Logger.debug(TAG, "send cost alive msg, session id:" + this.activity.callExtension.sessionId);
                    this.activity.messageService.sendAliveMessage(this.activity.callExtension.sessionId, this.activity.callExtension.queryId, this.activity.sourceUserId, this.activity.targetUserId, this.activity.getRoleName());
                    this.activity.aliveHandler.sendEmptyMessageDelayed(74, 5000L);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
