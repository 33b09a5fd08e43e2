/*
 * Client platform, channel and version; as a public field of BeginSessionRequest it is serialized
 * as a nested JSON object.
 */
package com.fentenix.pay.mobile.protocol.data;

public class ClientInfo {
    public String platform = "";
    public String channel = "";
    public String version = "";

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
