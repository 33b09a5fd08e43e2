// Stand-in for the iFlytek speech SDK (not served on Maven Central): the speech recognizer. There
// is no recognition engine here, so every session ends in onError with no result, posted on the
// caller's thread a second later, as the SDK answers when no engine can be reached. A session
// counts as listening until that error or stopListening.
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    private static final int ERROR_NO_ENGINE = 20999;
    private static final long NO_ENGINE_DELAY_MS = 1000;

    private final Map<String, String> parameters = new HashMap<String, String>();
    private boolean listening;

    public static SpeechRecognizer createRecognizer(Context context) {
        return new SpeechRecognizer();
    }

    /** A null value removes the parameter. */
    public void setParameter(String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
    }

    public void startListening(final RecognizerListener listener) {
        listening = true;
        post(new Runnable() {
            @Override
            public void run() {
                listening = false;
                listener.onError(new SpeechError(ERROR_NO_ENGINE,
                        "no speech recognition engine (" + parameters.get("domain") + ", "
                                + parameters.get("language") + ")"));
            }
        }, NO_ENGINE_DELAY_MS);
    }

    public boolean isListening() {
        return listening;
    }

    public void stopListening() {
        listening = false;
    }

    static void post(Runnable r, long delayMillis) {
        Looper looper = Looper.myLooper();
        new Handler(looper != null ? looper : Looper.getMainLooper()).postDelayed(r, delayMillis);
    }
}
