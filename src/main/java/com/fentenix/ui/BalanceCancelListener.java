/*
 * Button listener that records a statistics event and then cancels the dialog.
 * PayHubView.payWithBalance uses it as the negative button of the balance confirmation dialog.
 */
package com.fentenix.ui;

import android.content.DialogInterface;

import com.fentenix.pay.mobile.iapppaysecservice.utils.StatisticsUtil;

final class BalanceCancelListener implements android.content.DialogInterface.OnClickListener {

	final PayHubView owner;

	BalanceCancelListener(PayHubView payhubview) {
		super();
		owner = payhubview;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		StatisticsUtil.onEvent("22201", null);
		dialog.cancel();
	}
}
