/*
 * Fetches the user's account balance with an authenticated GET to /balance. getAccountBalance
 * checks the token and starts the request with this object as the reply handler. onSuccess then
 * parses the body into BalanceData and calls the callback once, with either the inner data or a
 * ServerErrorEntity.
 */
package com.lanvavik.weishi.common.serverapi.handler;

import android.content.Context;
import android.text.TextUtils;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.common.exception.ApiException;
import com.lanvavik.weishi.common.exception.MessageException;
import com.lanvavik.weishi.common.serverapi.ApiHelper;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.ServerApiClient;
import com.lanvavik.weishi.common.serverapi.entity.BalanceData;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import org.apache.http.Header;

/**
 * 查看我的账户余额接口
 */
public class GetAccountBalanceHandler extends AbstractBaseHandler {

    /**
     * 构造方法
     */
    public GetAccountBalanceHandler(Context context, ServerCallback callback) {
        super(context, callback);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        // The base handling runs before the body is parsed.
        super.onSuccess(statusCode, headers, response);

        // parse the entity results
        int errorCode = -1;
        // These are the defaults kept when parsing fails for any other reason: code -1 with the
        // generic failure text.
        String errorMessage = context.getString(R.string.api_failed);
        BalanceData data = null;
        try {
            data = (BalanceData) ApiHelper.parseResponse(response, BalanceData.class);
        } catch (ApiException e) {
            // An ApiException carries the server's own code and message, and they replace both
            // defaults.
            Logger.error(GetAccountBalanceHandler.class.getSimpleName(), e.getErrorMessage());
            errorCode = e.getErrorCode();
            errorMessage = e.getErrorMessage();
        } catch (MessageException e) {
            Logger.error(GetAccountBalanceHandler.class.getSimpleName(), e.getMessage());
            // A MessageException keeps code -1 but switches to the server-error text.
            errorMessage = context.getString(R.string.api_server_error);
        } catch (Exception e) {
            // Any other exception keeps both defaults.
            Logger.error(GetAccountBalanceHandler.class.getSimpleName(), e.getMessage());
        }

        // A missing inner data object counts as an error here rather than being replaced with an
        // empty value. If parsing succeeded but data was absent, the error carries -1 and the
        // generic failure text.
        if (data != null && data.data != null) {
            callback.onResult(data.data, null);
            return;
        }

        callback.onResult(null, new ServerErrorEntity(errorCode, errorMessage));
    }

    /**
     * 获取我的账户余额
     */
    public void getAccountBalance(String token) {
        // A null or empty token fails at once with code -1, and no request is sent.
        if (TextUtils.isEmpty(token)) {
            callback.onResult(null, new ServerErrorEntity(-1, context
                    .getString(R.string.api_params_error)));
            return;
        }

        try {
            Header[] headers = new Header[]{ApiHelper.createAuthHeader(token)};

            String url = AppConfig.getServerUrl() + "/balance";

            if (AppConfig.isDebug()) {
                Logger.debug(AbstractBaseHandler.class.getSimpleName(),
                        "get url:" + url);
            }

            // The null argument means the request has no query parameters.
            ServerApiClient.getInstance().get(context, url, headers, null, this);
        } catch (Exception e) {
            Logger.error(GetAccountBalanceHandler.class.getSimpleName(), "get account balance error, e:" + e.getMessage());
            callback.onResult(null, new ServerErrorEntity(-1, context
                    .getString(R.string.api_get_balance_fail)));
        }
    }

}
