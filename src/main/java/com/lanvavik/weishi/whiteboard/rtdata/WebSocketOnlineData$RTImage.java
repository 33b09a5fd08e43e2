package com.lanvavik.weishi.whiteboard.rtdata;

public class WebSocketOnlineData$RTImage {
	public WebSocketOnlineData$RTImage() {
		this.top = -1.0F;
		this.width = -1;
		this.height = -1;
		this.length = -1;
		this.scale = -1.0F;
		this.end = false;
	}

	public byte[] binary;
	public int height;
	public int id;
	public int length;
	public String picurl;
	public float scale;
	public float top;
	public int width;
	public boolean end;
}
