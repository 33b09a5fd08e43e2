package com.fentenix.global;

/**
 * App-wide data given at SDK init.
 */
public class GlobalData {
    private static final GlobalData instance = new GlobalData();
    public String appId = "";
    public String appKey = "";

    public static GlobalData getInstance() {
        return instance;
    }
}
