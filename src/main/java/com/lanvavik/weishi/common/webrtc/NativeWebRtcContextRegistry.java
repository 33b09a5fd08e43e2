package com.lanvavik.weishi.common.webrtc;

import android.content.Context;

/**
 * Registers the context of the native voice engine, which is not part of this build: nothing reads it.
 */
public class NativeWebRtcContextRegistry
{
    public void register(Context ctx)
    {
    }

    public void unRegister()
    {
    }
}
