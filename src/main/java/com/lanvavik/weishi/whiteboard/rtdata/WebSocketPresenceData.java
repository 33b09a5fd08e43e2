/*
 * Socket message carrying a user's id, name and online value on top of the type.
 */
package com.lanvavik.weishi.whiteboard.rtdata;

public class WebSocketPresenceData
  extends WebSocketBaseData
{
  public int online;
  public int userid;
  public String username;
}
