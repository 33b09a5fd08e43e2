/*
 * Fetches a named resource from /data/resource and hands the parsed ResourceData payload to the
 * ServerCallback. requestResource sends a GET whose query always holds the name and the app's
 * channel id, plus a time value when one is given. It passes this handler to the client, and
 * onSuccess parses the reply. Every outcome reaches the caller through callback.onResult, either
 * with the data or with a ServerErrorEntity.
 */
package com.lanvavik.weishi.common.serverapi.handler;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.common.exception.ApiException;
import com.lanvavik.weishi.common.exception.MessageException;
import com.lanvavik.weishi.common.serverapi.ApiHelper;
import com.lanvavik.weishi.common.serverapi.ServerApiClient;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ResourceData;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import org.apache.http.Header;

public class GetResourceHandler extends AbstractBaseHandler {
	/**
	 * Holds the same Context passed to the super constructor and is read only to look up the
	 * channel id.
	 */
	private Context appContext ;

	public GetResourceHandler(Context context, ServerCallback callback) {
		super(context, callback);
		this.appContext = context ;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String response) {
		super.onSuccess(statusCode, headers, response);

		ResourceData data = null;
		String errMsg = context.getString(R.string.api_failed);
		int errCode = -1;

		try {
			data = (ResourceData) ApiHelper.parseResponse(response,
					ResourceData.class);
		} catch (ApiException e) {
			Logger.error("GetResourceHandler", e.getErrorMessage());
			errCode = e.getErrorCode();
			errMsg = e.getErrorMessage();
		} catch (MessageException e) {
			Logger.error("GetResourceHandler", e.getMessage());
			errMsg = context.getString(R.string.api_server_error);
		} catch (Exception e) {
			Logger.error("GetResourceHandler", e.getMessage());
		}

		// A missing data part is reported as a failure with code -1 and the generic text unless a
		// parse exception set other values.
		if (data == null || data.data == null) {

			callback.onResult(null, new ServerErrorEntity(errCode, errMsg));
		} else {
			callback.onResult(data.data, null);
		}
	}

	public void requestResource(String name, long lastUpdateTime) {

		// Only the name is checked. lastUpdateTime may be any value.
		if (TextUtils.isEmpty(name)) {
			callback.onResult(null, new ServerErrorEntity(
					-1, context
							.getString(R.string.api_params_error)));
			return;
		}

		try {
			// 拼装参数
			RequestParams params = new RequestParams();
			params.put("name", name);
			// The time filter is added only for positive values. For example, 0 or -5 sends no
			// time parameter, while 1500 sends time=1500.
			if (lastUpdateTime > 0) {
				params.put("time", Long.valueOf(lastUpdateTime));
			}

			// The channel id from AppConfig is sent with every resource request.
			params.put("channelId", AppConfig.getChannelId(appContext));

			if (AppConfig.isDebug()) {
				Logger.debug("AbstractBaseHandler", "get url:"
						+ AppConfig.getBaseUrl()
						+ "/data/resource");
			}
			ServerApiClient.getInstance().get(context,
					AppConfig.getBaseUrl()
							+ "/data/resource", params,
					this);
		} catch (Exception e) {
			Logger.error("GetResourceHandler",
					"get resource error, e:" + e.getMessage());
			// Any exception while building or sending the request is turned into a callback error
			// with code -1.
			callback.onResult(null, new ServerErrorEntity(
					-1,
					context.getString(R.string.api_get_resource_fail)));
		}
	}

}
