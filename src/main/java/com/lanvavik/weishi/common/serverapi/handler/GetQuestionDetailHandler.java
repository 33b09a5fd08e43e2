/*
 * Loads the details of one question from /question/detail by its id and hands the parsed payload
 * to the ServerCallback. requestQuestionDetail sends the id as a GET query parameter with no auth
 * header and passes this handler to the client. onSuccess parses the reply into
 * QuestionDetailData. Each path ends in one callback.onResult call, with either the detail data or
 * a ServerErrorEntity.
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
import com.lanvavik.weishi.common.serverapi.entity.QuestionDetailData;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import org.apache.http.Header;

public class GetQuestionDetailHandler extends AbstractBaseHandler {

	public GetQuestionDetailHandler(Context context, ServerCallback callback) {
		super(context, callback);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String response) {
		super.onSuccess(statusCode, headers, response);

		QuestionDetailData data = null;
		String errMsg = context.getString(R.string.api_failed);
		int errCode = -1;

		try {
			data = (QuestionDetailData) ApiHelper.parseResponse(response,
					QuestionDetailData.class);
		} catch (ApiException e) {
			Logger.error("GetQuestionDetailHandler", e.getErrorMessage());
			errCode = e.getErrorCode();
			errMsg = e.getErrorMessage();
		} catch (MessageException e) {
			Logger.error("GetQuestionDetailHandler", e.getMessage());
			errMsg = context.getString(R.string.api_server_error);
		} catch (Exception e) {
			Logger.error("GetQuestionDetailHandler", e.getMessage());
		}

		// A reply without a data part counts as an error, using code -1 and the generic text
		// unless an exception above set other values.
		if (data == null || data.data == null) {

			callback.onResult(null, new ServerErrorEntity(errCode, errMsg));
		} else {
			callback.onResult(data.data, null);
		}
	}

	public void requestQuestionDetail(String id) {

		// A null or empty id is refused with code -1 before any request is made.
		if (TextUtils.isEmpty(id)) {
			callback.onResult(null, new ServerErrorEntity(
					-1, context
							.getString(R.string.api_params_error)));
			return;
		}

		try {
			// 拼装参数
			RequestParams params = new RequestParams();
			// The id goes out unchanged as a query parameter; this request carries no token or
			// auth header.
			params.put("id", id);

			if (AppConfig.isDebug()) {
				Logger.debug("AbstractBaseHandler", "get url:"
						+ AppConfig.getBaseUrl()
						+ "/question/detail");
			}
			ServerApiClient.getInstance().get(context,
					AppConfig.getBaseUrl()
							+ "/question/detail",
					params, this);
		} catch (Exception e) {
			// Failures while building or sending the request are reported with code -1 and the
			// question-detail failure text.
			Logger.error("GetQuestionDetailHandler",
					"get question detail error, e:" + e.getMessage());
			callback.onResult(null, new ServerErrorEntity(
					-1, context
							.getString(R.string.api_get_question_detail_fail)));
		}
	}

}
