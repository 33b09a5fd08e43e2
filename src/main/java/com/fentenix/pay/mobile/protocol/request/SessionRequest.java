/*
 * Common base of the init, config, begin-session and end-session requests.
 */
package com.fentenix.pay.mobile.protocol.request;

public class SessionRequest extends BaseRequest {
    protected SessionRequest(int commandId) {
        super(commandId);
    }
}
