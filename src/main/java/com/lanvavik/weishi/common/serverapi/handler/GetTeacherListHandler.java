/*
 * Fetches a page of online teachers and passes the teacher array to a ServerCallback.
 * getTeacherList checks its arguments, then builds paging and optional grade parameters and an
 * auth header. It hands the request to ServerApiClient with this handler as the response listener.
 * onSuccess then parses the body into OnlineTeacherData and ends in one onResult call: the array
 * with a null error, or null with a ServerErrorEntity.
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
import com.lanvavik.weishi.common.serverapi.entity.OnlineTeacherData;
import com.lanvavik.weishi.common.serverapi.entity.OnlineTeacherEntity;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import org.apache.http.Header;

/**
 * 获取在线老师列表
 */
public class GetTeacherListHandler extends AbstractBaseHandler {

	public GetTeacherListHandler(Context context, ServerCallback callback) {
		super(context, callback);
	}

	public void getTeacherList(int pageCount, int pageIndex, String accessToken, String gradeId) {
		// Negative paging values or an empty token are rejected before any network work and
		// reported with code -1 and the params-error string; a pageCount and pageIndex of 0 both
		// pass.
		if (pageCount < 0 || pageIndex < 0 || TextUtils.isEmpty(accessToken)) {
			callback.onResult(null, new ServerErrorEntity(-1, context.getString(R.string.api_params_error)));
			return;
		}

		try {
			RequestParams params = new RequestParams();
			params.put("pageCount", pageCount);
			params.put("pageIndex", pageIndex);

			// grade is sent only when gradeId is non-empty, so null and empty both leave the
			// parameter out.
			if (!TextUtils.isEmpty(gradeId)) {
				params.put("grade", gradeId);
			}

			Header[] headers = { ApiHelper.getAuthHeader(accessToken) };

			if (AppConfig.isDebug()) {
				Logger.debug("AbstractBaseHandler", "get url:" + AppConfig.getServerUrl() + "/profile/teacher_list");
			}

			ServerApiClient.getInstance().request(context, AppConfig.getServerUrl() + "/profile/teacher_list", headers, params, this);
		} catch (Exception e) {
			// Any exception while building or sending the request is reported as api_failed with
			// code -1 instead of propagating to the caller.
			Logger.error("GetTeacherListHandler", "get teacher list error, e:" + e.getMessage());
			callback.onResult(null, new ServerErrorEntity(-1, context.getString(R.string.api_failed)));
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String response) {
		super.onSuccess(statusCode, headers, response);

		// These defaults describe an unclassified failure. Each catch below narrows the code or
		// the message, and the generic catch keeps both defaults.
		String message = context.getString(R.string.api_failed);
		int code = -1;
		OnlineTeacherData data = null;

		try {
			data = ApiHelper.parse(response, OnlineTeacherData.class);
		} catch (ApiException apiException) {
			Logger.error("GetTeacherListHandler", apiException.getErrorMessage());
			// An ApiException carries the server's own code and message, and both are forwarded
			// unchanged.
			code = apiException.getErrorCode();
			message = apiException.getErrorMessage();
		} catch (MessageException jsonException) {
			Logger.error("GetTeacherListHandler", jsonException.getMessage());
			// A MessageException keeps code -1 but switches to the server-error message.
			message = context.getString(R.string.api_server_error);
		} catch (Exception e) {
			Logger.error("GetTeacherListHandler", e.getMessage());
		}

		// data is still null when parse threw, and then the error built from code and message is
		// reported.
		if (data == null) {
			callback.onResult(null, new ServerErrorEntity(code, message));
		} else {
			// Missing levels are filled in so callers get an empty array rather than null. For
			// example, a body without data yields a new list holding OnlineTeacherEntity[0] with
			// totalCount 0. totalCount is reset only when the inner array was null.
			if (data.data == null) {
				data.data = new OnlineTeacherData.OnlineTeacherList();
			}

			if (data.data.data == null) {
				data.data.data = new OnlineTeacherEntity[0];
				data.data.totalCount = 0;
			}

			// Only the teacher array reaches the callback; totalCount is not passed on.
			callback.onResult(data.data.data, null);
		}
	}
}
