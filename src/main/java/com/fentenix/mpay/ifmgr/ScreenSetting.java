package com.fentenix.mpay.ifmgr;

/**
 * Screen orientation given at init: 0 landscape, 1 portrait.
 */
public class ScreenSetting {
    public static int orientation = 1;
}
