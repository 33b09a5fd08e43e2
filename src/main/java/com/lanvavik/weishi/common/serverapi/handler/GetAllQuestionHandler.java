/*
 * Requests one page of the home-page question list with an authenticated GET to /question/clist.
 * getQuestionList checks the paging values and token, then starts the request with this object as
 * the reply handler. onSuccess parses the body into QuestionListData and turns parse failures into
 * a ServerErrorEntity. It fills any missing level of the reply with an empty value, so a reply
 * that parses always yields a non-null array. Only the innermost question array reaches the
 * callback.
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
import com.lanvavik.weishi.common.serverapi.entity.QuestionDetailEntity;
import com.lanvavik.weishi.common.serverapi.entity.QuestionListData;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import org.apache.http.Header;

/**
 * 首页全部问题接口
 * PARAMS:
 * pageCount: 每页显示条数(>=0)
 * pageIndex: 取第几页(>=0)
 */
public class GetAllQuestionHandler extends AbstractBaseHandler {

    private Context mContext;

    /**
     * 构造方法
     */
    public GetAllQuestionHandler(Context context, ServerCallback callback) {
        super(context, callback);
        this.mContext = context;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        super.onSuccess(statusCode, headers, response);

        // parse response entity
        int errorCode = -1;
        // These defaults, code -1 and the generic failure text, remain unless a catch below
        // replaces them.
        String errorMessage = context.getString(R.string.api_failed);
        QuestionListData data = null;
        try {
            data = (QuestionListData) ApiHelper.parseResponse(response, QuestionListData.class);
        } catch (ApiException e) {
            // An ApiException supplies the server's own code and message.
            Logger.error(GetAllQuestionHandler.class.getSimpleName(), e.getErrorMessage());
            errorCode = e.getErrorCode();
            errorMessage = e.getErrorMessage();
        } catch (MessageException e) {
            Logger.error(GetAllQuestionHandler.class.getSimpleName(), e.getMessage());
            // A MessageException keeps code -1 but uses the server-error text.
            errorMessage = context.getString(R.string.api_server_error);
        } catch (Exception e) {
            Logger.error(GetAllQuestionHandler.class.getSimpleName(), e.getMessage());
        }

        // A null parse result is the only case reported as an error, with the code and message
        // left by the catches above.
        if (data == null) {
            callback.onResult(null, new ServerErrorEntity(errorCode, errorMessage));
            return;
        }

        // fix data
        if (data.data == null) {
            // A reply with no outer data gets an empty Questions object, which the next check then
            // fills.
            data.data = new QuestionListData.Questions();
        }
        if (data.data.data == null) {
            // A missing array becomes an empty one with totalCount 0, so callers get an empty page
            // rather than null.
            data.data.data = new QuestionDetailEntity[0];
            data.data.totalCount = 0;
        }

        // Only the array is passed on, so callers cannot read totalCount from the result.
        callback.onResult(data.data.data, null);
    }

    /**
     * 获取全部问题列表
     *
     * @param pageCount 每页显示条数
     * @param pageIndex 取第几页
     */
    public void getQuestionList(int pageCount, int pageIndex, String token) {
        // params error
        if (pageCount < 0 || pageIndex < 0 || TextUtils.isEmpty(token)) {
            // Zero is accepted for both paging values. For example, pageCount 10 with pageIndex 0
            // passes, while pageIndex -1 or an empty token fails with code -1.
            callback.onResult(null, new ServerErrorEntity(-1, context
                    .getString(R.string.api_params_error)));
            return;
        }

        try {
            final RequestParams params = new RequestParams();
            // Both paging values are sent as query parameters through RequestParams.
            params.put("pageCount", Integer.valueOf(pageCount));
            params.put("pageIndex", Integer.valueOf(pageIndex));

            Header[] headers = new Header[]{ApiHelper.createAuthHeader(token)};

            String url = AppConfig.getServerUrl() + "/question/clist";

            if (AppConfig.isDebug()) {
                Logger.debug(AbstractBaseHandler.class.getSimpleName(),
                        "get url:" + url);
            }

            // Both the auth header and the query parameters go with this GET.
            ServerApiClient.getInstance().get(context, url, headers, params, this);
        } catch (Exception e) {
            Logger.error(GetAllQuestionHandler.class.getSimpleName(), "get all question error, e:" + e.getMessage());
            callback.onResult(null, new ServerErrorEntity(-1, context
                    .getString(R.string.api_get_all_question_fail)));
        }
    }
}
