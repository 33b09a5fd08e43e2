/*
 * Base of the login and register requests, which pass their own command ids.
 */
package com.fentenix.pay.mobile.protocol.request;

public class PassportRequest extends BaseRequest {
    protected PassportRequest(int commandId) {
        super(commandId);
    }
}
