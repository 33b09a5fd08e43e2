/*
 * Reply type that adds no fields; parse fills only the base fields.
 */
package com.fentenix.pay.mobile.protocol.response;

public class PreGetConsumeResponse extends BaseResponse {
}
