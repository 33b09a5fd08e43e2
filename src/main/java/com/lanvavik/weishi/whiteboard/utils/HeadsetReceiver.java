/*
 * Listens for headset plug broadcasts on behalf of an AudioUtil. For each such broadcast it reads
 * the plug state, stores it in the owner's headsetPlugged field, and then calls the owner's
 * plugged or unplugged handler. Broadcasts with any other action are ignored.
 */
package com.lanvavik.weishi.whiteboard.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvavik.weishi.common.util.Logger;

class HeadsetReceiver extends BroadcastReceiver
{
    final AudioUtil owner;

    HeadsetReceiver(AudioUtil audioUtil)
    {
        super();
        owner = audioUtil;
    }

    public void onReceive(Context context, android.content.Intent intent)
    {
        if (intent.getAction().equals("android.intent.action.HEADSET_PLUG"))
        {
            // State 1 means plugged in; any other value, including a missing extra that defaults
            // to 0, is treated as unplugged.
            int i = intent.getIntExtra("state", 0);
            // The microphone extra is only logged and does not affect the result.
            int j = intent.getIntExtra("microphone", 0);
            boolean flag;
            if (i == 1)
                flag = true;
            else
                flag = false;
            owner.headsetPlugged = flag;
            Logger.debug("AudioUtil", (new StringBuilder()).append("receive ACTION_HEADSET_PLUG state:").append(i).append(" mic:").append(j).toString());
            if (owner.headsetPlugged)
                owner.onHeadsetPlugged();
            else
                owner.onHeadsetUnplugged();
        }
    }
}
