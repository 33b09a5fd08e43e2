/*
 * Signature string paired with a date string.
 */
package com.lanvavik.weishi.common.serverapi.entity;

public class SignatureEntity {
	public String signature;
	public String date;
}
