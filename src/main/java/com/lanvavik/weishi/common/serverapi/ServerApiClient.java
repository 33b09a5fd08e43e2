/*
 * A lazily created, process-wide wrapper around a single AsyncHttpClient: each method passes its
 * arguments straight to that client along with the caller's response handler, so every server call
 * shares one connection pool and one set of client settings. Only the two post methods send POST;
 * request, sendRequest and both download methods issue GET just as the get methods do.
 */
package com.lanvavik.weishi.common.serverapi;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 与服务器通信的 http client（单例）
 */
public class ServerApiClient {

    private static ServerApiClient instance;

    // The library runs every request in one shared HttpContext, where concurrent requests overwrite
    // each other's connection and one fails with "Connection has been shut down"; each request gets
    // a context of its own over the shared one.
    private final AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // BasicHttpContext built over the shared context looks up any attribute it does not
            // hold itself in the shared one, so settings stored there still apply, while
            // attributes a request writes stay in its own context.
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    /**
     * Synchronized so that two threads making the first call cannot each build a client with its
     * own pool.
     */
    public static synchronized ServerApiClient getInstance() {
        if (instance == null) {
            instance = new ServerApiClient();
        }
        return instance;
    }

    public void get(Context context, String url, ResponseHandlerInterface handler) {
        client.get(context, url, handler);
    }

    public void get(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        client.get(context, url, params, handler);
    }

    public void get(Context context, String url, Header[] headers, RequestParams params, ResponseHandlerInterface handler) {
        client.get(context, url, headers, params, handler);
    }

    /**
     * Despite its name, this sends a GET, with the params encoded into the URL.
     */
    public void request(Context context, String url, Header[] headers, RequestParams params, ResponseHandlerInterface handler) {
        client.get(context, url, headers, params, handler);
    }

    /**
     * Also a GET; it is the same call as the get method that takes params.
     */
    public void sendRequest(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        client.get(context, url, params, handler);
    }

    public void post(Context context, String url, HttpEntity entity, String contentType, ResponseHandlerInterface handler) {
        client.post(context, url, entity, contentType, handler);
    }

    public void post(Context context, String url, Header[] headers, HttpEntity entity, String contentType, ResponseHandlerInterface handler) {
        client.post(context, url, headers, entity, contentType, handler);
    }

    /**
     * A plain GET; the handler decides how the body is stored.
     */
    public void download(Context context, String url, ResponseHandlerInterface handler) {
        client.get(context, url, handler);
    }

    /**
     * With no context, the request is not tied to one, so cancelling requests by context does not
     * reach it.
     */
    public void download(String url, ResponseHandlerInterface handler) {
        client.get(url, handler);
    }
}
