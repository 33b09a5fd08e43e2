package com.fentenix.ui;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenix.auth.LoginController;
import com.fentenix.mpay.ifmgr.LoginHubCallback;
import com.fentenix.mpay.ifmgr.LoginListener;
import com.fentenix.pay.mobile.model.data.PayInfo;

/**
 * Account page for pay types that need the user's pay account: opens the login (or the register)
 * dialog; a login prices the order again, anything else goes back to the hub.
 */
final class AccountPage extends LinearLayout implements LoginHubCallback, LoginListener {
    final PayInfo payInfo;
    final boolean debug;

    AccountPage(Activity activity, PayInfo payInfo, boolean debug, boolean login, boolean register) {
        super(activity);
        this.payInfo = payInfo;
        this.debug = debug;
        TextView title = new TextView(activity);
        title.setText(payInfo == null ? "" : payInfo.name);
        addView(title);
        if (login) {
            LoginController.getInstance().startHubLogin(activity, this);
        } else if (register) {
            LoginController.getInstance().startRegister(activity, this, false, false);
        }
    }

    @Override
    public void onResult(int code, String message, long startTime) {
        onResult(code, message);
    }

    @Override
    public void onResult(int code, String message) {
        if (code == 0) {
            PayServiceView.getInstance().listener.onRefresh();
        } else {
            PayServiceView.getInstance().back();
        }
    }
}
