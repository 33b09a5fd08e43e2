package com.fentenix.ui;

import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PayPluginCallback;

/**
 * Result of a charge: on success the pay activity prices the order again, otherwise the cancel
 * is logged and the hub shown again.
 */
final class ChargeResultCallback implements PayPluginCallback {
    final ChargeAmountView owner;

    ChargeResultCallback(ChargeAmountView owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int code, String message, int type) {
        if (code == 1001) {
            owner.payCallback.listener.onRefresh();
        } else {
            owner.reportChargeCancel();
            owner.payCallback.back();
        }
    }
}
