/*
 * Records microphone audio to a file as AAC in a 3GPP container. One MediaRecorder is held in a
 * static field, so one recording exists at a time, and startRecording must come before
 * stopRecording.
 */
package com.lanvavik.weishi.common.util;

import android.media.MediaRecorder;

import java.io.IOException;

public class AudioRecorder {
    
    private static MediaRecorder recorder = null;
    

    public static void stopRecording() {
        if (recorder != null) {
            try {
                // reset and release run in finally, so the recorder is freed and the field cleared
                // even when stop throws.
                recorder.stop();
            } finally {
                recorder.reset();
                recorder.release();
                recorder = null;
            }
        }
    }

    public static void startRecording(String path) {
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }
}
