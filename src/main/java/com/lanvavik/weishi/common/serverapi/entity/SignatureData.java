/*
 * Response wrapper whose data holds a signature and its date string.
 */
package com.lanvavik.weishi.common.serverapi.entity;

/**
 * 获取签名
 */
public class SignatureData extends ServerData {
	public SignatureEntity data;
}
