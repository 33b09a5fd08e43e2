/*
 * Parses incoming signaling JSON by its "type" field and applies it to the peer connection:
 * candidates are queued or added, offers and answers become the remote description, and "bye"
 * hands off to onPeerReady. Return values follow SignalingListener: 0 handled, 1 unknown type, -1
 * error. When the signaling channel opens, only the initiating side creates an offer, whose result
 * goes to signalObserver.
 */
package com.lanvavik.weishi.whiteboard.activity;

import com.lanvavik.weishi.common.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

 class GaeSignalingHandler implements  SignalingListener {
     final CallActivityBase callActivity;

    GaeSignalingHandler(CallActivityBase callActivity){
        this.callActivity = callActivity;
    }

    @Override
    public int onSignalingMessage(String json, String fromUser) {
        try {
            Logger.debug("AppRTCCallActivity", "GAEHandler onMessage:" + json);
            JSONObject value = new JSONObject(json);
            String type;
            try {
                type = (String) value.get("type");
            } catch (JSONException e) {
                Logger.errorWithException("AppRTCCallActivity", "json has not type ", e);
                // A missing type returns -1 without calling onSendFailed, unlike the JSON errors
                // caught at the end.
                return -1;
            }

            if (type.equals("candidate")) {
                Logger.debug("AppRTCCallActivity", "candidate");
                IceCandidate candidate = new IceCandidate((String) value.get("id"), value.getInt("label"), (String) value.get("candidate"));
                // The same lock guards SdpListener.drainRemoteCandidates, which adds the queued
                // candidates and then nulls the list, so each candidate lands either in the queue
                // before the drain or directly on the connection after it.
                synchronized (this.callActivity.lock) {
                    if (this.callActivity.pendingList != null) {
                        this.callActivity.pendingList.add(candidate);
                        Logger.debug("AppRTCCallActivity", "add candidate to queue, size:" + this.callActivity.pendingList.size());
                    } else {
                        this.callActivity.peerConnection.addIceCandidate(candidate);
                        Logger.debug("AppRTCCallActivity", "add candidate direct to connection");
                    }
                }

                return 0;
            } else if (!type.equals("answer") && !type.equals("offer")) {
                if (type.equals("bye")) {
                    Logger.debug("AppRTCCallActivity", "Remote end hung up; dropping PeerConnection");
                    this.callActivity.onPeerReady();
                    return 0;
                } else {
                    // Any other type is reported as 1 with no side effects.
                    return 1;
                }
            } else {
                Logger.debug("AppRTCCallActivity", "answer or offer");
                if (type.equals("offer")) {
                    Logger.debug("AppRTCCallActivity", "is offer set isCalled to true, fromuser:" + fromUser);
                    // Receiving an offer marks the call as accepted before the remote description
                    // is set.
                    this.callActivity.callAccepted = true;
                }

                // fromCanonicalForm maps "offer" or "answer" to the SDP type; completion of the
                // set is reported to signalObserver.
                SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), (String) value.get("sdp"));
                Logger.debug("AppRTCCallActivity", "get answer or offer setRemoteDescription");
                if (this.callActivity.peerConnection == null) {
                    Logger.error("AppRTCCallActivity", "mPeerConnection ====null");
                    return -1;
                } else {
                    this.callActivity.peerConnection.setRemoteDescription(this.callActivity.signalObserver, sdp);
                    return 0;
                }
            }
        } catch (JSONException e) {
            // Reached when id, label, candidate or sdp is missing or unparsable, or when the text
            // is not valid JSON.
            Logger.errorWithException("AppRTCCallActivity", "json exception ", e);
            this.callActivity.onSendFailed();
            return -1;
        }
    }

    @Override
    public void onSignalingOpen() {
        Logger.debug("AppRTCCallActivity", "onOpen");
        if (this.callActivity.webRtcHelper.isInitiator()) {
            this.callActivity.peerConnection.createOffer(this.callActivity.signalObserver, this.callActivity.offerConstraints);
        }
    }
}
