package com.fentenix.pay.mobile.protocol.request;

/**
 * Asks the server to price a signed order.
 */
public class PassportQueryRequest extends BaseRequest {
    public String transData;

    public PassportQueryRequest(String transData) {
        super(6);
        this.transData = transData;
    }
}
