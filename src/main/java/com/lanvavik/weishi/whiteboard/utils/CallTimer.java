/*
 * Measures how long a call has lasted, leaving out paused time, and reports it once per second to
 * a DurationListener. The class is an Android Handler that posts a TickRunnable; each tick clears
 * the scheduled flag and calls scheduleTick again, so ticks repeat until reset removes the pending
 * runnable. start() creates the Call record that holds the start time and the accumulated pause
 * total. pause and resume need start() to have been called first, because they use that Call.
 * Pauses nest through a counter, and no duration is reported while paused.
 */
package com.lanvavik.weishi.whiteboard.utils;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.lanvavik.weishi.common.util.Logger;

public class CallTimer extends Handler
{
    private static String logTag = "CallTimer";

    private TickRunnable tickTask;

    private Call call;

    private DurationListener listener;

    private long interval;
    private long nextTime;

    /**
     * Package-private so TickRunnable can clear it before rescheduling; while true, further
     * scheduleTick calls do nothing, so only one tick is pending at a time.
     */
    boolean scheduled;

    private boolean paused;
    private int pauseCount;

    public CallTimer(DurationListener listener)
    {
        this.listener = listener;
        tickTask = new TickRunnable(this);
        paused = false;
        pauseCount = 0;
    }

    final void scheduleTick()
    {
        if( !scheduled )
        {
            scheduled = true;
            long curTime = SystemClock.uptimeMillis();
            // Ticks stay on whole-interval steps from the start time: start at 5000 gives nextTime
            // 4000, so trigger 5000; with curTime 5000 the loop moves it to 6000, and a tick that
            // runs late at 8050 skips 8000 and lands on 9000.
            long trigger = nextTime + interval;
            // skip ticks that are already in the past
            for(;curTime >= trigger;trigger += interval){}
            postAtTime(tickTask, trigger);
            nextTime = trigger;

            if( call != null && !paused )
                reportDuration();
        }
    }

    private void reportDuration()
    {
        if (listener != null)
        {
            long curTime = SystemClock.uptimeMillis();
            // Elapsed time minus completed pauses, e.g. start 5000, now 65000, paused 10000 gives
            // 50000 ms; a pause still in progress is not subtracted, but reporting is skipped
            // while paused.
            long d = curTime - call.getStartTime() - call.getPausedTotal();

            // A negative result is logged and clamped to zero rather than reported.
            if ( d < 0 )
            {
                String msg = "duration is wrong d:" + d + " cur:" + SystemClock.uptimeMillis() + " start:" + call.getStartTime() + " all:" + call.getPausedTotal();
                Logger.error(logTag, msg);
                d = 0;
            }

            // Integer division truncates to whole seconds, so 59999 ms reports 59.
            listener.onDuration(d / 1000);
        }
    }

    /**
     * Cancels the pending tick and clears the pause state, but keeps the existing Call object.
     */
    public void reset()
    {
        removeCallbacks(tickTask);
        scheduled = false;

        paused = false;
        pauseCount = 0;
    }

    public void start()
    {
        reset();
        call = new Call(SystemClock.uptimeMillis());
        interval = 1000;
        // Set one interval before the start so that the first trigger computed in scheduleTick
        // equals the start time.
        nextTime = call.getStartTime() - interval;
        scheduleTick();
    }

    public void pause()
    {
        // Every pause call is counted, but only the first of a nested run records when the pause
        // began.
        ++pauseCount;
        if( !paused )
        {
            paused = true;
            call.setPauseStart(SystemClock.uptimeMillis());
        }
    }

    public void resume()
    {
        // The count never drops below zero, so extra resume calls do nothing. Paused time is added
        // only when the count reaches zero: pause, pause, resume keeps the call paused, and a
        // second resume adds the whole span.
        --pauseCount;
        if( pauseCount < 0 )
            pauseCount = 0;

        if( pauseCount > 0 )
            paused = true;
        else
        {
            if( paused )
                call.addPausedTime(SystemClock.uptimeMillis() - call.getPauseStart());
            paused = false;
        }
    }

    /**
     * Timing state of one call, in uptime milliseconds; it can be written to and rebuilt from a
     * Parcel.
     */
    public static class Call
            implements Parcelable
    {
        private long startTime;
        private long pauseStart;
        private long pausedTotal;

        public Call(long startTime)
        {
            this.startTime = startTime;
            // Until a pause is recorded, pauseStart stays zero (unset).
            this.pauseStart = 0;
            this.pausedTotal = 0;
        }

        public Call(Parcel parcel)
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
            // When no pause start was recorded, this stores and returns the current time, so the
            // span computed from it is about zero.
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

        public void writeToParcel(Parcel parcel, int flags)
        {
            // Writes the three longs in the same order the Parcel constructor reads them; changing
            // one side without the other mixes up the fields.
            parcel.writeLong(startTime);
            parcel.writeLong(pauseStart);
            parcel.writeLong(pausedTotal);
        }

        public static final Parcelable.Creator CREATOR = new CallCreator();

        /**
         * Creator that rebuilds Call from a Parcel. The raw Parcelable.Creator methods delegate
         * to the typed ones.
         */
        static final class CallCreator
                implements Parcelable.Creator
        {
            public Call readFromParcel(Parcel parcel)
            {  return new Call(parcel); }

            public Call[] createArray(int i)
            {  return new Call[i]; }

            public Object createFromParcel(Parcel parcel)
            {  return readFromParcel(parcel); }

            public Object[] newArray(int i)
            {  return createArray(i); }
        }
    }
}
