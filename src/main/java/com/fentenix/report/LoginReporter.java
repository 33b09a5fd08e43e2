/*
 * Logs each login outcome as a "login" statistics event.
 */
package com.fentenix.report;

import android.app.Activity;

import com.fentenix.pay.mobile.iapppaysecservice.utils.StatisticsUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the outcome of a login to the statistics log.
 */
public class LoginReporter {
    public static void report(Activity activity, String appId, String message, String type) {
        // The app id, message and type go under the keys appid, msg and type; StatisticsUtil
        // writes the event id together with this map to the log.
        Map<String, String> params = new HashMap<String, String>();
        params.put("appid", appId);
        params.put("msg", message);
        params.put("type", type);
        StatisticsUtil.onEvent("login", params);
    }
}
