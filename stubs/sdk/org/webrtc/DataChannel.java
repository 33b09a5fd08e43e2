// Stand-in for org.webrtc.DataChannel of the 2014 libjingle Java API (native, not on Maven Central).
// Plain Java with no transport: a channel never opens, so send() refuses; dispose() closes it.
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {
  public static class Init {
    public boolean ordered = true;
    public boolean negotiated = false;
  }

  public static class Buffer {
    public final ByteBuffer data;

    public Buffer(ByteBuffer data, boolean binary) {
      this.data = data;
    }
  }

  public interface Observer {
    void onStateChange();

    void onMessage(Buffer buffer);
  }

  public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

  private Observer observer;
  private State state = State.CONNECTING;

  DataChannel(String label) {
  }

  public void registerObserver(Observer observer) {
    this.observer = observer;
  }

  public void unregisterObserver() {
    observer = null;
  }

  public State state() {
    return state;
  }

  public boolean send(Buffer buffer) {
    return state == State.OPEN;
  }

  public void dispose() {
    state = State.CLOSED;
    if (observer != null) {
      observer.onStateChange();
    }
  }
}
