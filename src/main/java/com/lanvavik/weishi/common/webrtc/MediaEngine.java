package com.lanvavik.weishi.common.webrtc;

import android.content.Context;
import android.media.AudioManager;

/**
 * Audio call engine settings and state. The native voice engine is not part of this build, so no
 * audio is captured or sent: the engine keeps its settings, routes the speaker, and tracks whether
 * it is running and sending.
 */
public class MediaEngine
{
    private static final String[] AUDIO_CODECS = { "opus" };
    private final AudioManager audioManager;
    private String remoteIp;
    private boolean audio;
    private int audioCodec;
    private int audioTxPort;
    private int audioRxPort;
    private boolean speaker;
    private boolean debugging;
    private boolean ec;
    private boolean ns;
    private boolean agc;
    private boolean incomingVoeRtpDump;
    private boolean receiveVideo;
    private boolean sendVideo;
    private MediaEngineObserver observer;
    private boolean running;
    private boolean sending;

    public MediaEngine(Context context)
    {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public int getOpusIndex()
    {
        for (int i = 0; i < AUDIO_CODECS.length; i++)
        {
            if (AUDIO_CODECS[i].equals("opus"))
                return i;
        }
        return -1;
    }

    public void setRemoteIp(String remoteIp) { this.remoteIp = remoteIp; }
    public void setAudio(boolean audio) { this.audio = audio; }
    public void setAudioCodec(int codecIndex) { this.audioCodec = codecIndex; }
    public void setAudioTxPort(int port) { this.audioTxPort = port; }
    public void setAudioRxPort(int port) { this.audioRxPort = port; }
    public void setDebuging(boolean debugging) { this.debugging = debugging; }
    public void setEc(boolean ec) { this.ec = ec; }
    public void setNs(boolean ns) { this.ns = ns; }
    public void setAgc(boolean agc) { this.agc = agc; }
    public void setIncomingVoeRtpDump(boolean dump) { this.incomingVoeRtpDump = dump; }
    public void setObserver(MediaEngineObserver observer) { this.observer = observer; }
    public void setReceiveVideo(boolean receiveVideo) { this.receiveVideo = receiveVideo; }
    public void setSendVideo(boolean sendVideo) { this.sendVideo = sendVideo; }

    public void setSpeaker(boolean speaker)
    {
        this.speaker = speaker;
        if (running)
            audioManager.setSpeakerphoneOn(speaker);
    }

    public boolean isRunning()
    {
        return running;
    }

    public void start()
    {
        audioManager.setSpeakerphoneOn(speaker);
        running = true;
        sending = true;
    }

    public void stop()
    {
        running = false;
        sending = false;
    }

    public void startSend()
    {
        sending = running;
    }

    public void stopSend()
    {
        sending = false;
    }

    public void dispose()
    {
        stop();
        observer = null;
    }
}
