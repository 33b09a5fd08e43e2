package com.lanvavik.weishi.whiteboard.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Routes call audio by headset state: to the headset while one is plugged, else to the speaker.
 * HeadsetReceiver sets headsetPlugged and calls the plug handlers.
 */
public class AudioUtil
{
    private final Context context;
    private final AudioManager audioManager;
    private HeadsetReceiver receiver;
    boolean headsetPlugged;

    public AudioUtil(Context context)
    {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The headset broadcast is sticky, so the current state arrives as soon as this registers.
     */
    void register()
    {
        if (receiver == null)
        {
            receiver = new HeadsetReceiver(this);
            context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        }
    }

    void unregister()
    {
        if (receiver != null)
        {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    void onHeadsetPlugged()
    {
        audioManager.setSpeakerphoneOn(false);
    }

    void onHeadsetUnplugged()
    {
        audioManager.setSpeakerphoneOn(true);
    }
}
