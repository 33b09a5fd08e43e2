/*
 * Binds a QQ account to the signed-in user by posting the QQ access token to /qq_bind on the main
 * server, with the user token in an auth header. Missing input is turned down locally through the
 * callback, and no request is made. The reply is read by the inherited
 * BooleanResultHandler.onSuccess, which turns it into a true/false result.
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

public class BindQqHandler extends BooleanResultHandler {

    public BindQqHandler(Context context, ServerCallback callback) {
        super(context, callback);
    }

    public void bindQq(String accessToken, String token) {
        String url = "/qq_bind";

        // Each value feeds a different part of the request: the access token goes in the form body
        // and the token goes in the header. If either one is null or empty, the callback gets a
        // null result and a -1 parameter error.
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(token)) {
            String message = context.getString(R.string.api_params_error);
            ServerErrorEntity error = new ServerErrorEntity(-1, message);
            callback.onResult(null, error);
            return;
        }

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("accessToken", accessToken));
            // Form-encodes the body as UTF-8. Building the entity can throw, so it stays inside
            // the try.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");

            Header[] headers = new Header[1];
            headers[0] = ApiHelper.createAuthHeader(token);

            if (AppConfig.isDebugMode()) {
                Logger.debug("AbstractBaseHandler", "post url:" + AppConfig.getServerUrl() + url);
            }

            // Passes this handler as the response receiver, so the server reply is parsed by the
            // inherited onSuccess.
            ServerApiClient.getInstance().post(context, AppConfig.getServerUrl() + url, headers, entity, null, this);
        } catch (Exception e) {
            // Any failure while building or sending the request is reported as a null result with
            // code -1 and the bind-failure text.
            Logger.error("BindQQHandler", "bind qq error, e:" + e.getMessage());
            String message = context.getString(R.string.api_bind_qq_fail);
            ServerErrorEntity error = new ServerErrorEntity(-1, message);
            callback.onResult(null, error);
        }
    }
}
