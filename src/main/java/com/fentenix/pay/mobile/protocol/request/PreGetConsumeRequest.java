/*
 * Adds nothing to BaseRequest; a subclass must supply the command id.
 */
package com.fentenix.pay.mobile.protocol.request;

public class PreGetConsumeRequest extends BaseRequest {
    protected PreGetConsumeRequest(int commandId) {
        super(commandId);
    }
}
