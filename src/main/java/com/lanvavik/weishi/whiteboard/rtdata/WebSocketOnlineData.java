package com.lanvavik.weishi.whiteboard.rtdata;

public class WebSocketOnlineData extends WebSocketBaseData {
	public WebSocketOnlineData() {
		this.scrolltop = -1.0F;
		this.deleteid = -1;
		this.revokeid = -1;
		this.redoid = -1;
		this.ismaster = 1;
	}

	public static WebSocketOnlineData getBaseRTWSData(int roomid, int userid, int type, boolean isMaster) {
		WebSocketOnlineData data = new WebSocketOnlineData();
		data.roomid = roomid;
		data.userid = userid;
		data.type = type;
		if (isMaster)
			data.ismaster = 1;
		else
			data.ismaster = 0;
		return data;
	}

	public static WebSocketOnlineData getBaseRTWSData(int roomid, int userid, boolean isMaster) {
		return getBaseRTWSData(roomid, userid, 99, isMaster);
	}

	public int deleteid;
	public WebSocketOnlineData$RTImage[] images;
	public WebSocketOnlineData$RTLine[] lines;
	public int redoid;
	public int revokeid;
	public float scrolltop;
	public int userid;
	public int roomid;
	public int ismaster;
}
