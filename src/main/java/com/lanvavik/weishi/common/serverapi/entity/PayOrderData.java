/*
 * Response wrapper whose data holds the number of an issued payment order.
 */
package com.lanvavik.weishi.common.serverapi.entity;

/**
 * 获取支付单号
 */
public class PayOrderData extends ServerData {
	public PayOrderEntity data;
}
