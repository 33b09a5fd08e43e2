/*
 * Tick posted by CallTimer; it clears the scheduled flag so the timer can post the next tick.
 */
package com.lanvavik.weishi.whiteboard.utils;

class TickRunnable
        implements Runnable
{
    final CallTimer timer;

    TickRunnable(CallTimer callTimer)
    {  timer = callTimer; }

    public void run()
    {
        timer.scheduled = false;
        timer.scheduleTick();
    }
}
