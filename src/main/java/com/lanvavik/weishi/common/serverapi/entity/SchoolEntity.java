/*
 * School id and name, where toString returns the name alone.
 */
package com.lanvavik.weishi.common.serverapi.entity;

public class SchoolEntity {
	public int id;
	public String name;

	@Override
	public String toString() {
		return name;
	}
}
