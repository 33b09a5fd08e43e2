/*
 * Server callback for closing the room: it finishes the activity with an acknowledgement whatever
 * the result, then logs an error when the result is null or false.
 */
package com.lanvavik.weishi.whiteboard.activity;

import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;

class CloseRoomCallback extends ServerCallback<Boolean> {

    private static final String TAG = "AppRTCCallActivity";

    final CallActivityBase activity;

    CloseRoomCallback(CallActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Boolean result, ServerErrorEntity e) {
        // Finishing comes before the result check, so a failed close still ends the call screen.
        this.activity.finishWithAck();
        if (result == null || !result) {
            Logger.error(TAG, "close room error, e" + (e.msg == null ? "" : e.msg));
        }
    }
}
