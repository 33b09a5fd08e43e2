package com.fentenix.session;

import com.fentenix.pay.mobile.protocol.response.PricingResponse;

/**
 * State of the current payment: the order's app and ware and the pricing result.
 */
public class PaySession {
    private static final PaySession instance = new PaySession();
    public String appId = "";
    public String waresId = "";
    public String itemCode = "";
    public String transId = "";
    public PricingResponse pricingResult;

    public static PaySession getInstance() {
        return instance;
    }
}
