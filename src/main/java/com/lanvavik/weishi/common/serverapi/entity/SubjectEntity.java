/*
 * A plain holder pairing a subject's string id with its name.
 */
package com.lanvavik.weishi.common.serverapi.entity;

/**
 * 科目
 */
public class SubjectEntity {
	public String id;
	public String name;

	public SubjectEntity(String id, String name) {
		this.id = id;
		this.name = name;
	}
}
