/*
 * Response wrapper whose data holds user account info.
 */
package com.lanvavik.weishi.common.serverapi.entity;

/**
 * 获取用户信息
 */
public class UserInfoData extends ServerData {
	public UserInfoEntity data;
}
