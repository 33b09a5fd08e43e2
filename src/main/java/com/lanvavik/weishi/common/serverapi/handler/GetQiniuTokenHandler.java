/*
 * Requests an upload token for a storage bucket from /file/qiniu_uptoken and hands the parsed
 * QiniuTokenData payload to the ServerCallback. requestQiniuToken requires both a bucket name and
 * a user token. It posts the bucket name as a UTF-8 form field with an auth header and passes this
 * handler to the client. onSuccess parses the reply. Every outcome is delivered through
 * callback.onResult: the token data with a null error, or null with a ServerErrorEntity whose code
 * and text depend on which parse exception occurred.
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
import com.lanvavik.weishi.common.serverapi.entity.QiniuTokenData;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class GetQiniuTokenHandler extends AbstractBaseHandler {

	public GetQiniuTokenHandler(Context context, ServerCallback callback) {
		super(context, callback);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String response) {
		super.onSuccess(statusCode, headers, response);

		QiniuTokenData data = null;
		String errMsg = context.getString(R.string.api_failed);
		int errCode = -1;

		try {
			data = (QiniuTokenData) ApiHelper.parseResponse(response,
					QiniuTokenData.class);
		} catch (ApiException e) {
			Logger.error("GetQiniuTokenHandler", e.getErrorMessage());
			errCode = e.getErrorCode();
			errMsg = e.getErrorMessage();
		} catch (MessageException e) {
			Logger.error("GetQiniuTokenHandler", e.getMessage());
			errMsg = context.getString(R.string.api_server_error);
		} catch (Exception e) {
			Logger.error("GetQiniuTokenHandler", e.getMessage());
		}

		// A successful parse without a data part is still a failure, reported with the default
		// code -1 and the generic failure text.
		if (data == null || data.data == null) {

			callback.onResult(null, new ServerErrorEntity(errCode, errMsg));
		} else {
			callback.onResult(data.data, null);
		}
	}

	public void requestQiniuToken(String bucketName, String token) {

		// Both values are required. An empty bucket name or an empty token is rejected with code
		// -1 before any request is built.
		if (TextUtils.isEmpty(bucketName) || TextUtils.isEmpty(token)) {
			callback.onResult(null, new ServerErrorEntity(
					-1, context
							.getString(R.string.api_params_error)));
			return;
		}

		try {
			// 拼装参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The single bucket name is sent under the field bucketNames.
			params.add(new BasicNameValuePair("bucketNames", bucketName));

			// The UTF-8 form entity becomes the POST body, and the header array carries only the
			// auth header made from the user token.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			Header[] headers = new Header[1];
			headers[0] = ApiHelper.createAuthHeader(token);
			if (AppConfig.isDebug()) {
				Logger.debug("AbstractBaseHandler", "post url:"
						+ AppConfig.getBaseUrl()
						+ "/file/qiniu_uptoken");
			}
			ServerApiClient.getInstance()
					.post(context,
							AppConfig.getBaseUrl()
									+ "/file/qiniu_uptoken",
							headers, entity, null, this);
		} catch (UnsupportedEncodingException e) {
			Logger.error("GetQiniuTokenHandler",
					"get signature error, e:" + e.getMessage());
			callback.onResult(null, new ServerErrorEntity(
					-1,
					context.getString(R.string.api_get_signature_fail)));
		} catch (Exception e) {
			Logger.error("GetQiniuTokenHandler",
					"get signature error, e:" + e.getMessage());
			callback.onResult(null, new ServerErrorEntity(
					-1,
					context.getString(R.string.api_get_signature_fail)));
		}
	}

}
