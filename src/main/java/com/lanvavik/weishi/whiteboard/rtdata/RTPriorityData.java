/*
 * Wraps an RTData envelope with an integer priority so that envelopes can be sorted or queued; the
 * ordering looks only at the priority.
 */
package com.lanvavik.weishi.whiteboard.rtdata;

public class RTPriorityData
  implements Comparable
{
  public static final int PRIORITY_HEIGHT = 1;
  public static final int PRIORITY_LOW = 3;
  public static final int PRIORITY_MIDDLE = 2;
  public RTOnlineData.RTData data;
  public int priority;

  public RTPriorityData(int priority, RTOnlineData.RTData data)
  {
    this.priority = priority;
    this.data = data;
  }

  /**
   * A larger priority number orders first: 3 compared with 1 returns -1, and equal numbers return
   * 0.
   */
  public int compareTo(RTPriorityData other)
  {
    if (this.priority == other.priority)
      return 0;
    if (this.priority > other.priority)
      return -1;
    return 1;
  }

  @Override
  public int compareTo(Object other)
  {
    // Raw Comparable entry point; an argument that is not an RTPriorityData throws
    // ClassCastException.
    return compareTo((RTPriorityData) other);
  }
}
