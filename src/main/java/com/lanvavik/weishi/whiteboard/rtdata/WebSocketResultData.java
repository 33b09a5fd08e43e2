/*
 * Socket message that carries only an integer result besides the type.
 */
package com.lanvavik.weishi.whiteboard.rtdata;

public class WebSocketResultData
  extends WebSocketBaseData
{
  public int result;
}
