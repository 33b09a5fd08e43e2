// Stand-in for org.webrtc.MediaConstraints of the 2014 libjingle Java API (not on Maven Central):
// the mandatory key/value list; nothing reads it.
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class MediaConstraints {
  public static class KeyValuePair {
    public KeyValuePair(String key, String value) {
    }
  }

  public final List<KeyValuePair> mandatory = new LinkedList<KeyValuePair>();
}
