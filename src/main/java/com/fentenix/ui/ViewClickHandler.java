/*
 * A single click listener that PayHubView shares across its title bar button, notice close icon,
 * "more" button and fee row. It tells them apart by comparing the view id with resource ids looked
 * up by name. The title bar button posts a message with what 7, arg1 0 and no pay type to
 * PayServiceView. The close icon hides the notice, "more" appends the hidden pay types, and the
 * fee row opens fee selection.
 */
package com.fentenix.ui;

import android.os.Message;
import android.view.View;

import com.fentenix.session.SessionState;
import com.fentenix.mpay.ifmgr.IfMgrConfig;
import com.fentenix.pay.mobile.protocol.bean.FeeInfo;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StatisticsUtil;
import com.fentenix.ui.adapter.FeeListAdapter;
import com.fentenix.ui.util.ResourceUtil;
import com.fentenix.ui.widget.FeeSelectDialog;

import java.util.ArrayList;
import java.util.List;

final class ViewClickHandler implements View.OnClickListener {

	final PayHubView owner;
	ViewClickHandler(PayHubView payhubview) {
		super();
		owner = payhubview;
	}

	@Override
	public final void onClick(View view) {
		int viewId = view.getId();
		if (viewId == ResourceUtil.getId(owner.getContext(), "iv_rightbutton_aipay")) {
			StatisticsUtil.onEvent("24000", null);
			Message message = new Message();
			message.what = 7;
			message.arg1 = 0;
			message.obj = null;
			PayServiceView.getInstance()
					.postMessage(message);
		} else if (viewId == ResourceUtil.getId(owner.getContext(), "iv_notice_del_aipay"))
			owner.noticeLayout.setVisibility(View.GONE);
		else if (viewId == ResourceUtil.getId(owner.getContext(), "tv_more_aipay")) {
			// The shown list grows only once, because the button hides itself. showType 1 becomes
			// 3 and 2 becomes 4, and because 1 turns into 3 first, the second check never fires as
			// well.
			owner.moreView.setVisibility(View.GONE);
			if (owner.showType == 1)
				owner.showType = 3;
			if (owner.showType == 2)
				owner.showType = 4;
			owner.shownPayTypes.addAll(owner.hiddenPayTypes);
			owner.payTypeAdapter.update(owner.shownPayTypes, owner.showType, owner);
		} else if (viewId == ResourceUtil.getId(owner.getContext(), "ll_feeinfo_aipay")) {
			StatisticsUtil.onEvent("21000", null);
			List<FeeInfo> list = SessionState.getInstance().orderInfo.getFeeInfos();
			// With one fee or none, tapping the fee row does nothing beyond the statistics event.
			if (list != null && list.size() > 1) {
				List<String> allfeelist = new ArrayList<String>();
				for (FeeInfo feeinfo : list)
					allfeelist.add(feeinfo.getName());

				// Layout mode 0 shows the inline list inside feeInfoFrame with
				// FeeItemClickListener. Other modes open a FeeSelectDialog anchored at
				// moreFeeInfoIcon with PayTypeDialogClickListener. Both listeners receive the same
				// fee list that the names were built from.
				if (IfMgrConfig.layoutMode == 0) {
					owner.feeInfoFrame.setVisibility(View.VISIBLE);
					owner.feeInfoList.setOnItemClickListener(new FeeItemClickListener(this, list));
					FeeListAdapter feeListAdapter = new FeeListAdapter(owner.context,allfeelist);
					owner.feeInfoList.setAdapter(feeListAdapter);
					feeListAdapter.notifyDataSetChanged();
				} else {
					FeeSelectDialog feeselectdialog = new FeeSelectDialog(owner.context);
					feeselectdialog.setItems(allfeelist,new PayTypeDialogClickListener(this, list, feeselectdialog));
					feeselectdialog.showAt(owner.moreFeeInfoIcon, 0);
				}
			}
		}
	}
}
