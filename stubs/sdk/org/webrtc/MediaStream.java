// Stand-in for org.webrtc.MediaStream of the 2014 libjingle Java API (not on Maven Central):
// a labelled list of audio tracks.
package org.webrtc;

import java.util.LinkedList;

public class MediaStream {
  public final LinkedList<AudioTrack> audioTracks = new LinkedList<AudioTrack>();
  final String label;

  MediaStream(String label) {
    this.label = label;
  }

  public boolean addTrack(AudioTrack track) {
    return audioTracks.add(track);
  }
}
