// Stand-in for the iFlytek speech SDK (not served on Maven Central): the callbacks of a user
// login.
package com.iflytek.cloud.speech;

import android.os.Bundle;

public interface SpeechListener {
    void onCompleted(SpeechError error);

    void onData(byte[] data);

    void onEvent(int eventType, Bundle params);
}
