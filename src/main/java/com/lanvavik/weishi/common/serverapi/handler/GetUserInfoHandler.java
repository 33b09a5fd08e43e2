/*
 * Requests the /me endpoint with a bearer token and reports a UserInfoEntity or an error through
 * the ServerCallback. getUserInfo checks the token and attaches it as an auth header. It sends the
 * request without parameters, with this handler registered for the response. onSuccess parses the
 * body into UserInfoData and counts it as a success only when it holds an entity whose token is
 * not null.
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
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import org.apache.http.Header;

/**
 * 获取用户信息请求接口
 */
public class GetUserInfoHandler extends AbstractBaseHandler {

	public GetUserInfoHandler(Context context, ServerCallback callback) {
		super(context, callback);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String response) {
		super.onSuccess(statusCode, headers, response);

		// These defaults describe an unclassified failure; only an ApiException replaces the code.
		String message = context.getString(R.string.api_failed);
		int code = -1;
		UserInfoData data = null;

		try {
			data = ApiHelper.parse(response, UserInfoData.class);
		} catch (ApiException apiException) {
			Logger.error("GetUserInfoHandler", apiException.getErrorMessage());
			code = apiException.getErrorCode();
			// The server's own code and message from an ApiException are forwarded unchanged.
			message = apiException.getErrorMessage();
		} catch (MessageException jsonException) {
			Logger.error("GetUserInfoHandler", jsonException.getMessage());
			// A MessageException keeps code -1 but uses the server-error message.
			message = context.getString(R.string.api_server_error);
		} catch (Exception e) {
			Logger.error("GetUserInfoHandler", e.getMessage());
		}

		// A parsed response can still be unusable: a missing data object and a null token both
		// report api_get_userinfo_fail, and code is still -1 there because no exception was
		// thrown.
		if (data != null) {
			if (data.data == null) {
				callback.onResult(null, new ServerErrorEntity(code, context.getString(R.string.api_get_userinfo_fail)));
			} else if (data.data.token == null) {
				callback.onResult(null, new ServerErrorEntity(code, context.getString(R.string.api_get_userinfo_fail)));
			} else {
				callback.onResult(data.data, null);
			}
		} else {
			// Parsing threw or returned null, so the code and message chosen by the catches are
			// reported.
			callback.onResult(null, new ServerErrorEntity(code, message));
		}
	}

	/**
	 * 获取用户信息
	 * 
	 * @param accessToken
	 */
	public void getUserInfo(String accessToken) {
		// An empty or null token ends the call at once with code -1 and the params-error message.
		if (TextUtils.isEmpty(accessToken)) {
			callback.onResult(null, new ServerErrorEntity(-1, context.getString(R.string.api_params_error)));
			return;
		}

		try {
			Header[] headers = { ApiHelper.getAuthHeader(accessToken) };

			if (AppConfig.isDebug()) {
				Logger.debug("AbstractBaseHandler", "get url:" + AppConfig.getServerUrl() + "/me");
			}

			// Parameters are null because the token in the header is the only input.
			ServerApiClient.getInstance().request(context, AppConfig.getServerUrl() + "/me", headers, null, this);
		} catch (Exception e) {
			// Request setup failures report api_get_userinfo_fail rather than the generic
			// api_failed used by the teacher list handler.
			Logger.error("GetUserInfoHandler", "get user info error, e:" + e.getMessage());
			callback.onResult(null, new ServerErrorEntity(-1, context.getString(R.string.api_get_userinfo_fail)));
		}
	}
}
