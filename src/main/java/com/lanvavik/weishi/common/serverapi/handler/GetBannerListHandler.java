/*
 * Loads the home-page banner list with a GET to /data/banner that sends no auth header and is
 * identified only by the app's channel id. getBannerList builds the query and starts the request
 * with this object as the reply handler. onSuccess parses the body into BannerData and passes the
 * callback either the banner array or a ServerErrorEntity. A reply that parses but has no array is
 * treated as an empty list, not an error.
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
import com.lanvavik.weishi.common.serverapi.entity.BannerData;
import com.lanvavik.weishi.common.serverapi.entity.BannerEntity;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import org.apache.http.Header;

/**
 * 获取APP首页banner列表接口
 * Params:
 * channelId: 渠道标识
 */
public class GetBannerListHandler extends AbstractBaseHandler {

    /**
     * This field is kept so that getBannerList can look up the channel id from it.
     */
    private Context mContext;

    /**
     * 构造方法
     */
    public GetBannerListHandler(Context context, ServerCallback callback) {
        super(context, callback);
        mContext = context;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        super.onSuccess(statusCode, headers, response);

        // parse response entity
        int errorCode = -1;
        // The defaults are code -1 with the generic failure text.
        String errorMessage = context.getString(R.string.api_failed);
        BannerData data = null;
        try {
            data = (BannerData) ApiHelper.parseResponse(response, BannerData.class);
        } catch (ApiException e) {
            // The server's own code and message replace the defaults.
            Logger.error(GetBannerListHandler.class.getSimpleName(), e.getErrorMessage());
            errorCode = e.getErrorCode();
            errorMessage = e.getErrorMessage();
        } catch (MessageException e) {
            Logger.error(GetBannerListHandler.class.getSimpleName(), e.getMessage());
            // A MessageException keeps code -1 with the server-error text.
            errorMessage = context.getString(R.string.api_server_error);
        } catch (Exception e) {
            Logger.error(GetBannerListHandler.class.getSimpleName(), e.getMessage());
        }

        // Only a failed parse produces an error result.
        if (data == null) {
            callback.onResult(null, new ServerErrorEntity(errorCode, errorMessage));
            return;
        }

        // fix data
        if (data.data == null) {
            // A missing array becomes an empty one, so callers can iterate it without a null
            // check.
            data.data = new BannerEntity[0];
        }

        callback.onResult(data.data, null);
    }

    /**
     * 获取Banner列表
     */
    public void getBannerList() {
        // This method has no input check. Any exception while building or starting the request
        // ends in the catch, with code -1 and the banner failure text.
        try {
            final RequestParams params = new RequestParams();
            params.put("channelId", AppConfig.getChannelId(mContext));

            String url = AppConfig.getServerUrl() + "/data/banner";

            if (AppConfig.isDebug()) {
                Logger.debug(AbstractBaseHandler.class.getSimpleName(),
                        "get url:" + url);
            }

            // This overload takes no header array, so no token is sent.
            ServerApiClient.getInstance().get(context, url, params, this);
        } catch (Exception e) {
            Logger.error(GetBannerListHandler.class.getSimpleName(), "get all question error, e:" + e.getMessage());
            callback.onResult(null, new ServerErrorEntity(-1, context
                    .getString(R.string.api_get_banner_fail)));
        }
    }

}
