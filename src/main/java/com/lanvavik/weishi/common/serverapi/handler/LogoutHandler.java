/*
 * Logs a user out by posting to /logout with no form body. The request carries a header that
 * ApiHelper.createTokenHeader builds from the uid. Reply handling is inherited from
 * BooleanResultHandler.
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

import org.apache.http.Header;

public class LogoutHandler extends BooleanResultHandler {

    public LogoutHandler(Context context, ServerCallback callback) {
        super(context, callback);
    }

    /**
     * 注销
     */
    public void logout(String uid) {

        // A null or empty uid is reported as a parameter error with code -1, and no request is
        // made.
        if (TextUtils.isEmpty(uid)) {
            this.callback.onResult(null, new ServerErrorEntity(-1, context.getString(R.string.api_params_error)));
            return;
        }

        try {
            // The uid is what goes into the token header.
            Header[] headers = new Header[]{ApiHelper.createTokenHeader(uid)};

            if (AppConfig.isDebug()) {
                Logger.debug("AbstractBaseHandler", "post url:" + AppConfig.getBaseUrl() + "/logout");
            }

            ServerApiClient.getInstance().post(context,
                    AppConfig.getBaseUrl() + "/logout",
                    headers,
                    null,
                    null,
                    this);

        } catch (Exception e) {
            // Exceptions while building the header or starting the post become a -1 logout
            // failure.
            Logger.error("LogoutHandler", "logout error, e:" + e.getMessage());
            this.callback.onResult(null, new ServerErrorEntity(-1, context.getString(R.string.api_logout_fail)));
        }

    }


}
