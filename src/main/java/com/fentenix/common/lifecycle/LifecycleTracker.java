package com.fentenix.common.lifecycle;

import com.fentenix.pay.mobile.iapppaysecservice.utils.StatisticsUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports when the user leaves a pay page and how long before coming back.
 */
public class LifecycleTracker {
    private static long leftAt = 0;

    public static void onUserLeave() {
        leftAt = System.currentTimeMillis();
        StatisticsUtil.onEvent("leave", null);
    }

    public static void onActivityResume() {
        if (leftAt > 0) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("away", String.valueOf(System.currentTimeMillis() - leftAt));
            StatisticsUtil.onEvent("back", params);
            leftAt = 0;
        }
    }
}
