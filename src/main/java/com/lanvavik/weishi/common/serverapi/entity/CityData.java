/*
 * Response wrapper carrying an array of region entries in its data field.
 */
package com.lanvavik.weishi.common.serverapi.entity;

/**
 * 获取地区列表数据
 */
public class CityData extends ServerData {
	public CityEntity[] data;
}
