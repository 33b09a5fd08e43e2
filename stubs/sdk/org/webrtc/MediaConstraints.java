// Stand-in for org.webrtc.MediaConstraints of the 2014 libjingle Java API (not on Maven Central):
// the mandatory and optional key/value lists.
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class MediaConstraints {
  public static class KeyValuePair {
    public final String key;
    public final String value;

    public KeyValuePair(String key, String value) {
      this.key = key;
      this.value = value;
    }
  }

  public final List<KeyValuePair> mandatory = new LinkedList<KeyValuePair>();
  public final List<KeyValuePair> optional = new LinkedList<KeyValuePair>();
}
