/*
 * FAQ request under command 273, with only the base fields.
 */
package com.fentenix.pay.mobile.protocol.request;

public class FaqRequest extends ShareEntry {
    public FaqRequest() {
        super(273);
    }
}
