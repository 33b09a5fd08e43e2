/*
 * Neutral button for BalancePayCallback's network and 217 errors. It only dismisses the dialog,
 * and unlike ReloadDismissListener it reports no failure.
 */
package com.fentenix.ui;

import android.content.DialogInterface;

final class DismissListener implements android.content.DialogInterface.OnClickListener {

	final BalancePayCallback owner;

	DismissListener(BalancePayCallback balancePayCallback) {
		super();
		owner = balancePayCallback;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		dialog.dismiss();
	}
}
