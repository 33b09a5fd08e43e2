/*
 * Recharge screen: the user picks a preset or types a whole amount of at least 5, then pays it
 * through one of two routes chosen by radio buttons. On the Alipay route, the order string from
 * buildOrderInfo is sent to the server with the user's token. The returned signature and order
 * number are appended to it, the AliPay SDK is called on a worker thread, and its result string
 * reaches the main thread through resultHandler. On the other route, the server supplies an order
 * number and requestPayment acts on the return code given to its callback. Successful outcomes end
 * in returnSuccess, which finishes with RESULT_OK and the amount under "num"; back navigation
 * finishes with RESULT_CANCELED.
 */
package com.lanvavik.weishi.student.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fentenix.mpay.a.b;
import com.fentenix.mpay.ifmgr.c;
import com.fentenix.mpay.ifmgr.d;
import com.lanvavik.weishi.common.model.BaseModel;
import com.lanvavik.weishi.common.model.DerivedModel;
import com.lanvavik.weishi.common.model.EventCenter;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.PayAuthEntity;
import com.lanvavik.weishi.common.serverapi.entity.PayOrderEntity;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.entity.UserInfoEntity;
import com.lanvavik.weishi.common.serverapi.handler.GetPayOrderHandler;
import com.lanvavik.weishi.common.serverapi.handler.PayAuthHandler;
import com.lanvavik.weishi.common.util.AppUtils;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.activity.BaseFragmentActivity;
import com.lanvavik.weishi.ui.dialog.LoadingDialog;
import com.lanvavik.weishi.ui.dialog.LoadingState;
import com.lanvavik.weishi.ui.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PayActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Shared loading dialog, shown before each server request and dismissed first thing in each
     * server callback.
     */
    LoadingDialog loadingDialog = LoadingDialog.getInstance();

    /**
     * Handed to the dialog on every show and reset just before it; a callback that finds it
     * cancelled drops the server result without showing anything.
     */
    LoadingState loadingTask = new LoadingState();

    /**
     * Logged-in user from App.getUserInfo(). onCreate finishes at once when it is null, so later
     * code reads its token and userId without a null check.
     */
    private UserInfoEntity userInfo;

    private RadioButton alipayRadio;

    private RadioButton fentenixRadio;

    /**
     * One of the four preset buttons (5, 10, 50, 100). selectAmount highlights one of them and
     * resetAmountButtons returns all four to the plain style.
     */
    private TextView button5;

    private TextView button10;

    private TextView button50;

    private TextView button100;

    /**
     * The recharge button parses only this text, so presets take effect by writing their value
     * into it.
     */
    EditText amountInput;

    /**
     * Shows the input value formatted with R.string.recharge_price; refreshed on text change, on
     * focus loss and by selectAmount.
     */
    TextView priceText;

    /**
     * Set only by a recharge click that passes validation, then read by requestPayment and
     * returnSuccess, so tapping a preset alone does not change it.
     */
    int amount;

    /**
     * String value of the highlighted preset, or null when no preset is highlighted; the text
     * watcher compares the input against it.
     */
    String selectedAmount;

    /**
     * 保存交易状态码/描述对应关系
     */
    static final Map resultMessages = new HashMap();
    static {
        // Codes missing from this map fall back to R.string.alipay_status_99 in resultHandler; of
        // the codes here, only 9000 leads to returnSuccess.
        resultMessages.put("9000", "");
        resultMessages.put("4000", "");
        resultMessages.put("4001", "数据格式不正确");
        resultMessages.put("4003", "该用户绑定的支付宝账户被冻结或不允许支付");
        resultMessages.put("4004", "该用户已解除绑定");
        resultMessages.put("4005", "绑定失败或没有绑定");
        resultMessages.put("4006", "");
        resultMessages.put("4010", "");
        resultMessages.put("6000", "支付服务正在进行升级操作");
        resultMessages.put("6001", "用户中途取消支付操作");
        resultMessages.put("7001", "");
    }

    /**
     * 支付结果Handler, 处理返回数据
     */
    Handler resultHandler = new Handler() {
        // The handler is created with the activity on the main thread, so the pay thread's result
        // is handled there. A null result only shows the generic error.
        public void handleMessage(Message msg) {
            String content = (String) msg.obj;
            String unknownError = getString(R.string.alipay_status_99);
            if (content == null) {
                ToastUtils.show(PayActivity.this, unknownError);
                return;
            }
            switch (msg.what) {
                case 1:
                case 2:
                    // Strips braces so that, e.g., resultStatus={9000};memo={...} becomes
                    // resultStatus=9000;memo=..., from which extractBetween returns 9000.
                    content = content.replace("{", "").replace("}", "");
                    String resultStatus = extractBetween(content, "resultStatus=", ";memo");
                    // The toast is shown for every code, including the success code, before the
                    // success check.
                    String message = resultMessages.containsKey(resultStatus) ? (String) resultMessages.get(resultStatus) : unknownError;

                    ToastUtils.show(PayActivity.this, message);
                    // Any other code leaves the screen open for another attempt.
                    if (resultStatus.equals("9000")) {
                        returnSuccess();
                    }
                    break;
            }
        }
    };

    /**
     * System back reports RESULT_CANCELED with the launching intent before super finishes the
     * activity.
     */
    public void onBackPressed() {
        setResult(RESULT_CANCELED, getIntent());
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // Registered before the user check; when finish runs right away, onDestroy still performs
        // the matching unregister.
        EventCenter.register(this);

        userInfo = App.getUserInfo();
        // Without a user there is no token for the server calls, so the screen closes before any
        // view is bound.
        if (userInfo == null) {
            finish();
            return;
        }

        TextView textViewTitle = (TextView) findViewById(R.id.header_layout_title);
        textViewTitle.setText(getString(R.string.hint_account_recharge));

        findViewById(R.id.header_layout_back).setVisibility(View.VISIBLE);
        findViewById(R.id.header_layout_back).setOnClickListener(this);
        ((Button) findViewById(R.id.activity_pay_recharge_button)).setOnClickListener(this);

        alipayRadio = (RadioButton) findViewById(R.id.activity_pay_payment_alipay);
        fentenixRadio = (RadioButton) findViewById(R.id.activity_pay_payment_fentenix);

        button5 = (TextView) findViewById(R.id.activity_pay_recharge_5);
        button10 = (TextView) findViewById(R.id.activity_pay_recharge_10);
        button50 = (TextView) findViewById(R.id.activity_pay_recharge_50);
        button100 = (TextView) findViewById(R.id.activity_pay_recharge_100);

        priceText = (TextView) findViewById(R.id.activity_pay_recharge_price);

        button5.setOnClickListener(this);
        button10.setOnClickListener(this);
        button50.setOnClickListener(this);
        button100.setOnClickListener(this);

        amountInput = (EditText) findViewById(R.id.activity_pay_recharge_input);
        // On focus loss the price text is refreshed from the input, with empty text shown as 0.
        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String amount = (amountInput.getText() == null ? "0" : amountInput.getText().toString());
                    if (TextUtils.isEmpty(amount)) {
                        amount = "0";
                    }

                    priceText.setText(String.format(getString(R.string.recharge_price), amount));
                }
            }
        });

        amountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String amount = (amountInput.getText() == null ? "0" : amountInput.getText().toString());
                if (TextUtils.isEmpty(amount)) {
                    amount = "0";
                }

                priceText.setText(String.format(getString(R.string.recharge_price), amount));

                // Typing anything other than the highlighted preset's value removes the highlight;
                // when no preset is selected, nothing changes.
                if (selectedAmount != null && !selectedAmount.equals(amount)) {
                    resetAmountButtons();
                }
            }
        });

        // Starts with the 10 preset highlighted and the input holding 10. Because the text equals
        // selectedAmount, the watcher keeps the highlight.
        selectAmount(button10, 10);
        amountInput.setText("10");

        d.a(this, 1, "");
        d.a(this);
    }

    protected void onDestroy() {
        // Pairs with the register in onCreate, so the finished activity stops receiving events.
        EventCenter.unregister(this);
        super.onDestroy();
    }

    /**
     * Receives BaseModel events from EventCenter. A DerivedModel shows the order message and any
     * other model shows the recharge message. In both cases MainActivity is brought forward with
     * FLAG_ACTIVITY_CLEAR_TOP and this screen finishes.
     */
    public void onEventMainThread(BaseModel model) {
        if (model instanceof DerivedModel) {
            ToastUtils.show(this, getString(R.string.hint_success_order));
        } else {
            ToastUtils.show(this, getString(R.string.hint_success_recharge));
        }

        Intent intent = new Intent(PayActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    protected String getTAG() {
        return "PayActivity";
    }

    public void onClick(View v) {
        String price;
        switch (v.getId()) {
            case R.id.header_layout_back:
                // Header back behaves like system back: RESULT_CANCELED with the launching intent.
                setResult(RESULT_CANCELED, getIntent());
                finish();
                break;
            case R.id.activity_pay_recharge_5:
                selectAmount(button5, 5);
                break;
            case R.id.activity_pay_recharge_10:
                selectAmount(button10, 10);
                break;
            case R.id.activity_pay_recharge_50:
                selectAmount(button50, 50);
                break;
            case R.id.activity_pay_recharge_100:
                selectAmount(button100, 100);
                break;
            case R.id.activity_pay_recharge_button:
                // Integer.parseInt rejects empty, non-numeric and decimal text, e.g. "" or "5.5"
                // shows the format error; "3" parses but fails the minimum check below.
                price = (amountInput.getText() == null ? "0" : amountInput.getText().toString());
                int parsedAmount;
                try {
                    parsedAmount = Integer.parseInt(price);
                } catch (NumberFormatException e) {
                    ToastUtils.show(PayActivity.this, getString(R.string.err_price_format));
                    break;
                }

                if (parsedAmount < 5) {
                    ToastUtils.show(PayActivity.this, getString(R.string.msg_recharge_min_5));
                    break;
                }

                // Stored only after both checks pass, so the amount paid and the amount returned
                // come from the last valid click.
                amount = parsedAmount;

                // When neither radio is checked, the click ends after validation without any
                // request.
                if (alipayRadio.isChecked()) {
                    String info;
                    try {
                        // The same orderInfo is sent to the server and later used as the prefix of
                        // the pay parameters, so both uses see identical text.
                        info = buildOrderInfo(amount);
                    } catch (UnsupportedEncodingException e) {
                        Logger.error(getTAG(), "encode info error, e:" + e.getMessage());
                        break;
                    }

                    final String orderInfo = info;

                    PayAuthHandler handler = new PayAuthHandler(this, new ServerCallback() {

                        @Override
                        public void onResult(Object data, ServerErrorEntity error) {
                            onPayAuthResult((PayAuthEntity) data, error);
                        }

                        public void onPayAuthResult(PayAuthEntity data, ServerErrorEntity error) {
                            loadingDialog.dismiss();

                            // A cancelled dialog discards the result, even a successful one.
                            if (loadingTask.isCancelled()) {
                                return;
                            }

                            if (data == null) {
                                // Without data, the server's error text is shown, or the network
                                // error when there is none.
                                ToastUtils.show(PayActivity.this, error == null ? getString(R.string.err_network) : error.msg);
                                return;
                            }

                            String sign;
                            try {
                                sign = URLEncoder.encode(data.signature, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                Logger.error(getTAG(), "encode sign error:" + e.getMessage());
                                ToastUtils.show(PayActivity.this, error == null ? getString(R.string.err_network) : error.msg);
                                return;
                            }

                            // Final layout: orderInfo, then &sign="<URL-encoded signature>",
                            // &sign_type="RSA" and &out_trade_no="<server order number>".
                            final String orderParam = orderInfo + "&sign=\"" + sign + "\"&" + getSignType() + "&"
                                    + buildOutTradeNo(data.orderno);

                            Logger.debug(getTAG(), "start pay");
                            Logger.debug(getTAG(), "info: " + orderParam);

                            // 进行alipay 调用操作
                            Thread payThread = new Thread() {
                                public void run() {
                                    com.alipay.android.app.sdk.AliPay alipay = new com.alipay.android.app.sdk.AliPay(PayActivity.this, resultHandler);

                                    String result = alipay.pay(orderParam);
                                    Logger.debug(getTAG(), "result = " + result);

                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = result;
                                    resultHandler.sendMessage(msg);
                                }
                            };
                            payThread.start();
                        }
                    });

                    // Reset before show, so a cancel from an earlier request does not suppress
                    // this one.
                    loadingTask.reset();
                    loadingDialog.show(getSupportFragmentManager(), getTAG(), loadingTask);

                    handler.payAuth(orderInfo, userInfo.token);
                } else if (fentenixRadio.isChecked()) {
                    GetPayOrderHandler handler = new GetPayOrderHandler(this, new ServerCallback() {
                        @Override
                        public void onResult(Object data, ServerErrorEntity error) {
                            onPayOrderResult((PayOrderEntity) data, error);
                        }

                        public void onPayOrderResult(PayOrderEntity data, ServerErrorEntity error) {
                            loadingDialog.dismiss();

                            if (loadingTask.isCancelled()) {
                                return;
                            }

                            // An order number is required to continue; otherwise the server's
                            // message or the network error is shown.
                            if (data != null && !TextUtils.isEmpty(data.orderno)) {
                                // Reads the amount field when the callback runs, which holds the
                                // value stored by the last valid click.
                                requestPayment(amount, data.orderno);
                            } else if (error != null && !TextUtils.isEmpty(error.msg)) {
                                ToastUtils.show(PayActivity.this, error.msg);
                            } else {
                                ToastUtils.show(PayActivity.this, getString(R.string.err_network));
                            }
                        }
                    });

                    loadingTask.reset();
                    loadingDialog.show(getSupportFragmentManager(), getTAG(), loadingTask);

                    handler.requestPayOrder(userInfo.token);
                }

                break;
        }
    }

    /**
     * Builds key="value" pairs joined by &. Each append after the first opens with the closing
     * quote of the previous value, and the last append closes notify_url. total_fee is the whole
     * amount, e.g. 10 gives total_fee="10". Only notify_url is URL-encoded.
     */
    private String buildOrderInfo(int amount) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        sb.append("partner=\"");
        sb.append("");
        sb.append("\"&seller_id=\"");
        sb.append("");
        sb.append("\"&service=\"mobile.securitypay.pay");
        sb.append("\"&_input_charset=\"utf-8");
        sb.append("\"&subject=\"" + getString(R.string.order_subject));
        sb.append("\"&payment_type=\"1");
        sb.append("\"&total_fee=\"" + amount);
        sb.append("\"&body=\"" + getString(R.string.order_body));

        sb.append("\"&app_id=\"" + String.valueOf(userInfo.userId));

        String version = AppUtils.getVersionName(this);
        // appenv is the Android release string, followed by ^version= and the app's version name.
        String env = Build.VERSION.RELEASE + "^version=" + version;
        sb.append("\"&appenv=\"" + env);

        sb.append("\"&notify_url=\"");
        sb.append(URLEncoder.encode("http://api.payments.example/alipay/notify", "UTF-8"));
        sb.append("\"");

        return (new String(sb));
    }

    /**
     * The order number is quoted as given, without encoding.
     */
    private String buildOutTradeNo(String orderno) {
        return "out_trade_no=\"" + orderno + "\"";
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    final String getSignType() {
        // Inserted between the sign pair and out_trade_no when the pay parameters are assembled.
        return "sign_type=\"RSA\"";
    }

    /**
     * Returns the text after the first occurrence of start, up to the first occurrence of end, or
     * to the end of the string when end is null. If substring throws, e.g. because end is absent,
     * the error is logged and the whole message is returned.
     */
    final String extractBetween(String message, String start, String end) {
        int i = message.indexOf(start);
        i += start.length();
        try {
            return (end != null) ? message.substring(i, message.indexOf(end)) : message.substring(i);
        } catch (Exception e) {
            Logger.error("PayActivity", e.getMessage());
        }
        return message;
    }

    private void requestPayment(int amount, String orderno) {
        String appid = "";
        String appKey = "";

        b transdata = new b();
        transdata.a("notifyurl", (Object) "http://api.payments.example/aibei/callback");
        transdata.a("appid", (Object) appid);
        transdata.a("waresid", Integer.valueOf(1));
        transdata.a("exorderno", (Object) orderno);
        // price is the amount times 100, e.g. a recharge of 10 is sent as 1000, while the Alipay
        // route sends the plain amount.
        transdata.a("price", Integer.valueOf(amount * 100));
        transdata.a("cpprivateinfo", (Object) "123456");

        String signed = transdata.a(appKey);
        Logger.debug("PayActivity", "pay request signed:" + signed);

        d.a(this, signed, new c() {

            @Override
            public void a(int retCode, String signValue, String reserved) {
                // 1001 counts as paid only when signValue is non-null and the b.a condition below
                // holds; either failure shows the generic error and keeps the screen open.
                if (1001 == retCode) {
                    Logger.debug(getTAG(), "signValue = " + signValue);

                    if (signValue == null) {
                        ToastUtils.show(PayActivity.this, getString(R.string.alipay_status_99));
                        Logger.error(getTAG(), "signValue is null ");
                        return;
                    }

                    if (b.a(signValue, "")) {
                        Logger.debug(getTAG(), "is legal sign");
                    } else {
                        Logger.error(getTAG(), "is not legal sign");
                        ToastUtils.show(PayActivity.this, getString(R.string.alipay_status_99));
                        return;
                    }

                    ToastUtils.show(PayActivity.this, getString(R.string.hint_success_payment));
                    returnSuccess();
                } else if (1003 == retCode) {
                    Logger.error(getTAG(), "return cancel");
                    ToastUtils.show(PayActivity.this, getString(R.string.hint_cancel_payment));
                } else if (1004 == retCode) {
                    Logger.error(getTAG(), "return handling");
                    ToastUtils.show(PayActivity.this, getString(R.string.hint_handling_payment));
                    returnSuccess();
                } else {
                    Logger.error(getTAG(), "return Error");
                    ToastUtils.show(PayActivity.this, getString(R.string.alipay_status_99));
                }
            }
        });
    }

    /**
     * Clears all highlights, then highlights the given button and records its value before writing
     * it to the input, so the watcher fired by setText sees matching text. The cast assumes a
     * TextView, which each of the four preset buttons is.
     */
    private void selectAmount(View button, int amount) {
        resetAmountButtons();

        selectedAmount = String.valueOf(amount);
        button.setBackgroundResource(R.drawable.bg_activity_area_menu_selected);
        ((TextView) button).setTextColor(getResources().getColor(R.color.text_dark));

        amountInput.setText(String.valueOf(amount));
        priceText.setText(String.format(getString(R.string.recharge_price), String.valueOf(amount)));
    }

    /**
     * Also sets selectedAmount to null, so the watcher stops comparing until another preset is
     * chosen.
     */
    final void resetAmountButtons() {
        selectedAmount = null;

        button5.setBackgroundResource(R.drawable.bg_activity_area_menu);
        button5.setTextColor(getResources().getColor(R.color.text_gray_2));

        button10.setBackgroundResource(R.drawable.bg_activity_area_menu);
        button10.setTextColor(getResources().getColor(R.color.text_gray_2));

        button50.setBackgroundResource(R.drawable.bg_activity_area_menu);
        button50.setTextColor(getResources().getColor(R.color.text_gray_2));

        button100.setBackgroundResource(R.drawable.bg_activity_area_menu);
        button100.setTextColor(getResources().getColor(R.color.text_gray_2));
    }

    /**
     * Refreshes the stored user info, puts the validated amount into the launching intent as
     * "num", and sets RESULT_OK before finish so the caller receives it.
     */
    final void returnSuccess() {
        App.updateUserInfo();

        getIntent().putExtra("num", amount);
        setResult(RESULT_OK, getIntent());

        finish();
    }
}
