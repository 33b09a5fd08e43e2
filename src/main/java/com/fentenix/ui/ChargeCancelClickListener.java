/*
 * Dialog button handler that logs statistics event 20012 and dismisses the dialog; it does nothing
 * else to the payment activity.
 */
package com.fentenix.ui;

import android.content.DialogInterface;

import com.fentenix.pay.mobile.iapppaysecservice.utils.StatisticsUtil;

final class ChargeCancelClickListener implements DialogInterface.OnClickListener {
    final PayActivity payActivity;

    ChargeCancelClickListener(PayActivity payActivity) {
        this.payActivity = payActivity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        StatisticsUtil.onEvent("20012", null);
        dialog.dismiss();
    }
}
