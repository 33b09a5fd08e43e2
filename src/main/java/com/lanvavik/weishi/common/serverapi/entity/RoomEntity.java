/*
 * Room server IP with a port and a separate udpport value.
 */
package com.lanvavik.weishi.common.serverapi.entity;

public class RoomEntity {
	public String ip;
	public int port;
	public int udpport;
}
