/*
 * Reacts to a tap in the inline fee list that is shown in layout mode 0. The tapped fee becomes
 * the order's selected fee, and its name and price fill the header views. The list frame then
 * closes, and the pay type lists are rebuilt and handed to the adapter.
 */
package com.fentenix.ui;

import android.view.View;
import android.widget.AdapterView;

import com.fentenix.session.SessionState;
import com.fentenix.pay.mobile.protocol.bean.FeeInfo;

import java.math.BigDecimal;
import java.util.List;

/**
 * Handles a pick from the inline fee list. The position indexes feeList, which is in the same
 * order as the names shown.
 */
final class FeeItemClickListener implements
		android.widget.AdapterView.OnItemClickListener {

	final ViewClickHandler parent;
	final List feeList;

	FeeItemClickListener(ViewClickHandler parent, List feeList) {
		super();
		this.parent = parent;
		this.feeList = feeList;
	}

	@Override
	public final void onItemClick(AdapterView adapterview,
			View view, int position, long id) {
		parent.owner.feeTypeView.setText(((FeeInfo) feeList.get(position)).getName());
		SessionState.getInstance().orderInfo
				.setSelectedFee((FeeInfo) feeList.get(position));
		// Divides the amount by 100 and shows it to two places, so 1234 gives "12.34元". An integer
		// divided by 100 never has more than two places, so setScale(2) needs no rounding for such
		// amounts.
		parent.owner.priceView.setText((new StringBuilder())
				.append(
						(new BigDecimal(
										((FeeInfo) feeList.get(position))
												.getAmount()))
								.divide(new BigDecimal(100)).setScale(2)
								.toString()).append("元").toString());
		parent.owner.feeInfoFrame.setVisibility(View.GONE);
		// The lists are rebuilt before the adapter update, so the update sees the fresh
		// shownPayTypes and showType.
		parent.owner.buildPayTypeLists((FeeInfo) feeList.get(position));
		parent.owner.payTypeAdapter.update(parent.owner.shownPayTypes, parent.owner.showType,
				parent.owner);
	}
}
