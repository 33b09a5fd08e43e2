/*
 * Receives the result of the device update that MainHandler sends for UPDATE_DEVICE and only logs
 * it: success needs a non-null true value, and any other result logs the error message, or an
 * empty one when the error is null.
 */
package com.lanvavik.weishi;

import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;

class DeviceUpdateCallback extends ServerCallback<Boolean> {
    final MainHandler mainHandler;

    public DeviceUpdateCallback(MainHandler mainHandler) {
        this.mainHandler = mainHandler;
    }

    @Override
    public void onResult(Boolean data, ServerErrorEntity e) {
        if (data != null && data) {
            Logger.debug("BaseApp", "update success");
        } else {
            Logger.debug("BaseApp", "update failed, e " + (e == null ? "" : e.msg));
        }
    }


}
