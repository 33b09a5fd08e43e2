/*
 * Asks the chat server to create a room through a GET to /room/create with the room id, qurl and
 * sid. createRoom sends the request with this handler as the receiver. onSuccess parses the reply
 * into RoomData and hands the callback either the room data or an error built from whichever
 * failure happened.
 */
package com.lanvavik.weishi.common.serverapi.handler;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.common.exception.ApiException;
import com.lanvavik.weishi.common.exception.MessageException;
import com.lanvavik.weishi.common.serverapi.ApiHelper;
import com.lanvavik.weishi.common.serverapi.ServerApiClient;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.RoomData;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import org.apache.http.Header;

public class CreateRoomHandler extends AbstractBaseHandler {

    public CreateRoomHandler(Context context, ServerCallback callback) {
        super(context, callback);
    }

    /**
     * No argument is checked. rid is sent as its decimal string, and qurl and sid are passed
     * through as given.
     */
    public void createRoom(int rid, String qurl, String sid) {
        String url = "/room/create";

        try {
            RequestParams params = new RequestParams();
            params.put("rid", String.valueOf(rid));
            params.put("qurl", qurl);
            params.put("sid", sid);

            if (AppConfig.isDebugMode()) {
                Logger.debug("AbstractBaseHandler", "get url:" + AppConfig.getChatServerUrl() + url);
            }

            // Sent to the chat server URL, not the main server URL.
            ServerApiClient.getInstance().get(context, AppConfig.getChatServerUrl() + url, params, this);
        } catch (Exception e) {
            Logger.error("CreateRoomHandler", "create room error, e:" + e.getMessage());
            String message = context.getString(R.string.chat_create_room_fail);
            ServerErrorEntity error = new ServerErrorEntity(-1, message);
            callback.onResult(null, error);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        super.onSuccess(statusCode, headers, response);

        // These defaults are what the callback gets when parsing fails for a reason other than an
        // ApiException or MessageException. The code is -1 and the message is the generic failure
        // text.
        int errorCode = -1;
        String message = context.getString(R.string.api_failed);
        RoomData result = null;

        try {
            // Parses the reply envelope into RoomData. Only its data field is handed on to the
            // callback.
            result = ApiHelper.parseData(response, RoomData.class);
        }
        catch (ApiException ae) {
            Logger.error("CreateRoomHandler", ae.getErrorMessage());
            errorCode = ae.getErrorCode();
            message = ae.getErrorMessage();
        }
        catch (MessageException me) {
            Logger.error("CreateRoomHandler", me.getMessage());
            message = context.getString(R.string.api_server_error);
        }
        catch (Exception e) {
            Logger.error("CreateRoomHandler", e.getMessage());
        }

        // A reply that parses but has no data is still treated as a failure.
        if (result != null && result.data != null) {
            callback.onResult(result.data, null);
        }
        else {
            // The error carries the server code and message only after an ApiException. Otherwise
            // it carries -1 and a local message.
            callback.onResult(null, new ServerErrorEntity(errorCode, message));
        }
    }
}
