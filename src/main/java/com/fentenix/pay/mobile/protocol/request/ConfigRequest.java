/*
 * Config request, command 17, sending the client's config version string.
 */
package com.fentenix.pay.mobile.protocol.request;

public class ConfigRequest extends SessionRequest {
    public String version = "";

    public ConfigRequest() {
        super(17);
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
