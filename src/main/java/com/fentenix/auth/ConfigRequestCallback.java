/*
 * Reply handler for the config request. On success it stores the manager's configVersion under the
 * "CfgVersion" preference. Either way it then passes the code and message to ConfigDoneListener,
 * which decides whether the run continues.
 */
package com.fentenix.auth;

import android.app.Activity;

import com.fentenix.pay.mobile.iapppaysecservice.callback.RequestCallback;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.fentenix.pay.mobile.protocol.response.BaseResponse;

/**
 * Saves the new config version once the server sent the config.
 */
final class ConfigRequestCallback implements RequestCallback {
    final LoginManager manager;
    final PrefsHelper prefs;
    final ConfigDoneListener doneListener;
    final Activity activity;

    ConfigRequestCallback(LoginManager manager, PrefsHelper prefs, ConfigDoneListener doneListener, Activity activity) {
        this.manager = manager;
        this.prefs = prefs;
        this.doneListener = doneListener;
        this.activity = activity;
    }

    @Override
    public final void onResult(BaseResponse response) {
        // The version is saved only on code 0, so a failed fetch leaves the previously stored
        // version in place.
        if (response.getRetCode() == 0) {
            prefs.setString("CfgVersion", manager.configVersion);
        }
        doneListener.onResult(response.getRetCode(), response.errorMessage, null);
    }
}
