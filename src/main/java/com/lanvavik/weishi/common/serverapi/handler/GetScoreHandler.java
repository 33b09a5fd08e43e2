/*
 * Posts a share event of a given type to /score/share for the signed-in user and hands the parsed
 * ScoreData payload to the ServerCallback. requestScoreShare requires both a token and a type. It
 * sends the type as a UTF-8 form field with an auth header and passes this handler to the client.
 * onSuccess parses the reply. Each path ends in one callback.onResult call, with the score data
 * and a null error, or with null and a ServerErrorEntity.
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
import com.lanvavik.weishi.common.serverapi.entity.ScoreData;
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

public class GetScoreHandler extends AbstractBaseHandler {

	public GetScoreHandler(Context context, ServerCallback callback) {
		super(context, callback);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String response) {
		super.onSuccess(statusCode, headers, response);

		ScoreData data = null;
		String errMsg = context.getString(R.string.api_failed);
		// The defaults are code -1 and the generic failure text. An ApiException supplies the
		// server's own code and message, and a MessageException replaces only the text with the
		// server-error message.
		int errCode = -1;

		try {
			data = (ScoreData) ApiHelper.parseResponse(response,
					ScoreData.class);
		} catch (ApiException e) {
			Logger.error("GetScoreHandler", e.getErrorMessage());
			errCode = e.getErrorCode();
			errMsg = e.getErrorMessage();
		} catch (MessageException e) {
			Logger.error("GetScoreHandler", e.getMessage());
			errMsg = context.getString(R.string.api_server_error);
		} catch (Exception e) {
			Logger.error("GetScoreHandler", e.getMessage());
		}

		// A reply missing its data part is reported as an error rather than passed on as null.
		if (data == null || data.data == null) {

			callback.onResult(null, new ServerErrorEntity(errCode, errMsg));
		} else {
			callback.onResult(data.data, null);
		}
	}

	public void requestScoreShare(String token, String type) {

		// An empty type or token stops the call before any request, with code -1 and the
		// parameter-error text.
		if (TextUtils.isEmpty(type) || TextUtils.isEmpty(token)) {
			callback.onResult(null, new ServerErrorEntity(
					-1, context
							.getString(R.string.api_params_error)));
			return;
		}

		try {
			// 拼装参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", type));
			// The type is encoded as a UTF-8 form body, and the single header carries auth made
			// from the token.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);

			Header[] headers = new Header[1];
			headers[0] = ApiHelper.createAuthHeader(token);
			if (AppConfig.isDebug()) {
				Logger.debug("AbstractBaseHandler", "post url:"
						+ AppConfig.getBaseUrl()
						+ "/score/share");
			}
			ServerApiClient.getInstance().post(context,
					AppConfig.getBaseUrl() + "/score/share",
					headers, entity, null, this);
		} catch (Exception e) {
			Logger.error("GetScoreHandler",
					"get score error, e:" + e.getMessage());
			// Any exception while building or sending the request is reported with code -1 and the
			// score failure text.
			callback.onResult(null, new ServerErrorEntity(
					-1,
					context.getString(R.string.api_get_score_fail)));
		}
	}

}
