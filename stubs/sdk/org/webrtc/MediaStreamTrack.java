// Stand-in for org.webrtc.MediaStreamTrack of the 2014 libjingle Java API (not on Maven Central):
// a track with no media.
package org.webrtc;

public class MediaStreamTrack {
  MediaStreamTrack(String id) {
  }

  public boolean setEnabled(boolean enable) {
    return true;
  }
}
