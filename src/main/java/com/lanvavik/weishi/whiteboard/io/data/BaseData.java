/*
 * Common header of the records: length, type code and timestamp, copied by each subclass
 * constructor.
 */
package com.lanvavik.weishi.whiteboard.io.data;

public class BaseData
{
  public int len;
  public long timestamp;
  public int type;
}
