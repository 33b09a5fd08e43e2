package com.lanvavik.weishi.student.view;

/**
 * Supplies only the log tag; all behaviour comes from BaseWelcomeActivity.
 */
public class WelcomeActivity extends BaseWelcomeActivity {

    @Override
    protected String getTAG() {
        return "WelcomeActivity";
    }

}
