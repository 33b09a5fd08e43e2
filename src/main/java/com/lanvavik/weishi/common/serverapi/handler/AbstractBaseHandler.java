/*
 * Base reply handler for server requests: it turns each HTTP outcome into a
 * ServerCallback.onResult call that carries either data or a ServerErrorEntity. The library's
 * byte-level onSuccess decodes the body and calls onSuccess(String). Subclasses override that
 * method: they run this class's check first and then parse their own data. When the check finds a
 * server error it throws ApiException, and the byte-level method turns that into the error
 * callback. Transport failures go through onFailure, which reports code -1. The context and
 * callback fields are set once in the constructor and used by every subclass.
 */
package com.lanvavik.weishi.common.serverapi.handler;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.BaseApp;
import com.lanvavik.weishi.common.model.DerivedModel;
import com.lanvavik.weishi.common.model.EventCenter;
import com.lanvavik.weishi.common.exception.ApiException;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ServerData;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.json.JsonUtil;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import org.apache.http.Header;

/**
 * 抽象基类
 *
 * 所有请求的回调处理都继承这个类
 */
public abstract class AbstractBaseHandler extends TextHttpResponseHandler {

    /**
     * Target of the results and errors; subclasses call it from their own onSuccess and request
     * methods.
     */
    protected ServerCallback callback;
    /**
     * Used to load localized error strings from resources.
     */
    protected Context context;

    public AbstractBaseHandler(Context context, ServerCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Hands the reply on to onSuccess(String). An ApiException from the error check below is passed to
     * the callback here, so it never reaches the main looper.
     */
    @Override
    public void onSuccess(int code, Header[] headers, byte[] body) {
        try {
            super.onSuccess(code, headers, body);
        } catch (ApiException e) {
            Logger.error("AbstractBaseHandler", "reply refused, code:" + e.getErrorCode());
            // A null exception message becomes an empty string, so the error entity carries a
            // non-null message.
            callback.onResult(null, new ServerErrorEntity(e.getErrorCode(), e.getMessage() == null ? "" : e.getMessage()));
        }
    }

    /**
     * Subclasses call this first. It only checks for errors and never calls the callback. An
     * ApiException thrown here leaves the subclass's super.onSuccess call, so that subclass skips its own
     * parsing and callback.
     */
    @Override
    public void onSuccess(int code, Header[] headers, String serverResponse) {

        // Debug builds only: every header and the raw body are logged before any check runs.
        if (AppConfig.isDebug()) {
            if (headers != null && headers.length > 0) {
                for (Header h : headers) {
                    Logger.debug("AbstractBaseHandler", h.getName() + "=" + h.getValue());
                }
            }
            Logger.debug("AbstractBaseHandler", "response:" + serverResponse);
        }

        String token = null;
        // If XTOKEN appears more than once, the loop keeps the last value. The name match is
        // case-sensitive.
        if (headers != null && headers.length > 0) {
            for (Header h : headers) {
                if ("XTOKEN".equals(h.getName())) {
                    token = h.getValue();
                }
            }
        }

        // Replies without this header skip the error check entirely and go straight to the
        // subclass's parsing.
        if (!TextUtils.isEmpty(token)) {    // 响应头带有XTOKEN时检查返回的错误状态
            try {
                ServerData emptyServerData = JsonUtil.parse(serverResponse, ServerData.class);
                // State 0 means no error. Any other state ends in an ApiException, with code and
                // message taken from the error object when there is one.
                if (emptyServerData.state != 0) {
                    if (emptyServerData.error == null) {
                        // With no error object, the exception carries no code or message of its
                        // own.
                        throw new ApiException();
                    } else {
                        // For codes 10001 and 10011, a DerivedModel event is posted only when
                        // XTOKEN equals the current user's token. For example, XTOKEN "abc" with
                        // user token "abc" posts it, while a different token does not. The
                        // ApiException below is thrown either way.
                        if (emptyServerData.error.code == 10001
                                || emptyServerData.error.code == 10011) {

                            // With no signed-in user the token is empty, so no event is posted.
                            String userToken = BaseApp.getUserInfo() == null ? "" : BaseApp.getUserInfo().token;
                            if (!TextUtils.isEmpty(userToken) && token.equals(userToken)) { // XTOKEN与当前用户的token相同
                                EventCenter.post(new DerivedModel());        // 发送事件
                            }
                        }
                        // The JsonSyntaxException catch below does not catch this exception, so it
                        // propagates out to the byte-level onSuccess.
                        throw new ApiException(emptyServerData.error.code, emptyServerData.error.msg == null ? "" : emptyServerData.error.msg);
                    }
                }
            } catch (JsonSyntaxException jse) {
                // 无法解析的返回内容不做处理
            }
        }
    }

    /**
     * http client 访问出错
     */
    @Override
    public void onFailure(int code, Header[] headers, String body, Throwable cause) {

        if (AppConfig.isDebug()) {
            if (headers != null && headers.length > 0) {
                for (Header h : headers) {
                    Logger.debug("AbstractBaseHandler", h.getName() + "=" + h.getValue());
                }
            }
            Logger.debug("AbstractBaseHandler", "response:" + body);
        }

        // Only the HTTP status is logged as an error. The body and cause are not passed to the
        // callback.
        Logger.error("AbstractBaseHandler", "http client return:" + code);

        // Every transport failure is reported with code -1 and the same generic message, whatever
        // the status.
        callback.onResult(null, new ServerErrorEntity(-1, context.getString(R.string.api_http_client_fail)));
    }

}
