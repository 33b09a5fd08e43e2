/*
 * Requests payment authorization for an order. payAuth posts the order info as a UTF-8 form to
 * /alipay/payauth with a token header. onSuccess returns the parsed PayAuthData data or an error.
 * Unlike the login handlers, there is no token check on the result: non-null data is enough.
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
import com.lanvavik.weishi.common.serverapi.entity.PayAuthData;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class PayAuthHandler extends AbstractBaseHandler {

    public PayAuthHandler(Context context, ServerCallback callback) {
        super(context, callback);
    }

    @Override
    public void onSuccess(int code, Header[] headers, String serverResponse) {
        super.onSuccess(code, headers, serverResponse);

        // Defaults to code -1 and the general failure text unless parsing reports something more
        // specific.
        int resultCode = -1;
        String resultMessage = context.getString(R.string.api_failed);
        PayAuthData réElement = null;

        try {
            // ApiException gives the server's code and message, and MessageException gives the
            // server-error text. Other exceptions keep the defaults.
            réElement = ApiHelper.parseData(serverResponse, PayAuthData.class);
        } catch (ApiException apie) {
            Logger.error("PayAuthHandler", apie.getErrorMessage());
            resultCode = apie.getErrorCode();
            resultMessage = apie.getErrorMessage();
        } catch (MessageException me) {
            Logger.error("PayAuthHandler", me.getMessage());
            resultMessage = context.getString(R.string.api_server_error);
        } catch (Exception e) {
            Logger.error("PayAuthHandler", e.getMessage());
        }

        // A parsed reply with null data is an error. Its own error message is not read here, so
        // the caller gets whatever the catches left.
        if (réElement != null && réElement.data != null) {
            this.callback.onResult(réElement.data, null);
        } else {
            this.callback.onResult(null, new ServerErrorEntity(resultCode, resultMessage));
        }
    }


    /**
     * 支付授权
     */
    public void payAuth(String orderinfo, String token) {

        // Both order info and token must be non-empty. Otherwise the callback gets code -1 with
        // the parameter error text, and no request is made.
        if (TextUtils.isEmpty(orderinfo) || TextUtils.isEmpty(token)) {
            this.callback.onResult(null, new ServerErrorEntity(-1, context.getString(R.string.api_params_error)));
            return;
        }

        try {
            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("orderinfo", orderinfo));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

            // This post carries both a token header and a form body.
            Header[] headers = new Header[]{ApiHelper.createTokenHeader(token)};

            if (AppConfig.isDebug()) {
                Logger.debug("AbstractBaseHandler", "post url:" + AppConfig.getBaseUrl() + "/alipay/payauth");
            }

            ServerApiClient.getInstance().post(context,
                    AppConfig.getBaseUrl() + "/alipay/payauth",
                    headers,
                    entity,
                    null,
                    this);

        } catch (UnsupportedEncodingException uee) {
            // Both catches give the same -1 pay-auth failure.
            Logger.error("PayAuthHandler", "pay auth error, e:" + uee.getMessage());
            this.callback.onResult(null, new ServerErrorEntity(-1, context.getString(R.string.api_pay_auth_fail)));
        } catch (Exception e) {
            Logger.error("PayAuthHandler", "pay auth error, e:" + e.getMessage());
            this.callback.onResult(null, new ServerErrorEntity(-1, context.getString(R.string.api_pay_auth_fail)));
        }

    }


}
