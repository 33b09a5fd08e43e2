/*
 * Expiry time stored as a long, plus two strings, weishiaudio and weishiimage.
 */
package com.lanvavik.weishi.common.serverapi.entity;

public class QiniuTokenEntity {
	public long exptime;
	public String weishiaudio;
	public String weishiimage;
}
