/*
 * Begin-session request, command 2, carrying the device id, token and client info; a clientInfo
 * still null is left out of the body.
 */
package com.fentenix.pay.mobile.protocol.request;

import com.fentenix.pay.mobile.protocol.data.ClientInfo;

public class BeginSessionRequest extends SessionRequest {
    public String deviceId = "";
    public String token = "";
    public ClientInfo clientInfo;

    public BeginSessionRequest() {
        super(2);
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }
}
