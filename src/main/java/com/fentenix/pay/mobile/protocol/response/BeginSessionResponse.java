package com.fentenix.pay.mobile.protocol.response;

/**
 * Reply to a begin-session request: the user id and the server's config version.
 */
public class BeginSessionResponse extends BaseResponse {
    public String userId = "";
    public String cfgVersion = "";

    public String getUserId() {
        return userId;
    }

    public String getCfgVersion() {
        return cfgVersion;
    }
}
