/*
 * Response wrapper whose data field holds the account balance entity.
 */
package com.lanvavik.weishi.common.serverapi.entity;

/**
 * 获取账户余额
 */
public class BalanceData extends ServerData {
	public BalanceEntity data;
}
