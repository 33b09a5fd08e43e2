package com.fentenix.ui;

import android.content.DialogInterface;
import android.os.Message;

import com.fentenix.pay.mobile.protocol.bean.PayType;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StatisticsUtil;

/**
 * Positive button of the shortage dialog. It hands the pay type on to PayServiceView as a what
 * 7, arg1 1 message.
 */
final class ForcePayConfirmListener implements android.content.DialogInterface.OnClickListener {

	final PayHubView owner;
	final PayType payType;

	ForcePayConfirmListener(PayHubView payhubview, PayType paytype) {
		super();
		owner = payhubview;
		payType = paytype;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		StatisticsUtil.onEvent("22203", null);
		Message message = new Message();
		message.what = 7;
		message.arg1 = 1;
		message.obj = payType;
		PayServiceView.getInstance()
				.postMessage(message);
		dialog.dismiss();
	}
}
