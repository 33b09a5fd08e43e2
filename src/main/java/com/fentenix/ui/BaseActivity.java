/*
 * Activity base that reports resume and user-leave events to LifecycleTracker and marks every
 * activity it starts as not started by the user.
 */
package com.fentenix.ui;

import android.app.Activity;
import android.content.Intent;

import com.fentenix.common.lifecycle.LifecycleTracker;

/**
 * Activity基类
 */
public class BaseActivity extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        LifecycleTracker.onActivityResume();
    }
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        LifecycleTracker.onUserLeave();
    }
    /**
     * FLAG_ACTIVITY_NO_USER_ACTION stops Android from calling onUserLeaveHint on this activity
     * when it launches another one, so LifecycleTracker.onUserLeave fires only when the user
     * leaves.
     */
    @Override
    public void startActivity(Intent intent) {
        intent.setFlags(intent.getFlags()   | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        super.startActivity(intent);
    }
    /**
     * Result-returning launches get the same flag for the same reason.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.setFlags(intent.getFlags()   | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        super.startActivityForResult(intent, requestCode);
    }
}
