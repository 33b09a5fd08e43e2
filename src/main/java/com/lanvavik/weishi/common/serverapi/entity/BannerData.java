/*
 * Response wrapper carrying an array of banner entries in its data field.
 */
package com.lanvavik.weishi.common.serverapi.entity;

/**
 * 获取banner数据
 */
public class BannerData extends ServerData {
	public BannerEntity[] data;
}
