/*
 * A plain field holder for one user's profile; with no constructor, int fields start at 0 and
 * strings at null until something such as a JSON parser fills them by name.
 */
package com.lanvavik.weishi.common.serverapi.entity;

/**
 * 用户资料
 */
public class UserProfileEntity {
	public int userId;
	public String name;
	public String avatar;
	public String grade;
	public String subject;
	public String certificate;
	public String intro;
	public int provinceId;
	public String provinceName;
	public int cityId;
	public String cityName;
	public int areaId;
	public String areaName;
	public int schoolId;
	public String schoolName;
	public int balance;
	public int coin;
}
