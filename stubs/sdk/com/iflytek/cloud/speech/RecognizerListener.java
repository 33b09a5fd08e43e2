// Stand-in for the iFlytek speech SDK (not served on Maven Central): the callbacks of one
// recognition session.
package com.iflytek.cloud.speech;

public interface RecognizerListener {
    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onError(SpeechError error);

    void onEvent(int eventType, int firstArg, int secondArg, String message);

    void onResult(RecognizerResult results, boolean isLast);

    void onVolumeChanged(int volume);
}
