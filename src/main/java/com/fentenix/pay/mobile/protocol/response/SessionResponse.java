package com.fentenix.pay.mobile.protocol.response;

/**
 * Reply to the session requests (init, config, begin and end session).
 */
public class SessionResponse extends BeginSessionResponse {
}
