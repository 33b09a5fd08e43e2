// Stand-in for org.webrtc.PeerConnectionFactory of the 2014 libjingle Java API (native, not on Maven
// Central). Plain Java: it hands out the plain PeerConnection, MediaStream and AudioTrack stand-ins.
package org.webrtc;

import java.util.List;

public class PeerConnectionFactory {
  public static boolean initializeAndroidGlobals(Object context) {
    return context != null;
  }

  public PeerConnection createPeerConnection(List<?> iceServers, MediaConstraints constraints,
      PeerConnection.Observer observer) {
    return new PeerConnection(observer);
  }

  public MediaStream createLocalMediaStream(String label) {
    return new MediaStream(label);
  }

  public AudioSource createAudioSource(MediaConstraints constraints) {
    return new AudioSource();
  }

  public AudioTrack createAudioTrack(String id, AudioSource source) {
    return new AudioTrack(id);
  }

  public void dispose() {
  }
}
