package com.fentenix.pay.mobile.iapppaysecservice.utils;

import java.util.Map;

/**
 * Statistics events of the pay SDK, written to its log.
 */
public class StatisticsUtil {
    public static void onEvent(String eventId, Map<String, String> params) {
        LogUtil.log("event " + eventId + (params == null ? "" : " " + params));
    }
}
