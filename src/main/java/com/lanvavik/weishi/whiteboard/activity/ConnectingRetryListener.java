/*
 * Dialog click handler that reposts main message 3, bringing back the connecting dialog, but only
 * while the activity's ready flag says a progress dialog is expected.
 */
package com.lanvavik.weishi.whiteboard.activity;

import android.content.DialogInterface;

class ConnectingRetryListener implements DialogInterface.OnClickListener {

    final CallActivityBase activity;

    ConnectingRetryListener(CallActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.activity.ready) {
            this.activity.mainHandler.obtainMessage(3).sendToTarget();
        }
    }
}
