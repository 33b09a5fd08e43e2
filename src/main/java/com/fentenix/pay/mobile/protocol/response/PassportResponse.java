package com.fentenix.pay.mobile.protocol.response;

/**
 * Reply to a login or register request: the account name and its login token.
 */
public class PassportResponse extends BaseResponse {
    public String userName = "";
    public String token = "";
}
