package com.fentenix.ui;

import android.view.View;

import com.fentenix.pay.mobile.iapppaysecservice.utils.StatisticsUtil;
import com.fentenix.ui.util.UiUtil;

final class ChargeConfirmListener implements View.OnClickListener {
    final ChargeAmountView owner;

    ChargeConfirmListener(ChargeAmountView owner) {
        this.owner = owner;
    }
    /**
     * Logs the back event for the channel type and hides the soft keyboard before going back
     * through the PayServiceView singleton. Types outside the listed ones log no event.
     */
    @Override
    public final void onClick(View v) {
        switch (owner.payChannel.type) {
        case 1:
        case 20:
            StatisticsUtil.onEvent("22334", null);
            break;
        case 9:
        case 21:
            StatisticsUtil.onEvent("22434", null);
            break;
        case 15:
            StatisticsUtil.onEvent("22534", null);
            break;
        case 22:
            StatisticsUtil.onEvent("22134", null);
            break;

        default:
            break;
        }

        // 隐藏软键盘
        UiUtil.hideSoftInput(owner.context);
        PayServiceView.getInstance().back();
    }
}
