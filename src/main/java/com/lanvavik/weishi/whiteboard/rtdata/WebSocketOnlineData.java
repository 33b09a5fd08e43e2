/*
 * Plain public-field counterpart of the RTOnlineData messages, using arrays in place of lists and
 * adding room, user and master fields. Unset numbers are marked by -1 in the constructors rather
 * than by presence bits.
 */
package com.lanvavik.weishi.whiteboard.rtdata;

public class WebSocketOnlineData extends WebSocketBaseData {
	public WebSocketOnlineData() {
		this.scrolltop = -1.0F;
		this.deleteid = -1;
		this.revokeid = -1;
		this.redoid = -1;
		this.ismaster = 1;
	}

	/**
	 * ismaster is stored as 1 or 0 rather than as a boolean; lines and images start out null.
	 */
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
		// 99 is the value of TYPE_IN_MSG.
		return getBaseRTWSData(roomid, userid, 99, isMaster);
	}

	public int deleteid;
	public RTImage[] images;
	public RTLine[] lines;
	public int redoid;
	public int revokeid;
	public float scrolltop;
	public int userid;
	public int roomid;
	public int ismaster;

	public static class RTImage {
		public RTImage() {
			this.top = -1.0F;
			this.width = -1;
			this.height = -1;
			this.length = -1;
			this.scale = -1.0F;
			this.end = false;
		}

		/**
		 * When serialized with GsonHelper.customGson, this array is written as a Base64 string.
		 */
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

	/**
	 * There is no constructor, so color, id and width default to 0 instead of the -1 used by the
	 * other classes here.
	 */
	public static class RTLine {
		public int color;
		public int id;
		public RTPoint[] points;
		public int width;
	}

	public static class RTPoint {
		public RTPoint() {
			this.x = -1.0F;
			this.y = -1.0F;
			this.offset = -1.0F;
		}

		public float offset;
		public float x;
		public float y;
	}
}
