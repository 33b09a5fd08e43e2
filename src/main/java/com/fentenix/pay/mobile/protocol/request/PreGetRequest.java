/*
 * Request base with no fields of its own; subclasses choose the command id.
 */
package com.fentenix.pay.mobile.protocol.request;

public class PreGetRequest extends BaseRequest {
    protected PreGetRequest(int commandId) {
        super(commandId);
    }
}
