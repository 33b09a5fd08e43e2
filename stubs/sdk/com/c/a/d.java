// Stand-in for the Qiniu Android SDK 6.0 (not served on Maven Central): JSONObjectRet under the
// letter name the app uses. a(JSONObject) = onSuccess with the upload server's JSON reply,
// a(Exception) = onFailure, a(long, long) = onProcess (bytes sent, total bytes).
package com.c.a;

import org.json.JSONObject;

public abstract class d {

    public abstract void a(JSONObject response);

    public abstract void a(Exception e);

    public void a(long current, long total) {
    }
}
