/*
 * Connects the bound message service to the call activity. On connect it stores the service
 * handle; if the service checks out, it starts the connecting dialog and the worker's call setup,
 * and otherwise it notifies start. On disconnect it passes the component to the activity.
 */
package com.lanvavik.weishi.whiteboard.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lanvavik.weishi.common.util.Logger;

class CallServiceConnection implements ServiceConnection {

    private static final String TAG = "AppRTCCallActivity";

    final CallActivityBase activity;

    CallServiceConnection(CallActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        Logger.debug(TAG, "msg service on connected");
        this.activity.messageService = this.activity.bindMessageService(className, service);
        if (this.activity.checkMessageService(true)) {
            // Message 25 shows the connecting dialog on the main thread, and message 71 runs the
            // incoming or outgoing call setup on the worker looper.
            this.activity.mainHandler.obtainMessage(25).sendToTarget();
            this.activity.workerHandler.obtainMessage(71).sendToTarget();
        } else {
            this.activity.notifyStart();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName component) {
        Logger.debug(TAG, "msg service on disconnected");
        this.activity.disconnectService(component);
    }
}
