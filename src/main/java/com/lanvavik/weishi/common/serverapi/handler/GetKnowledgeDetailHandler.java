/*
 * Fetches the knowledge detail for one question by id with a GET to /detail/knowledge_detail that
 * sends no auth header. getKnowledgeDetail rejects an empty id through the callback and otherwise
 * starts the request with this object as the reply handler. onSuccess parses the reply into
 * KnowledgeDetailData and passes on only the inner data object. There is no empty fallback, so a
 * missing inner object is reported as an error.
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
import com.lanvavik.weishi.common.serverapi.entity.KnowledgeDetailData;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import org.apache.http.Header;

/**
 * 知识详情接口
 * PARAMS:
 * id : 问题ID
 */
public class GetKnowledgeDetailHandler extends AbstractBaseHandler {

    /**
     * 构造方法
     */
    public GetKnowledgeDetailHandler(Context context, ServerCallback callback) {
        super(context, callback);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        super.onSuccess(statusCode, headers, response);

        // parse response entity
        int errorCode = -1;
        // The defaults are code -1 with the generic failure text.
        String errorMessage = context.getString(R.string.api_failed);
        KnowledgeDetailData data = null;
        try {
            data = (KnowledgeDetailData) ApiHelper.parseResponse(response, KnowledgeDetailData.class);
        } catch (ApiException e) {
            // The server's own code and message replace the defaults.
            Logger.error(GetKnowledgeDetailHandler.class.getSimpleName(), e.getErrorMessage());
            errorCode = e.getErrorCode();
            errorMessage = e.getErrorMessage();
        } catch (MessageException e) {
            Logger.error(GetKnowledgeDetailHandler.class.getSimpleName(), e.getMessage());
            // A MessageException keeps code -1 with the server-error text.
            errorMessage = context.getString(R.string.api_server_error);
        } catch (Exception e) {
            Logger.error(GetKnowledgeDetailHandler.class.getSimpleName(), e.getMessage());
        }

        // Both a failed parse and a reply without inner data end here. In the second case no catch
        // ran, so the error is -1 with the generic failure text.
        if (data == null || data.data == null) {
            callback.onResult(null, new ServerErrorEntity(errorCode, errorMessage));
            return;
        }

        callback.onResult(data.data, null);
    }

    /**
     * 问题知识详情
     *
     * @param id 问题id
     */
    public void getKnowledgeDetail(String id) {
        // params error
        if (TextUtils.isEmpty(id)) {
            // A null or empty id fails at once with code -1, and no request is sent.
            callback.onResult(null, new ServerErrorEntity(-1, context
                    .getString(R.string.api_params_error)));
            return;
        }

        try {
            final RequestParams params = new RequestParams();
            // The id is sent unchanged as a string query value.
            params.put("id", id);

            String url = AppConfig.getServerUrl() + "/detail/knowledge_detail";

            if (AppConfig.isDebug()) {
                Logger.debug(AbstractBaseHandler.class.getSimpleName(),
                        "get url:" + url);
            }

            // No header array is passed, so this request carries no token.
            ServerApiClient.getInstance().get(context, url, params, this);
        } catch (Exception e) {
            Logger.error(GetKnowledgeDetailHandler.class.getSimpleName(), "get knowledge detail error, e:" + e.getMessage());
            callback.onResult(null, new ServerErrorEntity(-1, context
                    .getString(R.string.api_get_knowledge_detail_fail)));
        }
    }

}
