package com.fentenix.mpay.ifmgr;

/**
 * Layout mode of the pay pages: 0 picks the *_h layouts, any other value the *_v layouts.
 */
public class IfMgrConfig {
    public static int layoutMode = 1;
}
