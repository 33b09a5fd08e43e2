package com.lanvavik.weishi.student.view;

import android.content.Intent;
import android.os.Bundle;

import com.lanvavik.weishi.BaseApp;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.activity.LaunchActivity;

/**
 * The student app's launch screen: shows the splash and names the screens LaunchActivity picks
 * from.
 */
public abstract class BaseWelcomeActivity extends LaunchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
    }

    /**
     * A running online board is brought up in place of the launch screen.
     */
    @Override
    protected void launchBoard(Class boardClass) {
        Intent intent = new Intent(this, boardClass);
        startActivity(intent);
        finish();
    }

    @Override
    protected Class getGuideClass() {
        return GuidActivity.class;
    }

    @Override
    protected Class getMainClass() {
        return MainActivity.class;
    }

    @Override
    protected Intent getShortcutIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(this, getClass());
        return intent;
    }

    @Override
    protected BaseApp getAppController() {
        return (BaseApp) getApplication();
    }

}
