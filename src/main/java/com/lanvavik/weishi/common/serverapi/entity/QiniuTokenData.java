/*
 * Response wrapper whose data holds the Qiniu token information.
 */
package com.lanvavik.weishi.common.serverapi.entity;

/**
 * 七牛token信息
 */
public class QiniuTokenData extends ServerData {
	public QiniuTokenEntity data;
}
