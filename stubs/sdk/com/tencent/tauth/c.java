// Stand-in for the QQ open SDK (not served on Maven Central): Tencent under the letter name the
// app uses. a(String, Context) = createInstance, a() = isSessionValid, b() = getAccessToken,
// c() = getOpenId, a(Activity, String, b) = login, a(Activity) = logout,
// a(int, int, Intent) = onActivityResult. There is no QQ client or network here, so login always
// ends in the listener's error callback, posted on the main thread as the SDK answers later; no
// user is ever signed in, so there is no session, open id or token.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class c {

    private static final int ERROR_UNAVAILABLE = -1;

    private final String appId;

    private c(String appId) {
        this.appId = appId;
    }

    public static c a(String appId, Context context) {
        return new c(appId);
    }

    public boolean a() {
        return false;
    }

    public String b() {
        return null;
    }

    public String c() {
        return null;
    }

    public void a(Activity activity, String scope, final b listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(new d(ERROR_UNAVAILABLE, "QQ sign-in is not available (app " + appId + ")"));
            }
        });
    }

    public void a(Activity activity) {
    }

    /** No sign-in screen is ever started, so no result belongs to this SDK. */
    public void a(int requestCode, int resultCode, Intent data) {
    }
}
