/*
 * A plain holder for one grade: numeric id, display name and type.
 */
package com.lanvavik.weishi.common.serverapi.entity;

/**
 * 年级
 */
public class GradeEntity {
	public int id;
	public String name;
	public String type;

	public GradeEntity(int id, String name, String type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}
}
