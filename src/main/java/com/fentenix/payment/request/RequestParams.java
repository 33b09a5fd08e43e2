/*
 * Bundles what one request needs: the calling Activity, the module name passed to the HTTP client,
 * the request, the response to fill, and the callback.
 */
package com.fentenix.payment.request;

import android.app.Activity;

import com.fentenix.pay.mobile.iapppaysecservice.callback.RequestCallback;
import com.fentenix.pay.mobile.protocol.request.BaseRequest;
import com.fentenix.pay.mobile.protocol.response.BaseResponse;

final class RequestParams {
    public Activity owner;
    public String module;
    public BaseRequest request;
    /**
     * Starts as an empty typed response; RequestTask parses into it or replaces it with a bare
     * BaseResponse holding an error code.
     */
    public BaseResponse response;
    public RequestCallback callback;
    public int status = 0;

    public RequestParams(Activity owner, String module,
                         BaseRequest request,
                         BaseResponse response,
                         RequestCallback callback) {
        this.owner = owner;
        this.module = module;
        this.request = request;
        this.response = response;
        this.callback = callback;
    }
}
