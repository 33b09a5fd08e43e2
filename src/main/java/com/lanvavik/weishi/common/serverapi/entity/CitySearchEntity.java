/*
 * Region lookup result split into area, city and province levels, each an id, name and parentId
 * triple.
 */
package com.lanvavik.weishi.common.serverapi.entity;

public class CitySearchEntity {
	public CityInnerData area;
	public CityInnerData city;
	public CityInnerData province;

	public static class CityInnerData {
		public int id;
		public String name;
		public int parentId;
	}
}
