package com.fentenix.pay.mobile.protocol.request;

/**
 * Pays an order from the account balance: amount in fen.
 */
public class PayOrderRequest extends KeyedRequest {
    public String orderId = "";
    public String payType = "";
    public int amount;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
