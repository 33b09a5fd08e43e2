/*
 * Response wrapper carrying an array of schools in its data field.
 */
package com.lanvavik.weishi.common.serverapi.entity;

/**
 * 获取学校列表数据
 */
public class SchoolData extends ServerData {
	public SchoolEntity[] data;
}
