/*
 * Response wrapper whose data holds a payment signature and an order number.
 */
package com.lanvavik.weishi.common.serverapi.entity;

/**
 * 支付验证返回数据
 */
public class PayAuthData extends ServerData {
	public PayAuthEntity data;
}
