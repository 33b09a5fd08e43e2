/*
 * Base of the FAQ request; it only forwards the command id.
 */
package com.fentenix.pay.mobile.protocol.request;

public class ShareEntry extends BaseRequest {
    protected ShareEntry(int commandId) {
        super(commandId);
    }
}
