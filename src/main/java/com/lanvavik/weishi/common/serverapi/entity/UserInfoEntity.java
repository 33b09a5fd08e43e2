/*
 * Serializable account record holding status, mobile, user id, coin, money, account type, QQ open
 * id and token; GetUserInfoHandler rejects one whose token is null.
 */
package com.lanvavik.weishi.common.serverapi.entity;

import java.io.Serializable;

public class UserInfoEntity implements Serializable {
	public int status;
	public String mobile;
	public int userId;
	public int coin;
	public String accountType;
	public String qqOpenId;
	public String token;
	public int isMobileVerify;
	public double money;
}
