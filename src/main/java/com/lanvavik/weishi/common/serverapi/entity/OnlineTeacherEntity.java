/*
 * One teacher listing: avatar, name, school, subject and grade names, plus integer busy, online,
 * praise and userId values.
 */
package com.lanvavik.weishi.common.serverapi.entity;

public class OnlineTeacherEntity {
	public String avatar;
	public int busy;
	public String gradeNames;
	public String name;
	public int online;
	public int praise;
	public String schoolName;
	public String subjectNames;
	public int userId;
}
