/*
 * Base for the response wrappers here, giving each a state code and an error entity.
 */
package com.lanvavik.weishi.common.serverapi.entity;

public class ServerData {
	public int state;
	public ServerErrorEntity error;
}
