// Stand-in for org.webrtc.MediaStream of the 2014 libjingle Java API (not on Maven Central):
// a list of audio tracks.
package org.webrtc;

import java.util.LinkedList;

public class MediaStream {
  public final LinkedList<AudioTrack> audioTracks = new LinkedList<AudioTrack>();
  MediaStream(String label) {
  }

  public boolean addTrack(AudioTrack track) {
    return audioTracks.add(track);
  }
}
