package com.fentenix.auth;

import android.content.Context;

import com.fentenix.pay.mobile.iapppaysecservice.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cached account: name, login token and last login time, bound to the device that stored it.
 * changed is set when the entry read back was stored on another device.
 */
final class AccountItem {
    private final String deviceId;
    private String name = "";
    private String token;
    private String time = "";
    boolean changed = false;

    AccountItem(Context context) {
        deviceId = DeviceUtils.getDeviceId(context);
    }

    void fromJson(JSONObject json) {
        name = json.optString("name", "");
        token = json.isNull("token") ? null : json.optString("token");
        time = json.optString("time", "");
        changed = !deviceId.equals(json.optString("device", ""));
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("token", token == null ? JSONObject.NULL : token);
        json.put("time", time);
        json.put("device", deviceId);
        return json;
    }

    String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    String getToken() {
        return token;
    }

    void setToken(String token) {
        this.token = token;
    }

    String getTime() {
        return time;
    }

    void setTime(String time) {
        this.time = time;
    }
}
