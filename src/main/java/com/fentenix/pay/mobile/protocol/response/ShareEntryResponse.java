package com.fentenix.pay.mobile.protocol.response;

/**
 * Reply to the shared-entry requests (the FAQ).
 */
public class ShareEntryResponse extends FaqResponse {
}
