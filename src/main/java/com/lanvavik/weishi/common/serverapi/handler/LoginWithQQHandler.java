/*
 * Logs in with a QQ access token. loginWithQQ posts the token and channel id to /qq_connect, plus
 * a school id when it is positive. onSuccess maps the reply to a UserInfoEntity or a
 * ServerErrorEntity. Success needs both a user entity and a non-null token. The error code is -1
 * unless parsing raised an ApiException.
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * QQ登录
 */
public class LoginWithQQHandler extends AbstractBaseHandler {

	/**
	 * Same Context as the inherited field; used for the channel id.
	 */
	private Context appContext;

	public LoginWithQQHandler(Context context, ServerCallback callback) {
		super(context, callback);
		appContext = context;
	}

	@Override
	public void onSuccess(int code, Header[] headers, String serverResponse) {
		super.onSuccess(code, headers, serverResponse);


		int resultCode = -1;
		String resultMessage = context.getString(R.string.api_login_fail);
		UserInfoData réElement = null;

		try {
			// Runs only when the base check passed. ApiException, MessageException and other
			// exceptions each leave a different code or message below.
			réElement = ApiHelper.parseData(serverResponse, UserInfoData.class);
		} catch (ApiException apie) {
			Logger.error("LoginWithQQHandler", apie.getErrorMessage());
			resultCode = apie.getErrorCode();
			resultMessage = apie.getErrorMessage();
		} catch (MessageException me) {
			Logger.error("LoginWithQQHandler", me.getMessage());
			resultMessage = context.getString(R.string.api_server_error);
		} catch (Exception e) {
			Logger.error("LoginWithQQHandler", e.getMessage());
		}

		if (réElement != null) {
			UserInfoEntity entity = réElement.data;
			// A non-empty server message replaces the default text but leaves the code as set
			// above.
			if (réElement.error != null && !TextUtils.isEmpty(réElement.error.msg)) {
				resultMessage = réElement.error.msg;
			}

			if (entity == null) {
				this.callback.onResult(null, new ServerErrorEntity(resultCode, resultMessage));
			} else {
				// An entity without a token is reported as an error, not as a partial login.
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
	 *
	 * @param accessToken QQ登录返回的accessToken
	 * @param schoolId 学校ID
	 */
	public void loginWithQQ(String accessToken, int schoolId) {

		// Only the access token is required; schoolId is not checked here.
		if (TextUtils.isEmpty(accessToken)) {
			this.callback.onResult(null, new ServerErrorEntity(-1, context.getString(R.string.api_params_error)));
			return;
		}

		try {
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("accessToken", accessToken));
			nameValuePairs.add(new BasicNameValuePair("channelId", AppConfig.getChannelId(appContext)));
			// A schoolId of 0 or below leaves channelSchoolId out of the form. For example, 12
			// sends "12" and 0 sends nothing.
			if (schoolId > 0) {
				nameValuePairs.add(new BasicNameValuePair("channelSchoolId", String.valueOf(schoolId)));
			}
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

			if (AppConfig.isDebug()) {
				Logger.debug("AbstractBaseHandler", "post url:" + AppConfig.getBaseUrl() + "/qq_connect");
			}

			ServerApiClient.getInstance().post(context,
					AppConfig.getBaseUrl() + "/qq_connect",
					entity,
					null,
					this);

		} catch (Exception e) {
			// Any exception while building or sending the request is reported with code -1 and the
			// QQ login failure text.
			Logger.error("LoginWithQQHandler", "login with qq error, e:" + e.getMessage());
			this.callback.onResult(null, new ServerErrorEntity(-1, context.getString(R.string.api_login_with_qq_fail)));
		}

	}

}
