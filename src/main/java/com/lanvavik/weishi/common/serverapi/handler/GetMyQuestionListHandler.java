/*
 * Fetches one page of the signed-in user's questions from /question/mylist and hands the question
 * array to the ServerCallback. requestMyQuestionList checks its arguments and sends a GET with
 * pageCount and pageIndex as query parameters and an auth header built from the token. It passes
 * this handler to the client, and onSuccess parses the reply into QuestionListData. Each path ends
 * in one callback.onResult call: either the questions with a null error, or null with a
 * ServerErrorEntity.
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
import com.lanvavik.weishi.common.serverapi.entity.QuestionDetailEntity;
import com.lanvavik.weishi.common.serverapi.entity.QuestionListData;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import org.apache.http.Header;

public class GetMyQuestionListHandler extends AbstractBaseHandler {

	public GetMyQuestionListHandler(Context context, ServerCallback callback) {
		super(context, callback);
	}

	public void requestMyQuestionList(int pageCount, int pageIndex,
			String token) {

		// Zero is accepted for both page numbers and only negatives are refused. pageCount 10 with
		// pageIndex 0 is sent, while pageIndex -1 is answered at once with code -1 and no request
		// goes out.
		if (pageCount < 0 || pageIndex < 0 || TextUtils.isEmpty(token)) {
			callback.onResult(null, new ServerErrorEntity(
					-1, context
							.getString(R.string.api_params_error)));
			return;
		}

		try {
			// 拼装参数
			RequestParams params = new RequestParams();
			params.put("pageCount", Integer.valueOf(pageCount));
			params.put("pageIndex", Integer.valueOf(pageIndex));

			// The single header holds the auth value made from the token and is sent along with
			// the query parameters.
			Header[] headers = new Header[1];
			headers[0] = ApiHelper.createAuthHeader(token);
			if (AppConfig.isDebug()) {
				Logger.debug("AbstractBaseHandler", "get url:"
						+ AppConfig.getBaseUrl()
						+ "/question/mylist");
			}
			ServerApiClient.getInstance().get(context,
					AppConfig.getBaseUrl()
							+ "/question/mylist",
					headers, params, this);
		} catch (Exception e) {
			Logger.error("GetMyQuestionListHandler",
					"get my question list error, e:" + e.getMessage());
			// Any failure while building or sending the request is reported through the callback
			// rather than thrown.
			callback.onResult(null, new ServerErrorEntity(
					-1, context
							.getString(R.string.api_get_my_question_list_fail)));
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String response) {
		super.onSuccess(statusCode, headers, response);

		QuestionListData data = null;
		String errMsg = context.getString(R.string.api_failed);
		// These are the defaults for the error report. A reply that parses to null without an
		// exception gives code -1 and the generic failure text. An ApiException replaces both, and
		// a MessageException replaces only the text.
		int errCode = -1;

		try {
			data = (QuestionListData) ApiHelper.parseResponse(response,
					QuestionListData.class);
		} catch (ApiException e) {
			Logger.error("GetMyQuestionListHandler", e.getErrorMessage());
			errCode = e.getErrorCode();
			errMsg = e.getErrorMessage();
		} catch (MessageException e) {
			Logger.error("GetMyQuestionListHandler", e.getMessage());
			errMsg = context.getString(R.string.api_server_error);
		} catch (Exception e) {
			Logger.error("GetMyQuestionListHandler", e.getMessage());
		}

		if (data == null) {

			callback.onResult(null, new ServerErrorEntity(errCode, errMsg));
		} else {

			// An empty page is not an error. Missing nested objects are filled in, so the callback
			// gets a zero-length array instead of null, and totalCount is set to 0.
			if (data.data == null) {
				data.data = new QuestionListData.Questions();
			}
			if (data.data.data == null) {
				data.data.data = new QuestionDetailEntity[0];
				data.data.totalCount = 0;
			}
			// Only the question array is passed on; totalCount stays on the parsed object.
			callback.onResult(data.data.data, null);
		}
	}

}
