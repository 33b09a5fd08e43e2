/*
 * Fetches the list of schools for a city and type from /data/school and hands an array of
 * SchoolEntity to the ServerCallback. requestSchoolList sends cityId and the layer value as GET
 * query parameters, with no auth header, and passes this handler to the client. onSuccess parses
 * the reply into SchoolData. Results always come back through callback.onResult.
 */
package com.lanvavik.weishi.common.serverapi.handler;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.common.exception.ApiException;
import com.lanvavik.weishi.common.exception.MessageException;
import com.lanvavik.weishi.common.serverapi.ApiHelper;
import com.lanvavik.weishi.common.serverapi.ServerApiClient;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.SchoolData;
import com.lanvavik.weishi.common.serverapi.entity.SchoolEntity;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import org.apache.http.Header;

public class GetSchoolListHandler extends AbstractBaseHandler {

	public GetSchoolListHandler(Context context, ServerCallback callback) {
		super(context, callback);
	}

	/**
	 * No arguments are checked here, so any cityId, including 0 or a negative value, is sent as it
	 * is.
	 */
	public void requestSchoolList(int cityId, String layer) {

		try {
			RequestParams params = new RequestParams();
			params.put("cityId", Integer.valueOf(cityId));
			// The layer argument is sent under the query name type.
			params.put("type", layer);

			if (AppConfig.isDebug()) {
				Logger.debug("AbstractBaseHandler", "get url:"
						+ AppConfig.getBaseUrl()
						+ "/data/school");
			}
			ServerApiClient.getInstance().get(context,
					AppConfig.getBaseUrl()
							+ "/data/school", params, this);
		} catch (Exception e) {
			Logger.error("GetSchoolListHandler",
					"get school data error, e:" + e.getMessage());
			// A failure while building or sending the request is reported with code -1 and the
			// school-data failure text.
			callback.onResult(null, new ServerErrorEntity(
					-1,
					context.getString(R.string.api_get_school_data_fail)));
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String response) {
		super.onSuccess(statusCode, headers, response);

		SchoolData data = null;
		String errMsg = context.getString(R.string.api_failed);
		int errCode = -1;

		try {
			data = (SchoolData) ApiHelper.parseResponse(response,
					SchoolData.class);
		} catch (ApiException e) {
			Logger.error("GetSchoolListHandler", e.getErrorMessage());
			errCode = e.getErrorCode();
			errMsg = e.getErrorMessage();
		} catch (MessageException e) {
			Logger.error("GetSchoolListHandler", e.getMessage());
			errMsg = context.getString(R.string.api_server_error);
		} catch (Exception e) {
			Logger.error("GetSchoolListHandler", e.getMessage());
		}

		// Only an unparsable reply is an error here. A parsed reply with no data part is still a
		// success.
		if (data == null) {

			callback.onResult(null, new ServerErrorEntity(errCode, errMsg));
		} else {

			// A missing list becomes a zero-length array, so on success the callback never
			// receives null.
			if (data.data == null) {
				data.data = new SchoolEntity[0];
			}
			callback.onResult(data.data, null);
		}
	}

}
