/*
 * Named resource with an id, a content string and an updateTime held as a long.
 */
package com.lanvavik.weishi.common.serverapi.entity;

public class ResourceEntity {
	public String content;
	public int id;
	public String name;
	public long updateTime;
}
