package com.fentenix.pay.mobile.iapppaysecservice.task;

import com.fentenix.pay.mobile.iapppaysecservice.callback.RequestCallback;
import com.fentenix.pay.mobile.protocol.response.BaseResponse;

/**
 * A request callback in task form: the reply arrives in onPostExecute.
 */
public abstract class RequestTask implements RequestCallback {
    public void onPreExecute() {
    }

    public void onPostExecute(BaseResponse response) {
    }

    @Override
    public void onResult(BaseResponse response) {
        onPostExecute(response);
    }
}
