// Stand-in for the Umeng online-config SDK (not served on Maven Central): the listener the app
// sets for received configuration data.
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
    void onDataReceived(JSONObject data);
}
