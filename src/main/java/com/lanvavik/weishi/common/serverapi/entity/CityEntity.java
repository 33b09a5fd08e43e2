/*
 * Region node linked to its parent by parentId, where toString shows only the name.
 */
package com.lanvavik.weishi.common.serverapi.entity;

public class CityEntity {
	public int id;
	public String name;
	public int parentId;

	@Override
	public String toString() {
		return name;
	}
}
