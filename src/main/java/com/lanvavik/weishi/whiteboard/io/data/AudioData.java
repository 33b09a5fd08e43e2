/*
 * Header plus a raw byte payload; the BaseData constructor copies only the header fields and
 * leaves data null.
 */
package com.lanvavik.weishi.whiteboard.io.data;

public class AudioData
  extends BaseData
{
  public byte[] data;

  public AudioData()
  {
  }

  public AudioData(BaseData baseData)
  {
    this.len = baseData.len;
    this.type = baseData.type;
    this.timestamp = baseData.timestamp;
  }
}
