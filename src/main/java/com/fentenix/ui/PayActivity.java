package com.fentenix.ui;

import android.app.ProgressDialog;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.fentenix.mpay.ifmgr.d;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.fentenix.pay.mobile.protocol.request.PassportQueryRequest;
import com.fentenix.payment.request.PayRequestManager;
import com.fentenix.session.PaySession;
import com.fentenix.session.SessionState;

import org.json.JSONObject;

/**
 * The pay screen started by the SDK entry for a signed order. It waits for the background login,
 * has the server price the order and then shows the pay hub; its result goes back to the entry's
 * callback: 1001 paid, 1002 failed, 1003 cancelled, 1004 in progress.
 */
public class PayActivity extends BaseActivity {
    public static final String EXTRA_ORDER = "transdata";
    public static final int PAID = 1001;
    public static final int FAILED = 1002;
    public static final int CANCELLED = 1003;
    public static final int IN_PROGRESS = 1004;

    public Activity context;
    public PrefsHelper payPrefs;
    public String currentChannel = "";
    public String encryptedSign;
    public String encryptedTransId;
    public boolean showPayPrompt = false;
    private String order;
    private FrameLayout root;
    private Handler handler;
    private boolean done = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        payPrefs = new PrefsHelper(this);
        root = new FrameLayout(this);
        setContentView(root);
        order = getIntent().getStringExtra(EXTRA_ORDER);
        if (TextUtils.isEmpty(order)) {
            onPayFailed();
            return;
        }
        try {
            JSONObject data = new JSONObject(order.substring(0, order.lastIndexOf("&sign=")));
            PaySession.getInstance().appId = data.optString("appid");
            PaySession.getInstance().waresId = data.optString("waresid");
        } catch (Exception e) {
            onPayFailed();
            return;
        }
        handler = new Handler();
        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("正在登录, 请稍候...");
        progress.show();
        handler.post(new PrereadPoller(this, progress, handler));
    }

    /** Has the server price the order; RemotePricingCallback takes the reply. */
    public void startPay() {
        PayRequestManager.getInstance().sendRequest(this, new PassportQueryRequest(order),
                new RemotePricingCallback(this));
    }

    /** Shows the pay hub for the priced order, in place of the one an earlier pricing showed. */
    public void onSecurePayPlugin() {
        SessionState.getInstance().orderInfo = PaySession.getInstance().pricingResult;
        root.removeAllViews();
        new PayServiceView(this, root).setListener(this);
    }

    public void showPromtPayDialog() {
        com.fentenix.ui.widget.CommonDialog dialog = new com.fentenix.ui.widget.CommonDialog(this)
                .setTitle("提示").setMessage("确认支付?").setCancelable(false);
        dialog.setPositiveButton("确定", new SavePreferenceClickListener(this, dialog)).show();
    }

    /** The charge page of the channel, or "" when there is no channel. */
    public static String getChargeUrl(String channel, String cardType, int fee) {
        if (TextUtils.isEmpty(channel)) {
            return "";
        }
        return channel + (channel.indexOf('?') < 0 ? "?" : "&") + "cardtype=" + Uri.encode(cardType) + "&fee=" + fee;
    }

    /** The payment goes on in the browser. */
    public void openPayUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        finishWithCode(IN_PROGRESS);
    }

    /** Once a plugin is done the server is asked again. */
    public void onRefresh() {
        startPay();
    }

    public void onPaySuccess() {
        finishWithCode(PAID);
    }

    public void onPayFailed() {
        finishWithCode(FAILED);
    }

    public void onBack() {
        finishWithCode(CANCELLED);
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /** Hands the result, with the server's sign, to the entry's callback once and closes. */
    public void finishWithCode(int code) {
        if (done) {
            return;
        }
        done = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        d.finish(code, encryptedSign);
        finish();
    }
}
