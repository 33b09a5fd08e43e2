/*
 * Response wrapper whose data holds a UserProfileEntity.
 */
package com.lanvavik.weishi.common.serverapi.entity;

/**
 * 获取个人信息
 */
public class UserProfileData extends ServerData {
	public UserProfileEntity data;
}
