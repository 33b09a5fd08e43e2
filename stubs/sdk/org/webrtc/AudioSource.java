// Stand-in for org.webrtc.AudioSource of the 2014 libjingle Java API (not on Maven Central); no device.
package org.webrtc;

public class AudioSource {
}
