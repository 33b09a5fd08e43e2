/*
 * Response wrapper whose data is a plain array of tag strings.
 */
package com.lanvavik.weishi.common.serverapi.entity;

/**
 * 标签
 */
public class TagsData extends ServerData {
	public String[] data;
}
