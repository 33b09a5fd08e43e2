package com.fentenix.ui;

import android.view.View;

final class ChargeButtonClickListener implements View.OnClickListener {
    final ServiceCenterView serviceCenter;

    ChargeButtonClickListener(ServiceCenterView serviceCenter) {
        this.serviceCenter = serviceCenter;
    }
    /**
     * The serviceCenter field is unused here; going back goes through the PayServiceView
     * singleton.
     */
    @Override
    public final void onClick(View v) {
        PayServiceView.getInstance().back();
    }
}
