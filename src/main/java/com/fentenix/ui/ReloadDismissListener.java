package com.fentenix.ui;

import android.content.DialogInterface;

/**
 * Closes the dialog and then reports the payment as failed to the PayServiceView listener.
 */
final class ReloadDismissListener implements android.content.DialogInterface.OnClickListener {

	final BalancePayCallback owner;

	ReloadDismissListener(BalancePayCallback balancePayCallback) {
		super();
		owner = balancePayCallback;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		dialog.dismiss();
		PayServiceView.getInstance().listener.onPayFailed();
	}
}
