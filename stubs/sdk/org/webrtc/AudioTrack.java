// Stand-in for org.webrtc.AudioTrack of the 2014 libjingle Java API (not on Maven Central).
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
  AudioTrack(String id) {
    super(id);
  }
}
