// Stand-in for the Alipay mobile SDK's AliPay (com.alipay.android.app.sdk), which is not served
// on Maven Central. It is a billing stand-in: no payment ever takes place. An order string without
// the fields Alipay requires is answered 4001 (bad data), every other order 6001 (cancelled).
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
    private final Activity activity;
    private final Handler handler;

    public AliPay(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /** Returns "resultStatus={code};memo={text};result={}" as the real SDK does. */
    public String pay(String orderInfo) {
        boolean wellFormed = orderInfo != null && orderInfo.contains("out_trade_no=\"")
                && orderInfo.contains("sign=\"") && orderInfo.contains("total_fee=\"");
        String status = wellFormed ? "6001" : "4001";
        String memo = wellFormed ? "cancelled" : "bad order data";
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }
}
