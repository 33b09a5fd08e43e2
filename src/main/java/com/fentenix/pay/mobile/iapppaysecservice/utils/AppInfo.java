package com.fentenix.pay.mobile.iapppaysecservice.utils;

import com.fentenix.global.GlobalData;

/**
 * The app's id and key as given at SDK init.
 */
public class AppInfo {
    private static final AppInfo instance = new AppInfo();

    public static AppInfo getInstance() {
        return instance;
    }

    public String getAppId() {
        return GlobalData.getInstance().appId;
    }

    public String getAppKey() {
        return GlobalData.getInstance().appKey;
    }
}
