/*
 * Builds the pay hub screen. It inflates the layout for the current layout mode and fills the app,
 * wares, price and notice views from SessionState's order. It then splits the filtered pay types
 * into a shown list and a hidden list for the adapter. Choosing a pay type stores its amount in
 * SessionState.payAmount and then runs the balance flow, posts an account-view message to
 * PayServiceView, or launches a pay plugin. ViewClickHandler and the fee listeners read and write
 * its package-private fields to expand the hidden list and to rebuild the lists after a new fee is
 * picked.
 */
package com.fentenix.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.auth.LoginController;
import com.fentenix.session.SessionState;
import com.fentenix.mpay.ifmgr.IfMgrConfig;
import com.fentenix.pay.mobile.protocol.bean.FeeInfo;
import com.fentenix.pay.mobile.protocol.bean.NoticeItem;
import com.fentenix.pay.mobile.protocol.bean.PayType;
import com.fentenix.pay.mobile.protocol.request.PayOrderRequest;
import com.fentenix.pay.mobile.protocol.response.PayOrderInfo;
import com.fentenix.pay.mobile.iapppaysecservice.net.PaySender;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PayPlugin;
import com.fentenix.pay.mobile.iapppaysecservice.utils.LogUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StatisticsUtil;
import com.fentenix.ui.adapter.PayTypeAdapter;
import com.fentenix.ui.adapter.PayTypeListener;
import com.fentenix.ui.view.PageView;
import com.fentenix.ui.util.ResourceUtil;
import com.fentenix.ui.widget.ConfirmDialog;
import com.fentenix.ui.widget.TitleBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayHubView extends RelativeLayout implements PayTypeListener,
		PageView {
	private static final String logTag = PayHubView.class.getSimpleName();
	Context context;
	PayTypeAdapter payTypeAdapter;
	TextView priceView;
	private LinearLayout feeInfoLayout;
	private TitleBar titleBar;
	private ListView payTypeList;
	private TextView appNameView;
	private TextView waresNameView;
	TextView moreView;
	TextView feeTypeView;
	LinearLayout noticeLayout;
	private TextView noticeView;
	private ImageView noticeDeleteView;
	ImageView moreFeeInfoIcon;
	ListView feeInfoList;
	FrameLayout feeInfoFrame;
	PrefsHelper prefs;
	/**
	 * Filled by buildPayTypeLists. Either the "more" button or an empty result appends
	 * hiddenPayTypes to it.
	 */
	List<PayType> shownPayTypes = new ArrayList<PayType>();
	List<PayType> hiddenPayTypes = new ArrayList<PayType>();
	/**
	 * Set by buildPayTypeLists: 0 by default, 1 when balance is shown alone, and 2 when the last
	 * used type leads. ViewClickHandler turns 1 into 3 and 2 into 4 when it adds the hidden types.
	 */
	int showType = 0;

	/**
	 * Runs the balance (type 7) payment for the amount that onPayTypeSelected stored in payAmount.
	 * If the balance is positive and covers the amount, it asks for confirmation when the
	 * "is_aipay_show_confirm_dlg" preference is "true" (in any letter case), and otherwise charges
	 * at once through startPay. If the balance falls short, a shortage dialog offers
	 * ForcePayConfirmListener or CancelDialogListener.
	 */
	final void payWithBalance(PayType payType) {
		if (LoginController.getInstance().status > 0
				&& SessionState.getInstance().payAmount <= LoginController
						.getInstance().status) {
			// Both values are divided by 10 only for the dialog text. For example, a payAmount of
			// 35 and a balance of 120 are formatted as "3.5" and "12".
			BigDecimal amount = new BigDecimal(
					SessionState.getInstance().payAmount)
					.divide(new BigDecimal(10));
			BigDecimal balance = new BigDecimal(
					LoginController.getInstance().status)
					.divide(new BigDecimal(10));
			// A missing preference defaults to "false", so without it the charge is sent with no
			// dialog.
			if ("true".equalsIgnoreCase(prefs.getString(
					"is_aipay_show_confirm_dlg", "false"))) {
				StatisticsUtil.onEvent("22207", null);
				(new ConfirmDialog(context))
						.setTitle("提示")
						.setMessage(
								String.format(
										ResourceUtil.getString(
												context,
												"aipay_v_balance_tips"),
										new Object[] {
												balance.toString(),
												amount.toString() }))
						.setNegativeButton("取消",
								new BalanceCancelListener(this))
						.setPositiveButton(
								"确定",
								new ConfirmPayListener(this, payType)).show();
			} else {
				startPay(payType);
			}
		} else {
			(new ConfirmDialog(context)).setTitle("提示")
					.setMessage(
							ResourceUtil
									.getString(
											context,
											"aipay_v_balance_laking"))
					.setPositiveButton("确定", new ForcePayConfirmListener(this, payType))
					.setNegativeButton("取消", new CancelDialogListener(this)).show();
		}
	}

	public PayHubView(Context context) {
		super(context);
		this.context = context;
		prefs = new PrefsHelper(context);
		setLayoutParams(new android.widget.RelativeLayout.LayoutParams(-1, -1));
		// Only the layout-mode-0 layout is looked up for the inline fee list and frame. In the
		// other mode feeInfoList and feeInfoFrame stay null, and ViewClickHandler touches them
		// only in mode 0.
		if (IfMgrConfig.layoutMode == 0) {
			LayoutInflater
					.from(context)
					.inflate(
							ResourceUtil
									.getLayoutId(
											context,
											"aipay_pay_hub_h"),
							this);
			feeInfoList = (ListView) findViewById(ResourceUtil.getId(context,
					"lv_feeinfo_aipay"));
			feeInfoFrame = (FrameLayout) findViewById(ResourceUtil.getId(context,
					"fl_feeinfo_aipay"));
			feeInfoFrame.setVisibility(View.GONE);
		} else {
			LayoutInflater
					.from(context)
					.inflate(
							ResourceUtil
									.getLayoutId(
											context,
											"aipay_pay_hub_v"),
							this);
		}
		titleBar = new TitleBar(
				context,
				findViewById(ResourceUtil.getId(
						context,
						"v_title_bar_aipay")));
		titleBar.init();
		// clickListener is a field initializer, and Java runs field initializers before this
		// constructor body, so it is already set here and for the other views below.
		titleBar.setRightButton(
				ResourceUtil
						.getDrawableId(
								context,
								"aipay_account_register_selector"),
				clickListener);
		payTypeList = (ListView) findViewById(ResourceUtil
				.getId(
						context,
						"ll_paytype_aipay"));
		appNameView = (TextView) findViewById(ResourceUtil.getId(
				context,
				"tv_appname_aipay"));
		waresNameView = (TextView) findViewById(ResourceUtil.getId(
				context,
				"tv_wares_name_aipay"));
		priceView = (TextView) findViewById(ResourceUtil
				.getId(
						context,
						"tv_price_aipay"));
		moreView = (TextView) findViewById(ResourceUtil.getId(
				context,
				"tv_more_aipay"));
		moreView.setOnClickListener(clickListener);
		noticeLayout = (LinearLayout) findViewById(ResourceUtil.getId(
				context,
				"ll_notice_aipay"));
		noticeView = (TextView) findViewById(ResourceUtil.getId(
				context,
				"tv_notice_aipay"));
		noticeDeleteView = (ImageView) findViewById(ResourceUtil.getId(
				context,
				"iv_notice_del_aipay"));
		noticeDeleteView.setOnClickListener(clickListener);
		feeTypeView = (TextView) findViewById(ResourceUtil.getId(
				context,
				"tv_feetype_aipay"));
		moreFeeInfoIcon = (ImageView) findViewById(ResourceUtil.getId(
				context,
				"iv_more_feeinfo_aipay"));
		feeInfoLayout = (LinearLayout) findViewById(ResourceUtil.getId(
				context,
				"ll_feeinfo_aipay"));
		feeInfoLayout.setOnClickListener(clickListener);
		payTypeAdapter = new PayTypeAdapter(context, false);
		PayOrderInfo payorderinfo = SessionState.getInstance().orderInfo;
		appNameView.setText(payorderinfo.getAppName());
		waresNameView.setText(payorderinfo.getWaresName());
		// The price text is calcAmount of the default fee divided by 100 and shown to two places,
		// so 500 gives "5.00元".
		BigDecimal bigdecimal = new BigDecimal(
				(new StringBuilder())
						.append(
								PaySender.calcAmount(payorderinfo
										.getDefaultFee())).toString());
		priceView.setText((new StringBuilder())
				.append(bigdecimal.divide(new BigDecimal(100)).setScale(2)
						.toString()).append("元").toString());
		if (payorderinfo.getFeeInfos().size() > 1)
			moreFeeInfoIcon.setVisibility(View.VISIBLE);
		else
			moreFeeInfoIcon.setVisibility(View.GONE);
		if (payorderinfo.noticeCount > 0) {
			noticeLayout.setVisibility(View.VISIBLE);
			noticeView.setText(buildNoticeText());
		} else {
			noticeLayout.setVisibility(View.GONE);
		}
		FeeInfo feeinfo = payorderinfo.getDefaultFee();
		feeTypeView.setText(feeinfo.getName());
		// buildPayTypeLists must run before the adapter update so that shownPayTypes and showType
		// are filled.
		buildPayTypeLists(feeinfo);
		payTypeList.setAdapter(payTypeAdapter);
		payTypeAdapter.update(this.shownPayTypes, showType, this);
	}

	/**
	 * Rebuilds shownPayTypes, hiddenPayTypes and showType from the order's pay types after
	 * PayType.filter. The last used type from prefs goes to the front of the shown list and sets
	 * showType 2. This does not happen if balance is already shown alone, or if the last used type
	 * is balance and its price exceeds its amount. Any type that is not shown ends up in the
	 * hidden list.
	 */
	void buildPayTypeLists(FeeInfo feeinfo) {
		shownPayTypes.clear();
		hiddenPayTypes.clear();
		showType = 0;
		int lastPayType = prefs.getInt("last_pety_type_key");
		ArrayList arraylist = SessionState.getInstance().orderInfo
				.getPayTypes();
		java.util.Iterator iterator;
		iterator = PayType.filter(context, arraylist).iterator();
		// Example: the last used type is 15, and the types are [7 priced 500 with an amount of
		// 300, a supported 15]. Type 7 gives shown [7] and showType 1. Type 15 then matches the
		// last used type, but showType is 1, so its case puts it in hidden. moreView ends visible.
		do {
			if (!iterator.hasNext())
				break;
			PayType paytype = (PayType) iterator.next();
			// shown is true when paytype ended up in shownPayTypes, and false sends it to the
			// hidden list.
			boolean shown;
			// the last used pay type goes first
			if (lastPayType == paytype.getType() && showType != 1
					&& (lastPayType != 7 || paytype.price <= PaySender.calcAmount(paytype, 
							SessionState.getInstance().orderInfo.getDefaultFee())) ) {
				if (shownPayTypes.size() > 0)
					shownPayTypes.add(0, paytype);
				else
					shownPayTypes.add(paytype);
				showType = 2;
				shown = true;
			} else {
				switch (paytype.getType()) {
				default:
					shown = false;
					break;

				case 7: // '\007'
					int payAmount = PaySender.calcAmount(paytype,
							SessionState.getInstance().orderInfo.getDefaultFee());
					LogUtil.log((new StringBuilder())
							.append(paytype.price).append(" ").append(payAmount)
							.toString());
					// Balance is shown only when its price covers the amount, as in 500 >= 300. It
					// then stands alone, and the last-used and type-15 paths are closed to the
					// types that follow.
					shown = paytype.price >= payAmount;
					if (shown) {
						hiddenPayTypes.addAll(shownPayTypes);
						shownPayTypes.clear();
						shownPayTypes.add(paytype);
						showType = 1;
						LogUtil.log("mShowType == PaytypeAdapter.TYPE_AIBEI");
					}
					break;

				case 15: // '\017'
					if (showType != 1 && paytype.isSupported()) {
						shownPayTypes.add(paytype);
						shown = true;
					} else {
						shown = false;
					}
					break;
				}
			}
			if (!shown)
				hiddenPayTypes.add(paytype);
		} while (true);
		// If nothing qualified, the "more" button is hidden and every hidden type is shown
		// instead. Otherwise "more" lets the user append the hidden types.
		if (shownPayTypes.size() > 0)
			moreView.setVisibility(View.VISIBLE);
		else {
			moreView.setVisibility(View.GONE);
			shownPayTypes.addAll(hiddenPayTypes);
		}
	}

	/**
	 * Joins the title and content of each order notice, each prefixed by four spaces, into one
	 * string. With no notices it returns an empty string.
	 */
	private static String buildNoticeText() {
		StringBuilder stringbuilder = new StringBuilder();
		List<NoticeItem> list = new ArrayList<NoticeItem>();
		list.addAll(SessionState.getInstance().orderInfo.notices);
		for (NoticeItem noticeitem : list)
			stringbuilder = stringbuilder.append(
					(new StringBuilder("    ")).append(noticeitem.getTitle()).toString() )
					.append(
							(new StringBuilder("    "))
									.append(noticeitem.getContent()).toString());

		return stringbuilder.toString();
	}

	/**
	 * Charges SessionState.payAmount for the current order. The result arrives in
	 * BalancePayCallback together with the chosen pay type.
	 */
	final void startPay(PayType paytype) {
		PayOrderRequest payorderrequest = new PayOrderRequest();
		payorderrequest
				.setOrderId(SessionState.getInstance().orderInfo.getOrderId());
		payorderrequest
				.setPayType(SessionState.getInstance().orderInfo
						.getDefaultFee().getFeeId());
		// The amount comes from payAmount, so onPayTypeSelected must have set it before this
		// request is built.
		payorderrequest.setAmount(SessionState.getInstance().payAmount);
		payorderrequest.prepare();
		(new PaySender()).send((Activity) context, payorderrequest,
				new BalancePayCallback(this, paytype));
	}

	private OnClickListener clickListener = new ViewClickHandler(this);

	@Override
	public final void refresh() {
		LogUtil.log("refresh");
		// Redraws from the current lists without rebuilding them. BalancePayCallback calls it
		// after resetting the balance.
		payTypeAdapter.update(shownPayTypes, showType, this);
	}

	@Override
	public final void onPayTypeSelected(PayType paytype) {
		// Returns without doing anything if either the pay type or the order is missing.
		if (paytype == null || SessionState.getInstance().orderInfo == null)
			return;
		LogUtil.log((new StringBuilder()).append(paytype.type).toString());
		// payAmount is set before the dispatch because payWithBalance and startPay read it from
		// the session.
		SessionState.getInstance().payAmount = PaySender.calcAmount(paytype,
				SessionState.getInstance().orderInfo.getDefaultFee());
		switch (paytype.type) {
		case 7:
			payWithBalance(paytype);
			break;
		// Types 2 and 8 post the same message, what 5 with the account view flags {true, false},
		// to PayServiceView.
		case 2: {
			Message message = PayServiceView.getInstance().getHandler().obtainMessage();
			message.what = 5;
			message.obj = paytype;
			message.arg1 = PaySender.ACCOUNT_VIEW_ARG;
			Bundle bundle = new Bundle();
			bundle.putBooleanArray(
					"account_view_param", new boolean[] { true, false });
			message.setData(bundle);
			PayServiceView.getInstance().postMessage(message);
			break;
		}
		case 8: {
			Message message = PayServiceView.getInstance().getHandler().obtainMessage();
			message.what = 5;
			message.obj = paytype;
			message.arg1 = PaySender.ACCOUNT_VIEW_ARG;
			Bundle bundle = new Bundle();
			bundle.putBooleanArray(
					"account_view_param", new boolean[] { true, false });
			message.setData(bundle);
			PayServiceView.getInstance().postMessage(message);
			break;
		}
		default:
			// Every other type goes to a pay plugin, and its result comes back through
			// PayCallback.
			PayPlugin.launch((Activity) context, false, paytype.type,
					SessionState.getInstance().orderInfo.getDefaultFee(),
					paytype, 0, new PayCallback(this, paytype));
			break;
		}
	}

}
