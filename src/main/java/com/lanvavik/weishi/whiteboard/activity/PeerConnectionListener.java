/*
 * Relays peer-connection events to the call activity: a remote data channel is stored and observed
 * with dataChannelObserver, local ICE candidates are sent as JSON, and ICE connection state drives
 * readiness, answering and loss. Stream, gathering, renegotiation and signaling changes are only
 * logged, and errors go to onSendFailed.
 */
package com.lanvavik.weishi.whiteboard.activity;

import com.lanvavik.weishi.common.util.Logger;

import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

 class PeerConnectionListener implements PeerConnection.Observer {
     final CallActivityBase callActivity;

    PeerConnectionListener(CallActivityBase callActivity){
        this.callActivity = callActivity;
    }

    @Override
    public void onAddStream(MediaStream stream) {
        Logger.debug("AppRTCCallActivity", "onAddStream");
    }

    @Override
    public void onDataChannel(DataChannel channel) {
        Logger.debug("AppRTCCallActivity", "onDataChannel");
        this.callActivity.dataChannel = channel;
        // Registering here lets dataChannelObserver see this channel's messages and its change to
        // OPEN.
        this.callActivity.dataChannel.registerObserver(this.callActivity.dataChannelObserver);
    }

    @Override
    public void onError() {
        Logger.error("AppRTCCallActivity", "PCObserver onError");
        this.callActivity.onSendFailed();
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        Logger.debug("AppRTCCallActivity", "PCObserver onIceCandidate, label:" + candidate.sdpMLineIndex + " id:" + candidate.sdpMid + " candidate:" + candidate.sdp);
        // Built and sent on the UI thread; the keys type, label, id and candidate match what
        // GaeSignalingHandler reads back on the other end.
        this.callActivity.runOnUiThread(new Runnable() {
            public void run() {
                JSONObject json = new JSONObject();
                callActivity.putJsonField(json, "type", "candidate");
                callActivity.putJsonField(json, "label", candidate.sdpMLineIndex);
                callActivity.putJsonField(json, "id", candidate.sdpMid);
                callActivity.putJsonField(json, "candidate", candidate.sdp);
                callActivity.sendJson(json);
            }
        });
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
        Logger.debug("AppRTCCallActivity", "PCObserver onIceConnectionChange " + state.toString());
        // The first CONNECTED or COMPLETED sets socketStarted and calls checkReadyAndConnect; any
        // later one calls onPeerAnswered, e.g. CONNECTED followed by COMPLETED triggers each once,
        // in that order.
        if (state == PeerConnection.IceConnectionState.COMPLETED || state == PeerConnection.IceConnectionState.CONNECTED) {
            if (this.callActivity.socketStarted) {
                this.callActivity.onPeerAnswered();
            } else {
                this.callActivity.socketStarted = true;
                this.callActivity.checkReadyAndConnect();
            }
        } else if (state == PeerConnection.IceConnectionState.DISCONNECTED && this.callActivity.socketStarted) {
            this.callActivity.onConnectionLost(true);
        }

    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
        Logger.debug("AppRTCCallActivity", "PCObserver onIceGatheringChange " + state.toString());
    }

    @Override
    public void onRemoveStream(MediaStream stream) {
        Logger.debug("AppRTCCallActivity", "onRemoveStream");
    }

    @Override
    public void onRenegotiationNeeded() {
        Logger.debug("AppRTCCallActivity", "onRenegotiationNeeded");
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState state) {
        Logger.debug("AppRTCCallActivity", "PCObserver onSignalingChange " + state.toString());
    }
}
