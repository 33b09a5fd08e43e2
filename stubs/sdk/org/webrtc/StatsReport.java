// Stand-in for org.webrtc.StatsReport of the 2014 libjingle Java API (not on Maven Central). The
// PeerConnection stand-in has no transport to measure, so it reports none.
package org.webrtc;

public class StatsReport {
}
