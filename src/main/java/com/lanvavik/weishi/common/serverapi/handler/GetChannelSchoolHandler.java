/*
 * Looks up schools for the app's channel with a GET to /data/channel_school that sends no auth
 * header, optionally narrowed by province and city name. getChannelSchools builds the query from
 * the channel id and whichever names are non-empty, then starts the request with this object as
 * the reply handler. onSuccess parses the body into ChannelSchoolData. It passes the callback the
 * school array, empty if the reply had none, or a ServerErrorEntity when parsing fails.
 */
package com.lanvavik.weishi.common.serverapi.handler;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.common.exception.ApiException;
import com.lanvavik.weishi.common.exception.MessageException;
import com.lanvavik.weishi.common.serverapi.ApiHelper;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.ServerApiClient;
import com.lanvavik.weishi.common.serverapi.entity.ChannelSchoolData;
import com.lanvavik.weishi.common.serverapi.entity.ChannelSchoolEntity;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import org.apache.http.Header;

/**
 * 获取渠道学校接口
 * Params:
 * channelId: 渠道标识
 * provinceName: 省名称
 * cityName: 市名称
 */
public class GetChannelSchoolHandler extends AbstractBaseHandler {

    /**
     * This field is kept so that the channel id can be read from it when the query is built.
     */
    private Context mContext;

    /**
     * 构造方法
     */
    public GetChannelSchoolHandler(Context context, ServerCallback callback) {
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
        ChannelSchoolData data = null;
        try {
            data = (ChannelSchoolData) ApiHelper.parseResponse(response,
                    ChannelSchoolData.class);
        } catch (ApiException e) {
            // The server's own code and message replace the defaults.
            Logger.error("GetBannerListHandler", e.getErrorMessage());
            errorCode = e.getErrorCode();
            errorMessage = e.getErrorMessage();
        } catch (MessageException e) {
            Logger.error("GetBannerListHandler", e.getMessage());
            // A MessageException keeps code -1 with the server-error text.
            errorMessage = context.getString(R.string.api_server_error);
        } catch (Exception e) {
            Logger.error("GetBannerListHandler", e.getMessage());
        }

        // Only a failed parse is reported as an error.
        if (data == null) {
            callback.onResult(null, new ServerErrorEntity(errorCode, errorMessage));
            return;
        }

        // fix data
        if (data.data == null) {
            // A reply that parses but has no array is treated as an empty list of schools.
            data.data = new ChannelSchoolEntity[0];
        }

        callback.onResult(data.data, null);
    }


    /**
     * 获取渠道学校列表
     */
    public void getChannelSchools(String provinceName, String cityName) {
        // This method has no input check, and any exception while building or sending the request
        // goes to the catch with the channel-school failure text.
        try {
            final RequestParams params = new RequestParams();

            // 渠道id
            params.put("channelId", AppConfig.getChannelId(mContext));

            // 省份名称
            if (!TextUtils.isEmpty(provinceName)) {
                // Null or empty names are left out of the query rather than sent blank, so with
                // both names omitted only channelId is sent.
                params.put("provinceName", provinceName);
            }

            // 城市名称
            if (!TextUtils.isEmpty(cityName)) {
                params.put("cityName", cityName);
            }

            String url = AppConfig.getServerUrl() + "/data/channel_school";

            if (AppConfig.isDebug()) {
                Logger.debug(AbstractBaseHandler.class.getSimpleName(),
                        "get url:" + url);
            }

            // No header array is passed, so no token is sent.
            ServerApiClient.getInstance().get(context, url, params, this);
        } catch (Exception e) {
            Logger.error("GetBannerListHandler", "get all question error, e:" + e.getMessage());
            callback.onResult(null, new ServerErrorEntity(-1, context
                    .getString(R.string.api_get_channel_school_fail)));
        }
    }

}
