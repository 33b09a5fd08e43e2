/*
 * Builds the service center page. It inflates the layout for the current layout mode and sets a
 * title bar whose back button uses ChargeButtonClickListener. It then shows the order's service
 * phone and starts a FAQ request whose reply goes to ChargeListLoadTask.
 */
package com.fentenix.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenix.session.SessionState;
import com.fentenix.mpay.ifmgr.IfMgrConfig;
import com.fentenix.payment.request.PayRequestManager;
import com.fentenix.pay.mobile.protocol.request.FaqRequest;
import com.fentenix.ui.util.ResourceUtil;
import com.fentenix.ui.widget.TitleBar;

import java.util.ArrayList;
import java.util.BitSet;

public class ServiceCenterView extends LinearLayout {

	static final String logTag = ServiceCenterView.class.getSimpleName();
	ArrayList faqItems;
	BitSet expandedFlags;
	FaqAdapter faqAdapter;
	private TextView phoneView;

	Context context;
	ListView faqList;

	public ServiceCenterView(Context context) {
		this(context, null);
	}

	public ServiceCenterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The FAQ item list and the expanded-flag set start empty, and this constructor never
		// fills them.
		faqItems = new ArrayList();
		expandedFlags = new BitSet();
		this.context = context;
		// -1 for both sizes is MATCH_PARENT, so the page fills its parent.
		setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, -1));
		if (IfMgrConfig.layoutMode == 0)
			LayoutInflater.from(context).inflate(
					ResourceUtil.getLayoutId(
							context,
							"aipay_service_center_layout_h"),
					this);
		else
			LayoutInflater.from(context).inflate(
					ResourceUtil.getLayoutId(
							context,
							"aipay_service_center_layout_v"),
					this);
		TitleBar titlebar = new TitleBar(context, findViewById(ResourceUtil
				.getId(context,
						"v_title_aipay")));
		titlebar.setBackListener(new ChargeButtonClickListener(this));
		titlebar.setTitle("示例服务中心");
		phoneView = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_phone_aipay"));
		// SessionState must already hold an order, because servicePhone is read from it.
		phoneView.setText(SessionState.getInstance().orderInfo
				.servicePhone);
		faqList = (ListView) findViewById(ResourceUtil.getId(context,
				"faq_list"));
		FaqRequest faqrequest = new FaqRequest();
		// The cast means the context passed in must be an Activity. The request is sent last,
		// after faqList has been looked up.
		PayRequestManager.getInstance().sendRequest(
				(Activity) context, faqrequest,
				new ChargeListLoadTask(this));
	}
}
