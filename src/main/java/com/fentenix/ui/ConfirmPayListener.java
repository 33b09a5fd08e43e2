/*
 * Positive button of the balance confirmation dialog. It records a statistics event, calls
 * PayHubView.startPay to send the balance charge for the held pay type, and then dismisses the
 * dialog.
 */
package com.fentenix.ui;

import android.content.DialogInterface;

import com.fentenix.pay.mobile.protocol.bean.PayType;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StatisticsUtil;

final class ConfirmPayListener implements android.content.DialogInterface.OnClickListener {

	final PayHubView owner;
	final PayType payType;

	ConfirmPayListener(PayHubView payhubview, PayType paytype) {
		super();
		owner = payhubview;
		payType = paytype;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		StatisticsUtil.onEvent("22202", null);
		owner.startPay(payType);
		dialog.dismiss();
	}
}
