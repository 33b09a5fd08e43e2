package com.fentenix.pay.mobile.protocol.response;

/**
 * Reply to an order query, i.e. the pricing of the order.
 */
public class PassportQueryResponse extends PricingResponse {
}
