package com.fentenix.mpay.ifmgr;

import android.app.Activity;
import android.content.Intent;

import com.fentenix.auth.LoginController;
import com.fentenix.global.GlobalData;
import com.fentenix.pay.mobile.iapppaysecservice.preread.PrereadManager;
import com.fentenix.pay.mobile.iapppaysecservice.preread.PrereadStatus;
import com.fentenix.pay.mobile.iapppaysecservice.utils.ScreenUtil;
import com.fentenix.ui.PayActivity;

/**
 * Entry of the pay SDK: init, background pre-login, and starting a payment.
 */
public class d {
    private static c pending;

    /** Init: screen orientation (0 landscape, 1 portrait) and the app id. */
    public static void a(Activity activity, int orientation, String appId) {
        ScreenSetting.orientation = orientation;
        IfMgrConfig.layoutMode = orientation;
        ScreenUtil.isLandscape = orientation == 0;
        GlobalData.getInstance().appId = appId;
    }

    /** Pre-login in the background; the pay page waits for its outcome. */
    public static void a(Activity activity) {
        PrereadManager.status = PrereadStatus.RUNNING;
        LoginController.getInstance().prefetchLogin(activity, new LoginListener() {
            @Override
            public void onResult(int code, String message) {
                PrereadManager.status = code == 0 ? PrereadStatus.SUCCESS : PrereadStatus.FAIL;
            }
        });
    }

    /** Starts the pay page for the signed order, after a new pre-login if the last outcome was used; the result goes to callback. */
    public static void a(Activity activity, String signedOrder, c callback) {
        if (PrereadManager.status == PrereadStatus.OFF) {
            a(activity);
        }
        pending = callback;
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra(PayActivity.EXTRA_ORDER, signedOrder);
        activity.startActivity(intent);
    }

    /** Hands the pay page's result to the waiting callback, once. */
    public static void finish(int retCode, String signValue) {
        c callback = pending;
        pending = null;
        if (callback != null) {
            callback.a(retCode, signValue, null);
        }
    }
}
