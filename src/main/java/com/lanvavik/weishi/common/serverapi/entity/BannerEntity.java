/*
 * Banner entry with id, picture URL, title and link, where toString returns only the title.
 */
package com.lanvavik.weishi.common.serverapi.entity;

public class BannerEntity {
	public String id;
	public String picurl;
	public String title;
	public String url;

	@Override
	public String toString() {
		return title;
	}
}
