/*
 * One school record with its province and city codes and names.
 */
package com.lanvavik.weishi.common.serverapi.entity;

public class ChannelSchoolEntity {
	public int cityCode;
	public String cityName;
	public int id;
	public int proCode;
	public String proName;
	public String schoolName;
}
