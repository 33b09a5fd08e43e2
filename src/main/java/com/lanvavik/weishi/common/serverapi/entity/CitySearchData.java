/*
 * Response wrapper whose data holds one area, city and province lookup result.
 */
package com.lanvavik.weishi.common.serverapi.entity;

/**
 * 城市查询结果
 */
public class CitySearchData extends ServerData {
	public CitySearchEntity data;
}
