/*
 * Fetches a city list from a full URL given by the caller and hands the body text to the callback
 * unparsed, after the base class's XTOKEN error check.
 */
package com.lanvavik.weishi.common.serverapi.handler;

import android.content.Context;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.common.serverapi.ServerApiClient;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import org.apache.http.Header;

public class GetCityListHandler extends AbstractBaseHandler {

    public GetCityListHandler(Context context, ServerCallback callback) {
        super(context, callback);
    }

    @Override
    public void onSuccess(int code, Header[] headers, String serverResponse) {
        // If the base check throws, the line below is skipped and the error callback comes from
        // the byte-level onSuccess instead.
        super.onSuccess(code, headers, serverResponse);

        // 不解析，直接把返回的json交给回调者
        this.callback.onResult(serverResponse, null);
    }


    /**
     * 从网站获取城市列表
     *
     * @param url 城市列表json的地址
     */
    public void getCityList(String url) {

        try {
            if (AppConfig.isDebug()) {
                Logger.debug("AbstractBaseHandler", "get url:" + url);
            }

            // The URL is used as given, not joined to the configured base URL; this object
            // receives the reply.
            ServerApiClient.getInstance().get(context,
                    url,
                    this);

        } catch (Exception e) {
            // Any exception while starting the request becomes a -1 error, so the caller still
            // gets a result.
            Logger.error("GetCityListHandler", "get city data error, e:" + e.getMessage());
            this.callback.onResult(null, new ServerErrorEntity(-1, context.getString(R.string.api_get_weixin_bind_fail)));
        }
    }

}
