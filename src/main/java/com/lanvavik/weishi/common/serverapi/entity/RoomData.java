/*
 * Response wrapper whose data holds the room server address.
 */
package com.lanvavik.weishi.common.serverapi.entity;

public class RoomData extends ServerData {
	public RoomEntity data;
}
