package com.lanvavik.weishi.common.webrtc;

import android.content.Context;
import android.media.AudioManager;

/**
 * Audio call engine settings and state. The native voice engine is not part of this build, so no
 * audio is captured or sent and the other settings go nowhere: the engine routes the speaker and
 * tracks whether it is running.
 */
public class MediaEngine
{
    private static final String[] AUDIO_CODECS = { "opus" };
    private final AudioManager audioManager;
    private boolean speaker;
    private boolean running;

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

    public void setRemoteIp(String remoteIp) { }
    public void setAudio(boolean audio) { }
    public void setAudioCodec(int codecIndex) { }
    public void setAudioTxPort(int port) { }
    public void setAudioRxPort(int port) { }
    public void setDebuging(boolean debugging) { }
    public void setEc(boolean ec) { }
    public void setNs(boolean ns) { }
    public void setAgc(boolean agc) { }
    public void setIncomingVoeRtpDump(boolean dump) { }
    public void setObserver(MediaEngineObserver observer) { }
    public void setReceiveVideo(boolean receiveVideo) { }
    public void setSendVideo(boolean sendVideo) { }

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
    }

    public void stop()
    {
        running = false;
    }

    public void startSend()
    {
    }

    public void stopSend()
    {
    }

    public void dispose()
    {
        stop();
    }
}
