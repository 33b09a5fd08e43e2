/*
 * Asks the server to create a payment order for the signed-in user and hands the order data to the
 * ServerCallback. requestPayOrder posts a UTF-8 form body holding source=android to
 * /aibei/create_order, with an auth header built from the token, and passes this handler to the
 * client. onSuccess parses the reply into PayOrderData. The result always comes back through
 * callback.onResult: either the order data with a null error, or null with a ServerErrorEntity.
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
import com.lanvavik.weishi.common.serverapi.entity.PayOrderData;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class GetPayOrderHandler extends AbstractBaseHandler {

	public GetPayOrderHandler(Context context, ServerCallback callback) {
		super(context, callback);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String response) {
		super.onSuccess(statusCode, headers, response);

		PayOrderData data = null;
		String errMsg = context.getString(R.string.api_failed);
		// errCode starts at -1. Only an ApiException replaces it, along with the message, using
		// the server's values. A MessageException swaps in the server-error text, and any other
		// exception keeps the generic failure text.
		int errCode = -1;

		try {
			data = (PayOrderData) ApiHelper.parseResponse(response,
					PayOrderData.class);
		} catch (ApiException e) {
			Logger.error("GetPayOrderHandler", e.getErrorMessage());
			errCode = e.getErrorCode();
			errMsg = e.getErrorMessage();
		} catch (MessageException e) {
			Logger.error("GetPayOrderHandler", e.getMessage());
			errMsg = context.getString(R.string.api_server_error);
		} catch (Exception e) {
			Logger.error("GetPayOrderHandler", e.getMessage());
		}

		// A reply that parses but has no data part also counts as a failure and is reported with
		// code -1 and the generic text.
		if (data == null || data.data == null) {

			callback.onResult(null, new ServerErrorEntity(errCode, errMsg));
		} else {
			callback.onResult(data.data, null);
		}
	}

	public void requestPayOrder(String token) {

		// An empty token ends the call before any request, and the parameter error is reported
		// through the callback.
		if (TextUtils.isEmpty(token)) {
			callback.onResult(null, new ServerErrorEntity(
					-1, context
							.getString(R.string.api_params_error)));
			return;
		}

		try {
			// 拼装参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("source", "android"));
			// The form entity is built with UTF-8. If that encoding fails, the error falls into
			// the catch below like any other.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);

			Header[] headers = new Header[1];
			headers[0] = ApiHelper.createAuthHeader(token);
			if (AppConfig.isDebug()) {
				Logger.debug("AbstractBaseHandler", "get url:"
						+ AppConfig.getBaseUrl()
						+ "/aibei/create_order");
			}
			ServerApiClient.getInstance().post(context,
					AppConfig.getBaseUrl() + "/aibei/create_order",
					headers, entity, null, this);
		} catch (Exception e) {
			Logger.error("GetPayOrderHandler",
					"get pay order error, e:" + e.getMessage());
			// Send or build failures are reported with code -1 and the pay-order failure text, so
			// the caller always gets exactly one onResult.
			callback.onResult(null, new ServerErrorEntity(
					-1,
					context.getString(R.string.api_get_pay_order_fail)));
		}
	}

}
