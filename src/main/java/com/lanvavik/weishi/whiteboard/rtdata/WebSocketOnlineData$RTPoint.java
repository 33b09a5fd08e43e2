package com.lanvavik.weishi.whiteboard.rtdata;

public class WebSocketOnlineData$RTPoint {
	public WebSocketOnlineData$RTPoint() {
		this.x = -1.0F;
		this.y = -1.0F;
		this.offset = -1.0F;
	}

	public float offset;
	public float x;
	public float y;
}
