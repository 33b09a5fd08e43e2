/*
 * Response wrapper adding a boolean serverResult flag and an integer data value.
 */
package com.lanvavik.weishi.common.serverapi.entity;

public class IsSuccessData extends ServerData {
	public boolean serverResult;
	public int data;
}
