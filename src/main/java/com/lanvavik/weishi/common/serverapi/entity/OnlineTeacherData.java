/*
 * Response wrapper nesting a teacher array and a total count one level deeper inside data.
 */
package com.lanvavik.weishi.common.serverapi.entity;

/**
 * 在线老师数据
 */
public class OnlineTeacherData extends ServerData {
	public OnlineTeacherList data;

	public static class OnlineTeacherList {
		public OnlineTeacherEntity[] data;
		public int totalCount;
	}
}
