package com.lanvavik.weishi.whiteboard.rtdata;

public class WebSocketOnlineData$RTLine {
	public int color;
	public int id;
	public WebSocketOnlineData$RTPoint[] points;
	public int width;
}
