/*
 * Looks up a city on the main server from a province, city and area name through a GET to
 * /data/find_city. findCity checks that a province is given, sends the three names as query
 * parameters and passes this handler as the response receiver. onSuccess parses the reply into
 * CitySearchData. It hands the callback the data on success, or an error built from whichever
 * failure happened.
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
import com.lanvavik.weishi.common.serverapi.entity.CitySearchData;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import org.apache.http.Header;

public class CitySearchHandler extends AbstractBaseHandler {

    public CitySearchHandler(Context context, ServerCallback callback) {
        super(context, callback);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        super.onSuccess(statusCode, headers, response);

        // These defaults are what the callback gets when parsing fails for a reason other than the
        // two exceptions handled below. The code is -1 and the message is the generic failure
        // text.
        int errorCode = -1;
        String message = context.getString(R.string.api_failed);
        CitySearchData result = null;

        try {
            // Parses the whole response envelope. The payload the caller wants is its data field.
            result = ApiHelper.parseData(response, CitySearchData.class);
        }
        catch (ApiException ae) {
            Logger.error("CitySearchHandler", ae.getErrorMessage());
            errorCode = ae.getErrorCode();
            message = ae.getErrorMessage();
        }
        catch (MessageException me) {
            Logger.error("CitySearchHandler", me.getMessage());
            message = context.getString(R.string.api_server_error);
        }
        catch (Exception e) {
            Logger.error("CitySearchHandler", e.getMessage());
        }

        // Success needs both a parsed envelope and a non-null data field. A well-formed reply
        // without data is still reported as an error, with the default code -1 and message.
        if (result != null && result.data != null) {
            callback.onResult(result.data, null);
        }
        else {
            callback.onResult(null, new ServerErrorEntity(errorCode, message));
        }
    }

    public void findCity(String province, String city, String area ) {
        String url = "/data/find_city";

        // Only the province is required. The city and area names are passed through as given, even
        // when they are empty.
        if (TextUtils.isEmpty(province)) {
            String message = context.getString(R.string.api_params_error);
            ServerErrorEntity error = new ServerErrorEntity(-1, message);
            callback.onResult(null, error);
            return;
        }

        try {
            // RequestParams puts the names in the query string of the GET request rather than in a
            // form body.
            RequestParams params = new RequestParams();
            params.put("provinceName", province);
            params.put("cityName", city);
            params.put("areaName", area);

            if (AppConfig.isDebugMode()) {
                Logger.debug("AbstractBaseHandler", "get url:" + AppConfig.getServerUrl() + url);
            }

            ServerApiClient.getInstance().get(context, AppConfig.getServerUrl() + url, params, this);
        } catch (Exception e) {
            Logger.error("CitySearchHandler", "get account balance error, e:" + e.getMessage());
            String message = context.getString(R.string.api_failed);
            ServerErrorEntity error = new ServerErrorEntity(-1, message);
            callback.onResult(null, error);
        }
    }
}
