/*
 * Fetches a QQ user profile over HTTP and hands the reply to a ServerCallback. The object is its
 * own response handler: requestUserInfo passes this to ServerApiClient, and the reply arrives in
 * onSuccess or onFailure. Success delivers the raw body with no error. A failed request, or an
 * exception while building or sending it, delivers null with error code -1 and the body or
 * exception message.
 */
package com.lanvavik.weishi.student.login;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.ServerApiClient;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;

import org.apache.http.Header;

public class QqUserInfoRequest extends TextHttpResponseHandler
{
	protected Context context;
	protected ServerCallback<String> callback;

	public QqUserInfoRequest(Context context, ServerCallback<String> callback)
	{
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString)
	{
		callback.onResult(responseString, null);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
	{
		callback.onResult(null, new ServerErrorEntity(-1, responseString));
	}

	public void requestUserInfo(String token, String appid, String openid)
	{
		try
		{
			RequestParams params = new RequestParams();
			params.put("access_token", token);
			params.put("oauth_consumer_key", appid);
			params.put("openid", openid);
			// format=json asks for a JSON body, which QqLogin's callback parses.
			params.put("format", "json");

			ServerApiClient.getInstance().sendRequest(context, "https://graph.qq.com/user/get_user_info", params, this);
		}
		catch (Exception e)
		{
			callback.onResult(null, new ServerErrorEntity(-1, e.getMessage()));
		}
	}
}
