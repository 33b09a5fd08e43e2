/*
 * Supplies the base notification screen with MainActivity as its next screen, using
 * FLAG_ACTIVITY_CLEAR_TOP to close the activities above it.
 */
package com.lanvavik.weishi.student.view;

import android.content.Intent;

import com.lanvavik.weishi.ui.activity.SystemNotifyActivity;

public class SystemNofitiesActivity extends SystemNotifyActivity {
    @Override
    protected Intent getNextIntent() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

}
