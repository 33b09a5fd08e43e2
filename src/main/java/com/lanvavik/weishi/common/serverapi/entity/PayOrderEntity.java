/*
 * Carries only the order number string of a payment order.
 */
package com.lanvavik.weishi.common.serverapi.entity;

public class PayOrderEntity {
	public String orderno;
}
