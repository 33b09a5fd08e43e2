package com.fentenix.pay.mobile.iapppaysecservice.payplugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fentenix.pay.mobile.iapppaysecservice.utils.LogUtil;
import com.fentenix.pay.mobile.model.data.PayInfo;
import com.fentenix.pay.mobile.protocol.bean.FeeInfo;
import com.fentenix.pay.mobile.protocol.bean.PayChannel;
import com.fentenix.pay.mobile.protocol.bean.PayType;

/**
 * Hands a payment or a charge to the plugin of its channel. The channel plugins are separate
 * billing apps that are not part of this build, so every hand-off comes back as cancelled (1003):
 * nothing is paid or charged here.
 */
public class PayPlugin {
    public static final int CANCELLED = 1003;

    public static void launch(Activity activity, boolean debug, int type, FeeInfo fee, PayType payType,
                              int amount, PayPluginCallback callback) {
        LogUtil.log("PayPlugin", "launch", "type " + type + ": no plugin");
        answer(callback, type);
    }

    public static void startCharge(Activity activity, boolean cardMode, int type, PayInfo payInfo,
                                   PayChannel channel, int amount, PayPluginCallback callback) {
        LogUtil.log("PayPlugin", "startCharge", "type " + type + ": no plugin");
        answer(callback, type);
    }

    private static void answer(final PayPluginCallback callback, final int type) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(CANCELLED, "", type);
            }
        });
    }
}
