/*
 * Processes BaseApp's main-thread messages: server requests for user info, profile, tokens and
 * device details, the message-service check and the crash toast. Each request takes the token from
 * the cached user and is skipped when nobody is logged in; results arrive in the callbacks held by
 * BaseApp, which store them back there.
 */
package com.lanvavik.weishi;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.lanvavik.weishi.common.serverapi.handler.UpdateDeviceHandler;
import com.lanvavik.weishi.common.util.AppUtils;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;
import com.lanvavik.weishi.ui.util.ToastUtils;

class MainHandler extends Handler {

    final BaseApp app;

    MainHandler(BaseApp app) {
        this.app = app;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {

            case BaseApp.HandleMessage.USER_INFO:
                if (BaseApp.getUserInfo() != null) {
                    app.userProfileApi.getUserInfo(BaseApp.getUserInfo().token);
                }
                break;

            case BaseApp.HandleMessage.USER_PROFILE:
                if (BaseApp.getUserInfo() != null) {
                    app.userApi.getUserProfile(
                            BaseApp.getUserInfo().userId,
                            BaseApp.getUserInfo().token);
                }
                break;

            case BaseApp.HandleMessage.QINIU_TOKEN:
                if (BaseApp.getUserInfo() != null) {
                    // Requests when fewer than 10 minutes remain or the time has passed: an expiry
                    // 5 minutes ahead gives 300000 < 600000, and the default of 0 gives a negative
                    // difference. ARG_FORCE_UPDATE bypasses this check.
                    if (BaseApp.getTokenExpire() - System.currentTimeMillis() < 600 * 1000
                            || msg.arg1 == BaseApp.HandleMessage.ARG_FORCE_UPDATE) {
                        // The comma-separated types match the keys that saveQiniuToken stores.
                        app.tokenApi.requestQiniuToken("weishiaudio,weishiimage", BaseApp.getUserInfo().token);
                    }
                }
                break;

            case BaseApp.HandleMessage.CHECK_MSG:
                BaseApp.checkMsgService();
                break;

            case BaseApp.HandleMessage.UPDATE_DEVICE:
                // Reading device details can fail, for example with a SecurityException when phone
                // permission is missing; any exception is logged and the update is skipped.
                try {
                    TelephonyManager telephonyManager = (TelephonyManager)
                            app.getSystemService(Context.TELEPHONY_SERVICE);
                    String deviceId = telephonyManager.getDeviceId();
                    UpdateDeviceHandler h = new UpdateDeviceHandler(app,
                            new DeviceUpdateCallback(this));
                    if (BaseApp.hasUserInfo()) {
                        h.updateDevice(
                                AppUtils.getVersionName(app),
                                deviceId,
                                telephonyManager.getDeviceSoftwareVersion(),
                                Build.MANUFACTURER + " " + Build.PRODUCT,
                                BaseApp.getUserInfo().token
                        );
                    }
                } catch (Exception e) {
                    Logger.error("BaseApp", "catch exception when update device, " + e);
                }
                break;

            case BaseApp.HandleMessage.APP_CRASH:
                ToastUtils.show(app, app.getString(R.string.app_crash));
                break;

        }
    }

}
