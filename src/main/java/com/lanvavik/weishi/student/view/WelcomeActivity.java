package com.lanvavik.weishi.student.view;

/**
 * Supplies only the log tag; all behaviour comes from WelcomeActivity2.
 */
public class WelcomeActivity extends WelcomeActivity2 {

    @Override
    protected String getTAG() {
        return "WelcomeActivity";
    }

}
