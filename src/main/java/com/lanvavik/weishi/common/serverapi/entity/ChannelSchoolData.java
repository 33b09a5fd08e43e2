/*
 * Response wrapper carrying an array of schools with province and city codes.
 */
package com.lanvavik.weishi.common.serverapi.entity;

public class ChannelSchoolData extends ServerData {
	public ChannelSchoolEntity[] data;
}
