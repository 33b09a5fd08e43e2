/*
 * Reacts to the whiteboard web socket's lifecycle and forwards its text and binary frames to the
 * activity. On open it marks the local side ready and picks the next step from offlineMode,
 * connected and peerOnline. On close it clears that flag. It then either suspends a connected call
 * and closes the client, or tells the activity the peer side is ready.
 */
package com.lanvavik.weishi.whiteboard.activity;

import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.handler.PlainServerHandler;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.whiteboard.websocketclient.WebSocketListener;

class WebSocketEventListener implements WebSocketListener {

    private static final String TAG = "AppRTCCallActivity";

    final CallActivityBase activity;

    WebSocketEventListener(CallActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onOpen() {
        Logger.debug(TAG, "web socket connected");
        this.activity.localReady = true;
        // Offline sessions count as connected at once and stop media instead of starting it.
        if (this.activity.offlineMode) {
            this.activity.onConnected();
            this.activity.onStopMedia();
            return;
        }
        if (this.activity.connected) {
            this.activity.onPeerAnswered();
        } else if (this.activity.peerOnline) {
            this.activity.onConnected();
        } else {
            // With no peer online yet, the waiting dialog is shown, and main message 72 checks
            // after 10000 ms whether the peer has come online.
            this.activity.mainHandler.obtainMessage(16).sendToTarget();
            this.activity.mainHandler.sendEmptyMessageDelayed(72, 10000L);
        }
        this.activity.onStartMedia();
    }

    @Override
    public void onTextMessage(String content) {
        this.activity.handleWebSocketMessage(content);
    }

    @Override
    public void onRawMessage(byte[] encryptData) {
        this.activity.handleRawData(encryptData);
    }

    @Override
    public void onClose() {
        Logger.debug(TAG, "web socket closed");
        this.activity.localReady = false;
        // Only a close during a connected call that is not finishing suspends it. While finishing
        // or before connecting, the close goes on to onPeerReady.
        if (this.activity.connected && !this.activity.finishing) {
            this.activity.setSuspended();
            new PlainServerHandler(this.activity, new ServerCallback<Boolean>() {
                @Override
                public void onResult(Boolean result, ServerErrorEntity e) {
                    Logger.debug(TAG, "close room finished, result:" + (result == null ? false : result.booleanValue()));
                }
            });
            this.activity.webSocketClient.close();
            return;
        }
        this.activity.onPeerReady();
    }
}
