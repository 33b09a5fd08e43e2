/*
 * Reply handler for the init request that carried a fresh key pair. On code 0 it installs that
 * pair in the SecureConfig singleton and calls beginSession with the same listener. Otherwise the
 * listener gets the code, the message and a null token.
 */
package com.fentenix.auth;

import android.app.Activity;

import com.fentenix.pay.mobile.iapppaysecservice.callback.RequestCallback;
import com.fentenix.pay.mobile.iapppaysecservice.utils.KeyDataInfo;
import com.fentenix.pay.mobile.iapppaysecservice.utils.SecureConfig;
import com.fentenix.pay.mobile.protocol.response.BaseResponse;

/**
 * Once the server accepted the new keys they become the signing keys and the session begins.
 */
final class InitRequestCallback implements RequestCallback {
    final LoginManager manager;
    final Activity activity;
    final KeyDataInfo keyData;
    final ResultListener listener;

    InitRequestCallback(LoginManager manager, Activity activity, KeyDataInfo keyData, ResultListener listener) {
        this.manager = manager;
        this.activity = activity;
        this.keyData = keyData;
        this.listener = listener;
    }

    @Override
    public final void onResult(BaseResponse response) {
        if (response.getRetCode() == 0) {
            // The keys are installed before beginSession, so any KeySeqChecker test made during
            // the session step already sees both keys as non-empty.
            SecureConfig.getInstance().setKeys(keyData.getFirst(), keyData.getSecond());
            manager.beginSession(activity, listener);
        } else {
            listener.onResult(response.getRetCode(), response.errorMessage, null);
        }
    }
}
