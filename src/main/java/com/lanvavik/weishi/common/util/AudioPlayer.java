/*
 * Wraps an AudioTrack that plays 16-bit mono PCM in streaming mode. A caller runs initTrack (or
 * initDefault at 8000 Hz), then play, then feeds data with write, and ends with stop, which
 * releases the track. initTrack must run again before the next playback. write and stop hold
 * playLock, so the track is not released in the middle of a write; play does not take the lock.
 * The first write raises the calling thread to urgent-audio priority, once per player.
 */
package com.lanvavik.weishi.common.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Process;

import java.util.Queue;
import java.util.concurrent.locks.ReentrantLock;

public class AudioPlayer {


    private Context context;

    private AudioTrack audioTrack;
    private AudioRecord audioRecord;
    private final ReentrantLock playLock = new ReentrantLock();
    private final ReentrantLock recordLock = new ReentrantLock();
    /**
     * Starts true and is cleared by the first write that reaches a track. Nothing sets it back, so
     * only that first writing thread gets the raised priority.
     */
    private boolean threadPriorityPending;

    private AudioManager audioManager;
    private Queue queue;
    private byte[] sendBuffer;
    private byte[] receiveBuffer;
    private boolean ready = true;
    private boolean errored = false;
    private boolean playing = false;

    public AudioPlayer(Context c, Queue q) {
        audioTrack = null;
        audioRecord = null;
        threadPriorityPending = true;

        context = c;
        queue = q;
        sendBuffer = new byte[960];
        receiveBuffer = new byte[960];
    }
    
    public int initDefault() {
        return initTrack(8000);
    }

    public int initTrack(int playSampleRate) {
        int bufSize = AudioTrack.getMinBufferSize(playSampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // Small minimum buffers are doubled. For example, a minimum of 1280 bytes becomes 2560,
        // while 6000 or more is used as is.
        if (bufSize < 6000) {
            bufSize *= 2;
        }

        // Any earlier track is released before a new one replaces it, so repeated initTrack calls
        // do not hold two tracks.
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }

        try {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, playSampleRate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STREAM);
        } catch (Exception e) {
            Logger.error("AudioDevice", e.getMessage());
            return -1;
        }

        // AudioTrack can be constructed without throwing yet fail to initialize, so the state
        // check releases it and reports -1.
        if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            audioTrack.release();
            audioTrack = null;
            return -1;
        }

        if (null == audioManager) {
            if (null != context) {
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            }
        }

        // On success this returns the voice-call stream's maximum volume, or 0 when no
        // AudioManager could be obtained (null context). -1 means failure, so callers should test
        // for a negative result.
        return null == audioManager ? 0 : audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
    }



    public int write(byte[] buffer) {
        int cnt = 0;
        playLock.lock();
        try {

            // -2 separates a missing track from -1, a short write.
            if (audioTrack == null) {
                return -2;
            }

            if (threadPriorityPending) {
                try {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                } catch (Exception e) {
                    Logger.error("AudioDevice", "Set play thread priority failed: " + e.getMessage());
                }
                threadPriorityPending = false;
            }

            // A return shorter than buffer.length, or a negative AudioTrack error code, yields -1.
            // Otherwise the result is 0, not the byte count.
            int ret = audioTrack.write(buffer, 0, buffer.length);
            if (ret != buffer.length) {
                cnt = -1;
            }
        } finally {
            playLock.unlock();
        }
        return cnt;
    }


    /**
     * Returns -1 when initTrack made no track; this call does not take playLock.
     */
    public int play() {
        if (audioTrack == null) {
            return -1;
        }
        try {
            audioTrack.play();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return -1;
        }

        playing = true;
        return 0;
    }



    public int stop() {
        int cnt = 0;
        playLock.lock();
        try {
            if (audioTrack == null) {
                return cnt;
            }
            // Only a playing track is stopped and flushed; flush drops queued data that has not
            // been played yet.
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                try {
                    audioTrack.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    // On this path the track is kept and not released.
                    return -1;
                }
                audioTrack.flush();
            }
     
            // After release, write returns -2 and play returns -1 until initTrack runs again.
            audioTrack.release();
            audioTrack = null;
        } finally {
            playLock.unlock();
        }
        playing = false;
        return cnt;
    }
}
