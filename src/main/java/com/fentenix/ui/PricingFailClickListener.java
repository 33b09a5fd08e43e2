/*
 * Confirm handler for the pricing-failure dialog: it always dismisses the dialog and, when the
 * callback's reportFailure is set, logs and reports payment failure.
 */
package com.fentenix.ui;

import android.content.DialogInterface;

import com.fentenix.pay.mobile.iapppaysecservice.utils.LogUtil;

final class PricingFailClickListener implements
        android.content.DialogInterface.OnClickListener {
    final RemotePricingCallback callback;

    PricingFailClickListener(RemotePricingCallback callback) {
        this.callback = callback;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // RemotePricingCallback's only constructor sets reportFailure to true, so this branch runs
        // for the dialogs it creates.
        if (callback.reportFailure) {
            LogUtil.log("PayActivity",
                    "remotePricing()",
                    "pricing fail");
            callback.payActivity.onPayFailed();
        }
    }
}
