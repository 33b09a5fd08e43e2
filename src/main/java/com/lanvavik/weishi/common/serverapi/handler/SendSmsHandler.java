/*
 * Asks the main server to send a text message to a mobile number by posting the number and a type
 * to /sms/send. Unlike the token-based handlers, it sends no auth header. The reply is read by the
 * inherited BooleanResultHandler.onSuccess and reported as a true/false result.
 */
package com.lanvavik.weishi.common.serverapi.handler;

import android.content.Context;
import android.text.TextUtils;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.common.serverapi.ServerApiClient;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class SendSmsHandler extends BooleanResultHandler {

    public SendSmsHandler(Context context, ServerCallback callback) {
        super(context, callback);
    }

    /**
     * Both arguments are form fields. The type is passed through as given and is not checked here.
     */
    public void sendSms(String mobile, String type) {
        String url = "/sms/send";

        // An empty mobile number or type ends the call with a null result and a -1 parameter
        // error. No request is sent.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(type)) {
            String message = context.getString(R.string.api_params_error);
            ServerErrorEntity error = new ServerErrorEntity(-1, message);
            callback.onResult(null, error);
            return;
        }

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("mobile", mobile));
            params.add(new BasicNameValuePair("type", type));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");

            if (AppConfig.isDebugMode()) {
                Logger.debug("AbstractBaseHandler", "post url:" + AppConfig.getServerUrl() + url);
            }

            // Uses the post overload without a headers argument, so the request carries only the
            // form body.
            ServerApiClient.getInstance().post(context, AppConfig.getServerUrl() + url, entity, null, this);
        } catch (UnsupportedEncodingException e) {
            Logger.error("SendSmsHandler", "send sms error, e:" + e.getMessage());
            String message = context.getString(R.string.api_send_sms_fail);
            ServerErrorEntity error = new ServerErrorEntity(-1, message);
            callback.onResult(null, error);
        } catch (Exception e) {
            // Any other failure is reported the same way: a null result, code -1 and the SMS
            // failure text.
            Logger.error("SendSmsHandler", "send sms error, e:" + e.getMessage());
            String message = context.getString(R.string.api_send_sms_fail);
            ServerErrorEntity error = new ServerErrorEntity(-1, message);
            callback.onResult(null, error);
        }
    }
}
