/*
 * Integer score plus string type constants for Signin, Qzone, QWeibo and Weixin.
 */
package com.lanvavik.weishi.common.serverapi.entity;

public class ScoreEntity {
	public static final String TYPE_SIGNIN = "Signin";
	public static final String TYPE_QZONE = "Qzone";
	public static final String TYPE_QWB = "QWeibo";
	public static final String TYPE_WEIXIN = "Weixin";

	public int score;
}
