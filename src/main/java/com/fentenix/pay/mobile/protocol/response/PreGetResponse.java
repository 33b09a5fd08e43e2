/*
 * Likewise holds only the command id, result code and error message.
 */
package com.fentenix.pay.mobile.protocol.response;

public class PreGetResponse extends BaseResponse {
}
