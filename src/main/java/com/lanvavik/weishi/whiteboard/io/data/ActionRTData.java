/*
 * Record holding the common header, an RTData message payload and a short replayType. Building one
 * from a BaseData copies only len, type and timestamp, so data stays null and replayType stays 0.
 */
package com.lanvavik.weishi.whiteboard.io.data;

import com.lanvavik.weishi.whiteboard.rtdata.RTOnlineData.RTData;

public class ActionRTData
  extends BaseData
{
  public static final short TYPE_MASTER = 1;
  public static final short TYPE_SLAVE = 2;
  public RTData data;
  public short replayType;

  public ActionRTData()
  {
  }

  public ActionRTData(BaseData baseData)
  {
    this.len = baseData.len;
    this.type = baseData.type;
    this.timestamp = baseData.timestamp;
  }
}
