package com.fentenix.auth;

import android.app.Activity;

/**
 * After the config is loaded goes on to login; a failed config ends the run with its code.
 */
final class ConfigDoneListener implements ResultListener {
    final LoginManager manager;
    final Activity activity;
    final ResultListener listener;

    ConfigDoneListener(LoginManager manager, Activity activity, ResultListener listener) {
        this.manager = manager;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final void onResult(int code, String message, String token) {
        if (code == 0) {
            manager.userLogin(activity, listener);
        } else {
            listener.onResult(code, message, token);
        }
    }
}
