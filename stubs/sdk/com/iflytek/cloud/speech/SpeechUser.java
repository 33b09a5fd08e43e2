// Stand-in for the iFlytek speech SDK (not served on Maven Central): the app login. It only
// registers the app with the local stand-in, so it completes without error, posted on the
// caller's thread as the SDK answers later.
package com.iflytek.cloud.speech;

import android.content.Context;

public class SpeechUser {

    private static final SpeechUser user = new SpeechUser();

    public static SpeechUser getUser() {
        return user;
    }

    public void login(Context context, String userName, String password, String params,
            final SpeechListener listener) {
        SpeechRecognizer.post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(null);
            }
        }, 0);
    }
}
