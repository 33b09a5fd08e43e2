package com.fentenix.pay.mobile.iapppaysecservice.callback;

import com.fentenix.pay.mobile.protocol.response.BaseResponse;

/**
 * Gets the reply of a pay request on the main thread.
 */
public interface RequestCallback {
    void onResult(BaseResponse response);
}
