/*
 * Error code and message; the handlers here pass -1 when no server code is known.
 */
package com.lanvavik.weishi.common.serverapi.entity;

public class ServerErrorEntity {
	public int code;
	public String msg;

	public ServerErrorEntity() {

	}

	public ServerErrorEntity(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}
}
