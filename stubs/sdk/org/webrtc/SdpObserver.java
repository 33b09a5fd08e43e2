// Stand-in for org.webrtc.SdpObserver of the 2014 libjingle Java API (not on Maven Central).
package org.webrtc;

public interface SdpObserver {
  void onCreateSuccess(SessionDescription sdp);

  void onSetSuccess();

  void onCreateFailure(String error);

  void onSetFailure(String error);
}
