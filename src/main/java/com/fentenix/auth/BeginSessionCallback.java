/*
 * Reply handler for the begin-session request in the login chain. A zero return code on a
 * BeginSessionResponse hands that response to LoginManager.handleSessionBegun, which carries the
 * run on. Any other reply, including a zero code on another response type, reports the code and
 * error message to the listener with a null token.
 */
package com.fentenix.auth;

import android.app.Activity;

import com.fentenix.pay.mobile.iapppaysecservice.callback.RequestCallback;
import com.fentenix.pay.mobile.protocol.response.BaseResponse;
import com.fentenix.pay.mobile.protocol.response.BeginSessionResponse;

/**
 * On a begun session goes on to config or login; any other reply ends the run with its code.
 */
final class BeginSessionCallback implements RequestCallback {
    final LoginManager manager;
    final Activity activity;
    final ResultListener listener;

    BeginSessionCallback(LoginManager manager, Activity activity, ResultListener listener) {
        this.manager = manager;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final void onResult(BaseResponse response) {
        if (response.getRetCode() == 0 && response instanceof BeginSessionResponse) {
            LoginManager.handleSessionBegun(manager, activity, (BeginSessionResponse) response, listener);
        } else {
            listener.onResult(response.getRetCode(), response.errorMessage, null);
        }
    }
}
