/*
 * Background loop that drains outgoing whiteboard data while the activity's session is active. In
 * transport mode 2 it takes real-time records from eventSinkA and sends each through sendRtData,
 * retrying until the send succeeds. In any other mode it takes objects from eventSinkB, serializes
 * them with the shared Gson and writes the JSON text to the web socket. Each poll waits at most
 * 1000 ms, so sessionActive is checked again after an empty poll. A missing queue makes the loop
 * sleep 1000 ms instead of spinning.
 */
package com.lanvavik.weishi.whiteboard.activity;

import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.whiteboard.rtdata.GsonHelper;
import com.lanvavik.weishi.whiteboard.rtdata.RTOnlineData;
import com.lanvavik.weishi.whiteboard.rtdata.WebSocketOnlineData;

import java.util.concurrent.TimeUnit;

class DataSenderThread extends Thread {

    private static final String TAG = "AppRTCCallActivity";

    final CallActivityBase activity;

    DataSenderThread(CallActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean sent;
        // sessionActive and transportMode are read again on every pass, so a mode switch applies
        // from the next item.
        while (this.activity.sessionActive) {
            if (this.activity.transportMode == 2) {
                if (this.activity.eventSinkA != null) {
                    RTOnlineData.RTData data = null;
                    try {
                        data = (RTOnlineData.RTData) this.activity.eventSinkA.poll(1000L, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        Logger.error(TAG, "send data catch interrupted exception");
                        // An interrupt or any other poll failure ends the thread, not just this
                        // pass.
                        return;
                    } catch (Exception e) {
                        Logger.error(TAG, "send data catch exception");
                        return;
                    }
                    if (data != null) {
                        sent = this.activity.sendRtData(data);
                        // A failed send is retried every 100 ms with the same record, so later
                        // records cannot overtake it. An interrupt during the wait stops retrying,
                        // and that record is never sent.
                        while (!sent) {
                            Logger.error(TAG, "send data error");
                            try {
                                Thread.sleep(100L);
                            } catch (InterruptedException e) {
                                Logger.error(TAG, "send data catch interrupted exception");
                                break;
                            }
                            sent = this.activity.sendRtData(data);
                        }
                    }
                } else {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        // Here an interrupt is only logged and the loop goes on, unlike the poll
                        // paths, which return.
                        Logger.errorWithException(TAG, "catch InterruptedException ", e);
                    }
                }
            } else if (this.activity.eventSinkB != null) {
                WebSocketOnlineData data = null;
                try {
                    data = (WebSocketOnlineData) this.activity.eventSinkB.poll(1000L, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    Logger.error(TAG, "send data catch interrupted exception");
                    return;
                } catch (Exception e) {
                    Logger.error(TAG, "send data catch exception");
                    return;
                }
                if (data != null) {
                    String content = GsonHelper.customGson.toJson(data);
                    Logger.debug(TAG, "send data len " + content.length());
                    // Both references are checked again after the poll, since up to 1000 ms may
                    // have passed. If either is null, the serialized item is only logged and never
                    // sent.
                    if (this.activity.eventSinkB == null || this.activity.webSocketClient == null) {
                        Logger.error(TAG, "web socket not connected");
                    } else {
                        this.activity.webSocketClient.sendText(content);
                    }
                }
            } else {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    Logger.errorWithException(TAG, "catch InterruptedException ", e);
                }
            }
        }
    }
}
