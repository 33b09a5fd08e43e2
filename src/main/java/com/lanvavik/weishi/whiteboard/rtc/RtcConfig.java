package com.lanvavik.weishi.whiteboard.rtc;

import org.webrtc.MediaConstraints;

import java.util.LinkedList;
import java.util.List;

/**
 * Settings of the WebRTC transport: ICE servers (none: host candidates only), peer and audio
 * constraints (empty), and the caller role. Only the calling side opens signaling, so it is the
 * initiator.
 */
public class RtcConfig
{
    private final List iceServers = new LinkedList();
    private MediaConstraints peerConstraints = new MediaConstraints();
    private MediaConstraints audioConstraints = new MediaConstraints();
    private boolean initiator = true;

    public List getIceServers()
    {
        return iceServers;
    }

    public MediaConstraints getPeerConstraints()
    {
        return peerConstraints;
    }

    public MediaConstraints getAudioConstraints()
    {
        return audioConstraints;
    }

    public boolean isInitiator()
    {
        return initiator;
    }

    public void release()
    {
        iceServers.clear();
        peerConstraints = null;
        audioConstraints = null;
    }
}
