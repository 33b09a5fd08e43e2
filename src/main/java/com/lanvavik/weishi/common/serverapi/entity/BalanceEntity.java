/*
 * Holds a single account balance value as a float.
 */
package com.lanvavik.weishi.common.serverapi.entity;

public class BalanceEntity {
	public float balance;
}
