/*
 * Dialog button handler that ends the call screen through the activity's normal finish path,
 * passing false.
 */
package com.lanvavik.weishi.whiteboard.activity;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {

    final CallActivityBase activity;

    ExitClickListener(CallActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.normalFinish(false);
    }
}
