/*
 * Shared reply handler for login and register. It records the outcome in the manager's loginFlag
 * and caches a successful account through AccountCache before telling the listener.
 */
package com.fentenix.auth;

import android.app.Activity;

import com.fentenix.pay.mobile.iapppaysecservice.callback.RequestCallback;
import com.fentenix.pay.mobile.protocol.response.BaseResponse;
import com.fentenix.pay.mobile.protocol.response.PassportResponse;

/**
 * Login and register replies: on success caches the account with its token and reports name and
 * token; else reports the code.
 */
final class LoginRequestCallback implements RequestCallback {
    final LoginManager manager;
    final ResultListener listener;
    final Activity activity;

    LoginRequestCallback(LoginManager manager, ResultListener listener, Activity activity) {
        this.manager = manager;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public final void onResult(BaseResponse response) {
        // Success needs both a zero code and a PassportResponse. A zero code on any other response
        // type takes the failure branch.
        if (response.getRetCode() == 0 && response instanceof PassportResponse) {
            PassportResponse passport = (PassportResponse) response;
            manager.loginFlag = true;
            AccountCache.getInstance().saveAccount(activity, passport.userName, passport.token);
            listener.onResult(0, passport.userName, passport.token);
        } else {
            manager.loginFlag = false;
            // On failure the message argument carries the manager's userName, not the server's
            // error text, and the token is null.
            listener.onResult(response.getRetCode(), manager.userName, null);
        }
    }
}
