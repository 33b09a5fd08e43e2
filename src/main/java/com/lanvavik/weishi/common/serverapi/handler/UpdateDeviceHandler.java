/*
 * Reports the app version and device details to /device/collect on the main server, with the user
 * token in an auth header. The client name is fixed to Android. The reply is read by the inherited
 * BooleanResultHandler.onSuccess and reported as a true/false result.
 */
package com.lanvavik.weishi.common.serverapi.handler;

import android.content.Context;
import android.text.TextUtils;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.common.serverapi.ApiHelper;
import com.lanvavik.weishi.common.serverapi.ServerApiClient;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class UpdateDeviceHandler extends BooleanResultHandler {

    public UpdateDeviceHandler(Context context, ServerCallback callback) {
        super(context, callback);
    }

    public void updateDevice(String version, String deviceId, String deviceVersion, String deviceBrand, String token) {
        String url = "/device/collect";

        // Only the version and token are checked. The device id, device version and brand are sent
        // even when empty.
        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(token)) {
            String message = context.getString(R.string.api_params_error);
            ServerErrorEntity error = new ServerErrorEntity(-1, message);
            callback.onResult(null, error);
            return;
        }

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The client value is a constant, so every request from this handler reports Android.
            params.add(new BasicNameValuePair("client", "Android"));
            params.add(new BasicNameValuePair("version", version));
            // Unlike other handlers here, these fields are added without an emptiness check. The
            // body always has five fields, in this order.
            params.add(new BasicNameValuePair("deviceId", deviceId));
            params.add(new BasicNameValuePair("deviceVersion", deviceVersion));
            params.add(new BasicNameValuePair("deviceBrand", deviceBrand));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");

            Header[] headers = new Header[1];
            // The token goes in the header built by ApiHelper, not in the form body.
            headers[0] = ApiHelper.createAuthHeader(token);

            if (AppConfig.isDebugMode()) {
                Logger.debug("AbstractBaseHandler", "post url:" + AppConfig.getServerUrl() + url);
            }

            // Passes this handler as the receiver, so the server reply reaches the inherited
            // onSuccess.
            ServerApiClient.getInstance().post(context, AppConfig.getServerUrl() + url, headers, entity, null, this);
        } catch (Exception e) {
            // A failure while building or sending the request gives the callback a null result and
            // code -1, along with the message loaded below.
            Logger.error("UpdateDeviceHandler", "update device error, e:" + e.getMessage());
            String message = context.getString(R.string.api_edit_user_profile_fail);
            ServerErrorEntity error = new ServerErrorEntity(-1, message);
            callback.onResult(null, error);
        }
    }
}
