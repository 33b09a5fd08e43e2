/*
 * Response wrapper whose data holds a teacher's evaluation counts.
 */
package com.lanvavik.weishi.common.serverapi.entity;

/**
 * 获取老师评价
 */
public class TeacherEvalData extends ServerData {
	public TeacherEvalEntity data;
}
