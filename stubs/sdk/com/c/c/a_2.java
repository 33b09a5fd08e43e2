// Stand-in for the Qiniu Android SDK 6.0 (not served on Maven Central): the resumable upload's
// PutExtra under the letter name the app uses, saved and restored as JSON (a() = toJSON, and the
// constructor from JSONObject). It records how far the last attempt got: bytes sent and total.
package com.c.c;

import org.json.JSONException;
import org.json.JSONObject;

public class a_2 {

    long sent;
    long total;

    public a_2() {
    }

    public a_2(JSONObject json) {
        sent = json.optLong("sent");
        total = json.optLong("total");
    }

    public JSONObject a() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("sent", sent);
        json.put("total", total);
        return json;
    }
}
