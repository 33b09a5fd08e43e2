/*
 * Fetches one user's profile from /profile/info and reports the UserProfileEntity or an error
 * through the ServerCallback. getUserProfile checks the token, then sends userId as a parameter
 * with the token as an auth header and this handler as the response listener. onSuccess parses the
 * body into UserProfileData and makes one onResult call, with the entity on success or a
 * ServerErrorEntity otherwise.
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
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.entity.UserProfileData;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import org.apache.http.Header;

/**
 * 获取用户个人信息
 */
public class GetUserProfileHandler extends AbstractBaseHandler {

	public GetUserProfileHandler(Context context, ServerCallback callback) {
		super(context, callback);
	}

	/**
	 * 获取个人信息
	 * 
	 * @param userId
	 * @param accessToken
	 */
	public void getUserProfile(int userId, String accessToken) {
		// Only the token is checked; any userId, including 0 or a negative value, is sent as
		// given.
		if (TextUtils.isEmpty(accessToken)) {
			callback.onResult(null, new ServerErrorEntity(-1, context.getString(R.string.api_params_error)));
			return;
		}

		try {
			Header[] headers = { ApiHelper.getAuthHeader(accessToken) };
			RequestParams params = new RequestParams();
			params.put("userId", userId);

			if (AppConfig.isDebug()) {
				Logger.debug("AbstractBaseHandler", "get url:" + AppConfig.getServerUrl() + "/profile/info");
			}

			ServerApiClient.getInstance().request(context, AppConfig.getServerUrl() + "/profile/info", headers, params, this);
		} catch (Exception e) {
			Logger.error("GetUserProfileHandler", "get user profile error, e:" + e.getMessage());
			// A failure while building or sending the request reports api_get_user_profile_fail
			// with code -1.
			callback.onResult(null, new ServerErrorEntity(-1, context.getString(R.string.api_get_user_profile_fail)));
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String response) {
		super.onSuccess(statusCode, headers, response);

		// These defaults describe an unclassified failure; an ApiException replaces both values,
		// and a MessageException replaces only the message.
		String message = context.getString(R.string.api_failed);
		int code = -1;
		UserProfileData data = null;

		try {
			data = ApiHelper.parse(response, UserProfileData.class);
		} catch (ApiException apiException) {
			Logger.error("GetUserProfileHandler", apiException.getErrorMessage());
			code = apiException.getErrorCode();
			message = apiException.getErrorMessage();
		} catch (MessageException jsonException) {
			Logger.error("GetUserProfileHandler", jsonException.getMessage());
			message = context.getString(R.string.api_server_error);
		} catch (Exception e) {
			Logger.error("GetUserProfileHandler", e.getMessage());
		}

		// Here parsing did not throw, so code is still -1, and a missing data object gives the
		// profile-fail message.
		if (data != null) {
			if (data.data == null) {
				callback.onResult(null, new ServerErrorEntity(code, context.getString(R.string.api_get_user_profile_fail)));
			} else {
				callback.onResult(data.data, null);
			}
		} else {
			// Parsing failed, so the code and message chosen by the catches are reported.
			callback.onResult(null, new ServerErrorEntity(code, message));
		}
	}

}
