/*
 * Handles the server reply to the balance charge sent by PayHubView.startPay. On success it
 * deducts the charged amount from LoginController's balance, records balance (type 7) as the last
 * pay type and reports success. A 106 reply resets the balance from the message and runs the
 * balance flow again. Any other code raises a dialog whose button either just closes it or also
 * reports failure.
 */
package com.fentenix.ui;

import android.app.Activity;

import com.fentenix.auth.LoginController;
import com.fentenix.session.SessionState;
import com.fentenix.pay.mobile.protocol.bean.PayType;
import com.fentenix.pay.mobile.protocol.response.PayResponse;
import com.fentenix.pay.mobile.iapppaysecservice.net.PaySender;
import com.fentenix.pay.mobile.iapppaysecservice.net.RequestCallback;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StatisticsUtil;
import com.fentenix.ui.widget.ConfirmDialog;

import java.util.HashMap;

final class BalancePayCallback implements RequestCallback {

	final PayHubView owner;
	final PayType payType;

	BalancePayCallback(PayHubView payhubview, PayType paytype) {
		super();
		owner = payhubview;
		payType = paytype;
	}

	@Override
	public final void onResponse(Object obj) {
		PayResponse payresponse = (PayResponse) obj;
		HashMap hashmap;
		if (payresponse.resultCode == 0) {
			StatisticsUtil.onEvent("22204", null);
			(new PrefsHelper((Activity) owner.context))
					.setInt("last_pety_type_key", 7);
			// Deducts the same calcAmount(payType, fee) that onPayTypeSelected stored in
			// payAmount. For example, a balance of 100 and an amount of 30 leaves 70.
			LoginController.getInstance().status = LoginController
					.getInstance().status
					- PaySender.calcAmount(payType,
							SessionState.getInstance().orderInfo
									.getDefaultFee());
			PayServiceView.getInstance().listener
					.onPaySuccess();
		} else if (payresponse.getRetCode() == 106) {
			hashmap = new HashMap();
			hashmap.put("retcode", (new StringBuilder()).append(
					payresponse.getRetCode()).toString());
			StatisticsUtil.onEvent("22206", hashmap);
			// the message carries the current balance after the colon
			LoginController.getInstance().status = Integer
					.parseInt(payresponse.message.substring(
							payresponse.message.indexOf(":") + 1));
			// If the message has no colon, indexOf returns -1 and the whole message is parsed.
			// After the balance is reset, payWithBalance checks it again, so a message of "x:20"
			// against a payAmount of 30 leads to the shortage dialog.
			owner.refresh();
			owner.payWithBalance(payType);
		} else if (payresponse.getRetCode() == -2
				|| payresponse.getRetCode() == -1
				|| payresponse.getRetCode() == -99
				|| payresponse.getRetCode() == 217) {
			hashmap = new HashMap();
			hashmap.put("retcode", (new StringBuilder()).append(
					payresponse.getRetCode()).toString());
			StatisticsUtil.onEvent("22206", hashmap);
			// Codes -2, -1 and -99 show this fixed text, while 217 shows the server's own message.
			// In both cases DismissListener only closes the dialog.
			String s = "网络连接失败，请检查网络！";
			if (payresponse.getRetCode() == 217)
				s = payresponse.message;
			(new ConfirmDialog(owner.context))
					.setTitle("提示")
					.setMessage(s)
					.setCancelable(false)
					.setNeutralButton("确认",
							new DismissListener(this)).show();
		} else {
			// Any other code shows the server message, and ReloadDismissListener reports the
			// payment as failed when the dialog is closed.
			hashmap = new HashMap();
			hashmap.put("retcode", (new StringBuilder()).append(
					payresponse.getRetCode()).toString());
			StatisticsUtil.onEvent("22206", hashmap);
			(new ConfirmDialog(owner.context))
					.setTitle("提示")
					.setMessage(payresponse.message)
					.setCancelable(false)
					.setNeutralButton("确认",
							new ReloadDismissListener(this)).show();
		}
	}
}
