package com.fentenix.pay.mobile.iapppaysecservice.net;

import android.app.Activity;

import com.fentenix.pay.mobile.protocol.bean.FeeInfo;
import com.fentenix.pay.mobile.protocol.bean.PayType;
import com.fentenix.pay.mobile.protocol.request.PayOrderRequest;
import com.fentenix.pay.mobile.protocol.response.BaseResponse;
import com.fentenix.payment.request.PayRequestManager;

/**
 * Sends pay orders and works out the amounts to pay, in fen.
 */
public class PaySender {
    /** Message.arg1 for the account page. */
    public static final int ACCOUNT_VIEW_ARG = 0;

    public static int calcAmount(FeeInfo fee) {
        return fee == null ? 0 : fee.getAmount();
    }

    /** The fee's amount less the pay type's discount (percent). */
    public static int calcAmount(PayType type, FeeInfo fee) {
        int amount = calcAmount(fee);
        float discount;
        try {
            discount = Float.parseFloat(type.discount);
        } catch (RuntimeException e) {
            discount = 0;
        }
        return amount - (int) (amount * discount / 100);
    }

    /** Sends the order; the reply (a PayResponse) goes to callback. */
    public void send(Activity activity, PayOrderRequest request, final RequestCallback callback) {
        PayRequestManager.getInstance().sendRequest(activity, request,
                new com.fentenix.pay.mobile.iapppaysecservice.callback.RequestCallback() {
                    @Override
                    public void onResult(BaseResponse response) {
                        callback.onResponse(response);
                    }
                });
    }
}
