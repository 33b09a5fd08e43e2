/*
 * Logs in with account and password. login validates the input and posts a UTF-8 form to the base
 * URL's /security_login path, with this object as the reply handler. onSuccess turns the reply
 * into a UserInfoEntity or a ServerErrorEntity. Parsing goes through ApiHelper.parseData after the
 * base class's error check. Failures before the request is sent are reported to the callback at
 * once with code -1.
 */
package com.lanvavik.weishi.common.serverapi.handler;

import android.content.Context;
import android.text.TextUtils;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.common.exception.ApiException;
import com.lanvavik.weishi.common.exception.MessageException;
import com.lanvavik.weishi.common.serverapi.ApiHelper;
import com.lanvavik.weishi.common.serverapi.ServerApiClient;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.entity.UserInfoData;
import com.lanvavik.weishi.common.serverapi.entity.UserInfoEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登录，返回UserInfoEntity
 */
public class LoginHandler extends AbstractBaseHandler {

    /**
     * Same Context as the inherited field; used to read the channel id.
     */
    private Context appContext;

    public LoginHandler(Context context, ServerCallback callback) {
        super(context, callback);
        appContext = context;
    }

    @Override
    public void onSuccess(int code, Header[] headers, String serverResponse) {
        super.onSuccess(code, headers, serverResponse);

        // Defaults for the error result are code -1 and the login failure text. The catches below
        // replace them depending on how parsing fails.
        int resultCode = -1;
        String resultMessage = context.getString(R.string.api_login_fail);
        UserInfoData réElement = null;

        try {
            réElement = ApiHelper.parseData(serverResponse, UserInfoData.class);
        } catch (ApiException apie) {
            Logger.error("LoginHandler", apie.getErrorMessage());
            // Only an ApiException supplies a server error code; the other failures keep -1.
            resultCode = apie.getErrorCode();
            resultMessage = apie.getErrorMessage();
        } catch (MessageException me) {
            Logger.error("LoginHandler", me.getMessage());
            // A MessageException swaps in the server-error text. Any other exception keeps the
            // login failure text.
            resultMessage = context.getString(R.string.api_server_error);
        } catch (Exception e) {
            Logger.error("LoginHandler", e.getMessage());
        }

        if (réElement != null) {
            UserInfoEntity entity = réElement.data;
            // A non-empty error message in the parsed reply replaces the default text. For
            // example, null data with error msg "bad password" gives ServerErrorEntity(-1, "bad
            // password").
            if (réElement.error != null && !TextUtils.isEmpty(réElement.error.msg)) {
                resultMessage = réElement.error.msg;
            }

            if (entity == null) {
                this.callback.onResult(null, new ServerErrorEntity(resultCode, resultMessage));
            } else {
                // A user entity without a token counts as a failed login.
                if (entity.token == null) {
                    this.callback.onResult(null, new ServerErrorEntity(resultCode, resultMessage));
                } else {
                    this.callback.onResult(réElement.data, null);
                }
            }

        } else {
            this.callback.onResult(null, new ServerErrorEntity(resultCode, resultMessage));
        }

    }


    /**
     * 登录
     */
    public void login(String account, String pwd) {

        // A null or empty account or password is rejected before any request, with code -1.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            this.callback.onResult(null, new ServerErrorEntity(-1, context.getString(R.string.api_params_error)));
            return;
        }

        try {
            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("username", account));
            nameValuePairs.add(new BasicNameValuePair("password", pwd));
            // The channel id comes from AppConfig, using the stored context.
            nameValuePairs.add(new BasicNameValuePair("channelId", AppConfig.getChannelId(appContext)));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

            if (AppConfig.isDebug()) {
                Logger.debug("AbstractBaseHandler", "post url:" + AppConfig.getBaseUrl() + "/security_login");
            }

            // The response is handled by this object's onSuccess and onFailure methods.
            ServerApiClient.getInstance().post(context,
                    AppConfig.getBaseUrl() + "/security_login",
                    entity,
                    null,
                    this);

        } catch (UnsupportedEncodingException uee) {
            // Both catches report the same -1 login failure, so a failure to build the form or
            // start the post still reaches the callback.
            Logger.error("LoginHandler", "login error, e:" + uee.getMessage());
            this.callback.onResult(null, new ServerErrorEntity(-1, context.getString(R.string.api_login_fail)));
        } catch (Exception e) {
            Logger.error("LoginHandler", "login error, e:" + e.getMessage());
            this.callback.onResult(null, new ServerErrorEntity(-1, context.getString(R.string.api_login_fail)));
        }

    }

}
