/*
 * Handles SDP create and set results for the call activity and drives the offer/answer exchange:
 * created descriptions become the local description, and each successful set decides, from the
 * incoming flag and which descriptions exist, whether to send the local description, create an
 * answer or flush queued remote candidates. The queued-candidate list is shared with
 * GaeSignalingHandler under the activity's lock.
 */
package com.lanvavik.weishi.whiteboard.activity;

import com.lanvavik.weishi.common.util.Logger;

import java.util.List;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

 class SdpListener implements SdpObserver {
    /**
     * Last description created here; sendLocalDescription reads it, so onCreateSuccess must have
     * set it first.
     */
    private SessionDescription localDescription;
    final CallActivityBase callActivity;

    SdpListener(CallActivityBase callActivity){
        this.callActivity = callActivity;
    }

    final void sendLocalDescription() {
        JSONObject json = new JSONObject();
        // The keys type and sdp match what GaeSignalingHandler parses on the receiving side.
        this.callActivity.putJsonField(json, "type", this.localDescription.type.canonicalForm());
        this.callActivity.putJsonField(json, "sdp", this.localDescription.description);
        this.callActivity.sendJson(json);
    }

    final void drainRemoteCandidates() {
        Logger.debug("AppRTCCallActivity", " drainRemoteCandidates");
        synchronized (this.callActivity.lock) {
            if (this.callActivity.pendingList == null) {
                Logger.debug("AppRTCCallActivity", "candidate queue is null");
                return;
            } else {
                Logger.debug("AppRTCCallActivity", "candidate queue size:" + this.callActivity.pendingList.size());
                for (IceCandidate candidate : (List<IceCandidate>) this.callActivity.pendingList) {
                    this.callActivity.peerConnection.addIceCandidate(candidate);
                }

                // Nulling the list switches GaeSignalingHandler to adding later candidates
                // directly, and a second drain returns early.
                this.callActivity.pendingList = null;
            }
        }
    }

    @Override
    public void onCreateFailure(String error) {
        Logger.error("AppRTCCallActivity", "onCreateFailure");
        this.callActivity.onSendFailed();
    }

    @Override
    public void onCreateSuccess(final SessionDescription description) {
        Logger.debug("AppRTCCallActivity", "onCreateSuccess");
        this.localDescription = description;
        this.callActivity.runOnUiThread(new Runnable() {
            public void run() {
                Logger.debug("AppRTCCallActivity", "SDPObserver local sdp onCreateSuccess:" + description.type);
                // Setting the local description reports back through signalObserver.
                callActivity.peerConnection.setLocalDescription(callActivity.signalObserver, description);
            }
        });
    }

    @Override
    public void onSetFailure(String error) {
        Logger.error("AppRTCCallActivity", "onSetFailure");
        this.callActivity.onSendFailed();
    }

    @Override
    public void onSetSuccess() {
        Logger.debug("AppRTCCallActivity", "onSetSuccess");
        this.callActivity.runOnUiThread(new Runnable() {
            public void run() {
                Logger.debug("AppRTCCallActivity", "SDPObserver onSetSuccess");
                // Calling side: after the local offer is set no remote description exists yet, so
                // the offer is sent; after the answer is set as remote, queued candidates are
                // added.
                if (!((CallActivityBase) callActivity).incoming) {
                    Logger.debug("AppRTCCallActivity", "is not called");
                    if (callActivity.peerConnection.getRemoteDescription() != null) {
                        Logger.debug("AppRTCCallActivity", "SDPObserver drain candidate");
                        drainRemoteCandidates();
                    } else {
                        Logger.debug("AppRTCCallActivity", "SDPObserver sendLocalDescription");
                        sendLocalDescription();
                        callActivity.mainHandler.sendEmptyMessageDelayed(37, 30000);
                    }
                } else {
                    Logger.debug("AppRTCCallActivity", "is called");
                    // Called side: the remote offer is set first, so an answer is created with
                    // this observer; once that answer is set locally it is sent and queued
                    // candidates are added.
                    if (callActivity.peerConnection.getLocalDescription() == null) {
                        Logger.debug("AppRTCCallActivity", "create answer");
                        callActivity.peerConnection.createAnswer(SdpListener.this, callActivity.offerConstraints);
                    } else {
                        Logger.debug("AppRTCCallActivity", "send local description and drain remote candidates");
                        sendLocalDescription();
                        drainRemoteCandidates();
                    }
                }

            }
        });
    }


}
