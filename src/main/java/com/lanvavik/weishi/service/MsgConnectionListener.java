/*
 * Relays Smack connection events for MessageService to the app. Closes post a ToggleC with flag
 * true through EventCenter. An error close also calls onBusyChanged(false), and a successful
 * reconnect calls onBusyChanged(true) unless the service is already destroyed. Reconnect attempts
 * and failures are only logged.
 */
package com.lanvavik.weishi.service;

import com.lanvavik.weishi.common.model.EventCenter;
import com.lanvavik.weishi.common.model.OtherDeviceLoginEvent;
import com.lanvavik.weishi.common.model.ToggleC;
import com.lanvavik.weishi.common.util.Logger;

import org.jivesoftware.smack.ConnectionListener;

class MsgConnectionListener implements ConnectionListener {
    final MessageService service;

    MsgConnectionListener(MessageService service) {
        this.service = service;
    }

    @Override
    public void connectionClosed() {
        Logger.debug("MsgService", "connectionClosed");
        // Unlike the error path, a normal close leaves the busy state untouched.
        ToggleC tc = new ToggleC();
        tc.flag = true;
        EventCenter.postConnectionState(tc);
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Logger.debug("MsgService", "connectionClosedOnError, e:" + e.getMessage());
        service.onBusyChanged(false);

        // The null check comes first because contains would throw on a null message; a conflict
        // posts OtherDeviceLoginEvent and sends message 2 to the service handler instead of the
        // ToggleC.
        if (e.getMessage() != null && e.getMessage().contains("conflict")) {
            // 与其他设备登录一个账号
            Logger.debug("MsgService", " conflict with another login, e:" + e.getMessage());
            EventCenter.post(new OtherDeviceLoginEvent());
            service.handler.obtainMessage(2).sendToTarget();
        } else {
            ToggleC tc = new ToggleC();
            tc.flag = true;
            EventCenter.postConnectionState(tc);
        }
    }

    @Override
    public void reconnectingIn(int i) {
        Logger.debug("MsgService", "reconnectingIn, i:" + i);
    }

    @Override
    public void reconnectionFailed(Exception e) {
        Logger.error("MsgService", "xmpp reconnectionFailed, e:" + e.getMessage());
    }

    @Override
    public void reconnectionSuccessful() {
        Logger.debug("MsgService", "reconnectionSuccessful");
        if (!service.destroyed) {
            service.onBusyChanged(true);
        }
    }
}
