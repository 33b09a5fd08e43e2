/*
 * Negative button of the balance shortage dialog in PayHubView.payWithBalance. It only dismisses
 * the dialog and records no statistics event.
 */
package com.fentenix.ui;

import android.content.DialogInterface;

final class CancelDialogListener implements android.content.DialogInterface.OnClickListener {

	final PayHubView owner;

	CancelDialogListener(PayHubView payhubview) {
		super();
		owner = payhubview;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		dialog.dismiss();
	}
}
