package com.fentenix.pay.mobile.iapppaysecservice.http;

import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;

/**
 * A reply body with the signature the server sent in its Body-Sign header.
 */
public class ServerResponse {
    private final String body;
    private final String sign;
    private int commandId;

    public ServerResponse(String body, String sign) {
        this.body = body;
        this.sign = sign;
    }

    public String getBody() {
        return body;
    }

    public void setCommandId(int commandId) {
        this.commandId = commandId;
    }

    /** True when the signature is the digest of the body wrapped in key. */
    public boolean verifySign(String key) {
        return sign != null && sign.equals(DesProxy.digest(key + body + key));
    }
}
