package com.fentenix.pay.mobile.protocol.request;

import com.fentenix.payment.request.PayRequestManager;

/**
 * A request signed with the session's order key.
 */
public class KeyedRequest extends BaseRequest {
    public transient String signKey;

    protected KeyedRequest() {
        super(769);
        signKey = PayRequestManager.getInstance().getOrderInfo();
    }
}
