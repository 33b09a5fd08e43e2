/*
 * Reacts to a pick in the FeeSelectDialog used outside layout mode 0. The chosen fee becomes the
 * order's selected fee, and its name and price fill the header views. The dialog is then
 * dismissed, and the pay type lists are rebuilt and sent to the adapter.
 */
package com.fentenix.ui;

import android.view.View;
import android.widget.AdapterView;

import com.fentenix.session.SessionState;
import com.fentenix.pay.mobile.protocol.bean.FeeInfo;
import com.fentenix.ui.widget.FeeSelectDialog;

import java.math.BigDecimal;
import java.util.List;

final class PayTypeDialogClickListener implements
		android.widget.AdapterView.OnItemClickListener {

	final ViewClickHandler parent;
	final List feeList;
	final FeeSelectDialog dialog;

	PayTypeDialogClickListener(ViewClickHandler parent, List feeList,
			FeeSelectDialog dialog) {
		super();
		this.parent = parent;
		this.feeList = feeList;
		this.dialog = dialog;
	}

	@Override
	public final void onItemClick(AdapterView adapterview,
			View view, int position, long id) {
		parent.owner.feeTypeView.setText(((FeeInfo) feeList.get(position)).getName());
		SessionState.getInstance().orderInfo
				.setSelectedFee((FeeInfo) feeList.get(position));
		// The price is the fee amount divided by 100 and shown to two places, so 250 shows
		// "2.50元".
		parent.owner.priceView.setText((new StringBuilder())
				.append(
						(new BigDecimal(
										((FeeInfo) feeList.get(position))
												.getAmount()))
								.divide(new BigDecimal(100)).setScale(2)
								.toString()).append("元").toString());
		dialog.dismiss();
		parent.owner.buildPayTypeLists((FeeInfo) feeList.get(position));
		parent.owner.payTypeAdapter.update(parent.owner.shownPayTypes, parent.owner.showType,
				parent.owner);
	}
}
