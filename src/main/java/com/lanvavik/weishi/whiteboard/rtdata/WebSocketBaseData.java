/*
 * Base of the socket message classes. It holds only the numeric type code, whose known values are
 * listed in these constants.
 */
package com.lanvavik.weishi.whiteboard.rtdata;

public class WebSocketBaseData
{
  public static final int TYPE_IN_MSG = 99;
  public static final int TYPE_IN_OUT_CLOSE_ROOM = 23;
  public static final int TYPE_IN_OUT_JOIN_ROOM = 21;
  public static final int TYPE_IN_OUT_OFFLINE_ROOM = 24;
  public static final int TYPE_IN_PRESENCE = 11;
  public static final int TYPE_OUT_LEAVE_ROOM = 22;
  public int type;
}
