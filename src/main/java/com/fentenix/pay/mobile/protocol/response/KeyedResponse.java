package com.fentenix.pay.mobile.protocol.response;

/**
 * Reply to a key-signed request (a pay order).
 */
public class KeyedResponse extends PayResponse {
}
