/*
 * Runs location work on the looper it is given, the "bd_loc" thread from initApp. WHAT_MAP_START
 * creates the shared LocationHelper only once, then initialises it with the context in msg.obj and
 * starts it on every such message.
 */
package com.lanvavik.weishi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvavik.weishi.common.util.LocationHelper;

class ServiceHandler extends Handler {

    final BaseApp app;

    ServiceHandler(BaseApp app, Looper looper) {
        super(looper);
        this.app = app;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {

            case BaseApp.HandleMessage.WHAT_MAP_START:
                if (BaseApp.appManager == null) {
                    BaseApp.appManager = new LocationHelper();
                }
                BaseApp.appManager.init((Context) msg.obj);
                BaseApp.appManager.start();
                break;

        }
    }

}
