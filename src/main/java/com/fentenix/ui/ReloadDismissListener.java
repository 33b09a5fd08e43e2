package com.fentenix.ui;

import android.content.DialogInterface;

/**
 * Closes the dialog and then reports the payment as failed to the ServiceCenterView2 listener.
 */
final class ReloadDismissListener implements android.content.DialogInterface.OnClickListener {

	final PayResultCallback2 owner;

	ReloadDismissListener(PayResultCallback2 payresultcallback2) {
		super();
		owner = payresultcallback2;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface,
			int i1) {
		dialoginterface.dismiss();
		ServiceCenterView2.getInstance().listener.onPayFailed();
	}
}
