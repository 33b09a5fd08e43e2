package com.lanvavik.weishi.common.webrtc;

import android.content.Context;

/**
 * Holds the application context a MediaEngine works in, from register until unRegister.
 */
public class NativeWebRtcContextRegistry
{
    static Context context;

    public void register(Context ctx)
    {
        context = ctx.getApplicationContext();
    }

    public void unRegister()
    {
        context = null;
    }
}
