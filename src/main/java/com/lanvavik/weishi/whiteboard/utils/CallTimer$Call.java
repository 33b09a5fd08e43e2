package com.lanvavik.weishi.whiteboard.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

/**
 * Parcelable record of a call's start time and pause bookkeeping, all in uptime milliseconds.
 */
public class CallTimer$Call
        implements Parcelable
{
    private long startTime;
    private long pauseStart;
    private long pausedTotal;

    public CallTimer$Call(long startTime)
    {
        this.startTime = startTime;
        // Until a pause is recorded, pauseStart stays zero (unset).
        this.pauseStart = 0;
        this.pausedTotal = 0;
    }

    public CallTimer$Call(Parcel parcel)
    {
        startTime = parcel.readLong();
        pauseStart = parcel.readLong();
        pausedTotal = parcel.readLong();
    }

    public long getStartTime()
    {
        return startTime;
    }

    public void setPauseStart(long pauseStart)
    {
        this.pauseStart = pauseStart;
    }

    public long getPauseStart()
    {
        // Zero counts as unset. It is replaced with the current uptime, so a resume then adds
        // about 0 ms.
        if ( pauseStart == 0 )
        {
            pauseStart = SystemClock.uptimeMillis();
        }
        return pauseStart;
    }

    public void addPausedTime(long time)
    {
        pausedTotal += time;
    }

    public long getPausedTotal()
    {
        return pausedTotal;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        // The write order must match the read order in the Parcel constructor.
        parcel.writeLong(startTime);
        parcel.writeLong(pauseStart);
        parcel.writeLong(pausedTotal);
    }

    public static final Parcelable.Creator CREATOR = new CallTimer$Call$1();


}
