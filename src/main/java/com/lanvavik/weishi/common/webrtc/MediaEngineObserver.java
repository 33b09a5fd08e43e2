package com.lanvavik.weishi.common.webrtc;

/**
 * Receives the statistics text a MediaEngine reports while it runs.
 */
public interface MediaEngineObserver
{
    public void newStats(String stats);
}
