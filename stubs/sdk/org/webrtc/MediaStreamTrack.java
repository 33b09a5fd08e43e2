// Stand-in for org.webrtc.MediaStreamTrack of the 2014 libjingle Java API (not on Maven Central):
// a track with an id and an enabled flag, no media.
package org.webrtc;

public class MediaStreamTrack {
  private final String id;
  private boolean enabled = true;

  MediaStreamTrack(String id) {
    this.id = id;
  }

  public boolean setEnabled(boolean enable) {
    enabled = enable;
    return true;
  }
}
