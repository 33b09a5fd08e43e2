package com.fentenix.ui;

import android.content.DialogInterface;

/**
 * Only closes the dialog, leaving the checkout page open.
 */
final class DismissListener implements android.content.DialogInterface.OnClickListener {

	final PayResultCallback2 owner;

	DismissListener(PayResultCallback2 payresultcallback2) {
		super();
		owner = payresultcallback2;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface,
			int i1) {
		dialoginterface.dismiss();
	}
}
