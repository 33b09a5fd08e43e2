package com.fentenix.pay.mobile.protocol.response;

/**
 * Reply to a pay order: the result code and the server's message.
 */
public class PayResponse extends BaseResponse {
    public String message = "";
}
