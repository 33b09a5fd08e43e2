/*
 * Asks the chat server to close a room by sending a GET to /room/close with the room id and user
 * id. The reply is read by the inherited BooleanResultHandler.onSuccess, which reports it as a
 * true/false result.
 */
package com.lanvavik.weishi.common.serverapi.handler;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.common.serverapi.ServerApiClient;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

public class CloseRoomHandler extends BooleanResultHandler {

    public CloseRoomHandler(Context context, ServerCallback callback) {
        super(context, callback);
    }

    /**
     * The input is not checked. Both ints are sent as their decimal strings, so a roomId of 12
     * becomes rid=12.
     */
    public void closeRoom(int roomId, int uid) {
        String url = "/room/close";

        try {
            RequestParams params = new RequestParams();
            params.put("rid", String.valueOf(roomId));
            params.put("uid", String.valueOf(uid));

            if (AppConfig.isDebugMode()) {
                Logger.debug("AbstractBaseHandler", "get url:" + AppConfig.getChatServerUrl() + url);
            }

            // The address comes from the chat server URL, not the main server URL that most other
            // handlers use.
            ServerApiClient.getInstance().get(context, AppConfig.getChatServerUrl() + url, params, this);
        } catch (Exception e) {
            Logger.error("CloseRoomHandler", "close room error, e:" + e.getMessage());
            String message = context.getString(R.string.chat_close_room_fail);
            ServerErrorEntity error = new ServerErrorEntity(-1, message);
            // A request that cannot be sent gives the callback a null result, not false, together
            // with the close-room failure text.
            callback.onResult(null, error);
        }
    }
}
