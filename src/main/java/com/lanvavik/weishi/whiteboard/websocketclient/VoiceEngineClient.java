/*
 * Wraps a native MediaEngine for an audio-only call to one remote address and port. connect must
 * come first: it registers the native context with the Android Context and configures the engine.
 * Until connect runs, and again after release, the call and send methods do nothing because the
 * engine reference is null. The start and stop methods forward to the engine, log any exception
 * and do not rethrow it. release disposes the engine and then unregisters the context.
 */
package com.lanvavik.weishi.whiteboard.websocketclient;

import android.content.Context;

import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.common.webrtc.MediaEngine;
import com.lanvavik.weishi.common.webrtc.NativeWebRtcContextRegistry;

public class VoiceEngineClient
{
    private NativeWebRtcContextRegistry registry = null;
    private MediaEngine mediaEngine = null;

    public void release()
    {
        // Acts only when an engine exists, so a second release or a release before connect is a
        // no-op.
        if (mediaEngine != null)
        {
            mediaEngine.dispose();
            mediaEngine = null;
            registry.unRegister();
        }
    }

    /**
     * Always returns true; the engine is set up but not started here, as startCall starts it.
     */
    public boolean connect(Context ctx, String ip, int port)
    {
        registry = new NativeWebRtcContextRegistry();
        registry.register(ctx);
        mediaEngine = new MediaEngine(ctx);

        mediaEngine.setRemoteIp(ip);
        mediaEngine.setAudio(true);
        // The codec is selected by the index the engine reports for Opus.
        mediaEngine.setAudioCodec(mediaEngine.getOpusIndex());
        // Sending and receiving use the same port number.
        mediaEngine.setAudioTxPort(port);
        mediaEngine.setAudioRxPort(port);
        // Turns the speaker on and enables echo cancellation, noise suppression and automatic gain
        // control; video is disabled in both directions below.
        mediaEngine.setSpeaker(true);
        mediaEngine.setDebuging(false);
        mediaEngine.setEc(true);
        mediaEngine.setNs(true);
        mediaEngine.setAgc(true);
        mediaEngine.setIncomingVoeRtpDump(false);
        mediaEngine.setObserver(null);

        mediaEngine.setReceiveVideo(false);
        mediaEngine.setSendVideo(false);
        return true;
    }

    public boolean isEngineRunning()
    {
        // False before connect, after release, or when the engine reports it is not running.
        return (mediaEngine != null && mediaEngine.isRunning());
    }

    public void startCall()
    {
        if (mediaEngine != null) {
            try {
                mediaEngine.start();
            } catch (Exception e){
                // The failure is only logged, so a caller can learn that the start failed only
                // through isEngineRunning.
                Logger.error("VoiceEngineClient", "catch exception when start, e:" + e.getMessage());
            }
        }
    }

    public void stopCall()
    {
        if (mediaEngine != null) {
            try {
                mediaEngine.stop();
            } catch (Exception e) {
                Logger.error("VoiceEngineClient", "catch exception when stop, e:" + e.getMessage());
            }
        }
    }

    public void startSending()
    {
        if (mediaEngine != null) {
            try {
                mediaEngine.startSend();
            } catch (Exception e) {
                Logger.error("VoiceEngineClient", "catch exception when resume, e:" + e.getMessage());
            }
        }
    }

    public void stopSending()
    {
        if (mediaEngine != null) {
            try {
                mediaEngine.stopSend();
            } catch (Exception e) {
                Logger.error("VoiceEngineClient", "catch exception when pause, e:" + e.getMessage());
            }
        }
    }
}
