/*
 * Resets a password. resetPassword posts mobile, new password and verification code as a UTF-8
 * form to /reset_password. The reply is handled by the inherited BooleanResultHandler logic. Bad
 * input and errors while starting the request reach the callback at once with code -1.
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

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class ResetPwdHandler extends BooleanResultHandler {

    public ResetPwdHandler(Context context, ServerCallback callback) {
        super(context, callback);
    }

    /**
     * 重置密码
     */
    public void resetPassword(String account, String pwd, Integer vcode) {

        // A null vcode is reported to the callback as a parameter error.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd) || vcode == null) {
            this.callback.onResult(null, new ServerErrorEntity(-1, context.getString(R.string.api_params_error)));
            return;
        }

        try {
            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("mobile", account));
            nameValuePairs.add(new BasicNameValuePair("password", pwd));
            // The code is sent as the decimal text of the Integer; for example, 4821 becomes
            // "4821".
            nameValuePairs.add(new BasicNameValuePair("vcode", String.valueOf(vcode)));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

            if (AppConfig.isDebug()) {
                Logger.debug("AbstractBaseHandler", "post url:" + AppConfig.getBaseUrl() + "/reset_password");
            }

            // This object receives the reply through its inherited methods.
            ServerApiClient.getInstance().post(context,
                    AppConfig.getBaseUrl() + "/reset_password",
                    entity,
                    null,
                    this);

        } catch (UnsupportedEncodingException uee) {
            // Both catches produce the same -1 reset failure.
            Logger.error("ResetPwdHandler", "reset passwd error, e:" + uee.getMessage());
            this.callback.onResult(null, new ServerErrorEntity(-1, context.getString(R.string.api_reset_pwd_fail)));
        } catch (Exception e) {
            Logger.error("ResetPwdHandler", "reset passwd error, e:" + e.getMessage());
            this.callback.onResult(null, new ServerErrorEntity(-1, context.getString(R.string.api_reset_pwd_fail)));
        }

    }


}
