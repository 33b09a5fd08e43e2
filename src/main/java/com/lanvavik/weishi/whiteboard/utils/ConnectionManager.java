package com.lanvavik.weishi.whiteboard.utils;

import android.content.Context;

/**
 * Keeps call audio on the connected output (headset or speaker) while the board is in front.
 * isStarted stays true after stop, so a board coming back to front is restarted.
 */
public class ConnectionManager
{
    private final AudioUtil audioUtil;
    private final AudioCallback callback;
    private boolean started;

    public ConnectionManager(Context context, AudioCallback callback)
    {
        audioUtil = new AudioUtil(context);
        this.callback = callback;
    }

    public boolean isStarted()
    {
        return started;
    }

    public void start()
    {
        started = true;
        audioUtil.register();
        callback.onFinished();
    }

    public void restart()
    {
        audioUtil.unregister();
        start();
    }

    public void stop()
    {
        audioUtil.unregister();
    }
}
