/*
 * Record pairing the common header fields from BaseData with a WebSocketOnlineData payload; the
 * copying constructor leaves data null for the caller to fill.
 */
package com.lanvavik.weishi.whiteboard.io.data;

import com.lanvavik.weishi.whiteboard.rtdata.WebSocketOnlineData;

public class ActionJsonData
  extends BaseData
{
  public WebSocketOnlineData data;

  public ActionJsonData()
  {
  }

  public ActionJsonData(BaseData baseData)
  {
    this.len = baseData.len;
    this.type = baseData.type;
    this.timestamp = baseData.timestamp;
  }
}
