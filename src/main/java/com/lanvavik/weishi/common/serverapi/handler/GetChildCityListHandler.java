/*
 * Fetches the areas one level below a given parent id with a GET to /data/city_part that sends no
 * auth header. getCitiesByParent puts parentId in the query and starts the request with this
 * object as the reply handler. onSuccess parses the reply into CityData. It passes the callback
 * the CityEntity array, empty when the reply had none, or a ServerErrorEntity when parsing fails.
 */
package com.lanvavik.weishi.common.serverapi.handler;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.common.exception.ApiException;
import com.lanvavik.weishi.common.exception.MessageException;
import com.lanvavik.weishi.common.serverapi.ApiHelper;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.ServerApiClient;
import com.lanvavik.weishi.common.serverapi.entity.CityData;
import com.lanvavik.weishi.common.serverapi.entity.CityEntity;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import org.apache.http.Header;

/**
 * 获取区域城市信息接口
 * Params:
 * parentId : 获取城市数据的父ID
 */
public class GetChildCityListHandler extends AbstractBaseHandler {

    /**
     * 构造方法
     */
    public GetChildCityListHandler(Context context, ServerCallback callback) {
        super(context, callback);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        super.onSuccess(statusCode, headers, response);

        // parse response entity
        int errorCode = -1;
        // The defaults are code -1 with the generic failure text.
        String errorMessage = context.getString(R.string.api_failed);
        CityData data = null;
        try {
            data = (CityData) ApiHelper.parseResponse(response, CityData.class);
        } catch (ApiException e) {
            // The server's own code and message replace the defaults.
            Logger.error("GetCityListHandler", e.getErrorMessage());
            errorCode = e.getErrorCode();
            errorMessage = e.getErrorMessage();
        } catch (MessageException e) {
            Logger.error("GetCityListHandler", e.getMessage());
            // A MessageException keeps code -1 with the server-error text.
            errorMessage = context.getString(R.string.api_server_error);
        } catch (Exception e) {
            Logger.error("GetCityListHandler", e.getMessage());
        }

        // Only a null parse result ends in an error.
        if (data == null) {
            callback.onResult(null, new ServerErrorEntity(errorCode, errorMessage));
            return;
        }

        // fix data
        if (data.data == null) {
            // A missing array becomes an empty one, so an area with no children yields an empty
            // list rather than null.
            data.data = new CityEntity[0];
        }

        callback.onResult(data.data, null);
    }

    /**
     * 根据父城市ID获取下一级城市信息
     *
     * @param parentId 父ID
     */
    public void getCitiesByParent(int parentId) {
        // parentId is not checked, so zero or negative values are sent as given. Any exception
        // while building or starting the request reaches the callback with code -1 and the
        // city-data failure text.
        try {
            final RequestParams params = new RequestParams();
            params.put("parentId", Integer.valueOf(parentId));

            String url = AppConfig.getServerUrl() + "/data/city_part";

            if (AppConfig.isDebug()) {
                Logger.debug(AbstractBaseHandler.class.getSimpleName(),
                        "get url:" + url);
            }

            // This overload sends only the query parameters, with no header.
            ServerApiClient.getInstance().get(context, url, params, this);
        } catch (Exception e) {
            Logger.error("GetCityListHandler", "get city data error, e:" + e.getMessage());
            callback.onResult(null, new ServerErrorEntity(-1, context
                    .getString(R.string.api_get_city_data_fail)));
        }
    }

}
