/*
 * Payment verification result made of a signature string and an order number.
 */
package com.lanvavik.weishi.common.serverapi.entity;

public class PayAuthEntity {
	public String signature;
	public String orderno;
}
