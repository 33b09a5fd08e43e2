/*
 * End-session request with command 3 and no fields of its own.
 */
package com.fentenix.pay.mobile.protocol.request;

public class EndSessionRequest extends SessionRequest {
    public EndSessionRequest() {
        super(3);
    }
}
