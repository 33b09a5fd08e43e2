// Stand-in for org.webrtc.StatsObserver of the 2014 libjingle Java API (not on Maven Central).
package org.webrtc;

public interface StatsObserver {
  void onComplete(StatsReport[] reports);
}
