/*
 * Receives the call duration in whole seconds, excluding paused time, from CallTimer.
 */
package com.lanvavik.weishi.whiteboard.utils;

public interface DurationListener
{
    public void onDuration( long duration );
}
