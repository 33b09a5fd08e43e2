// Stand-in for org.webrtc.PeerConnection of the 2014 libjingle Java API (native, not on Maven Central).
// Plain Java with no media or network engine: it keeps the descriptions, candidates and data channels
// it is given, reports set operations as done, and reports offer/answer creation as failed.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class PeerConnection {
  public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

  public enum IceGatheringState { NEW, GATHERING, COMPLETE }

  public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

  public interface Observer {
    void onSignalingChange(SignalingState newState);

    void onIceConnectionChange(IceConnectionState newState);

    void onIceGatheringChange(IceGatheringState newState);

    void onIceCandidate(IceCandidate candidate);

    void onError();

    void onAddStream(MediaStream stream);

    void onRemoveStream(MediaStream stream);

    void onDataChannel(DataChannel dataChannel);

    void onRenegotiationNeeded();
  }

  private final Observer observer;
  private final List<IceCandidate> remoteCandidates = new ArrayList<IceCandidate>();
  private final List<DataChannel> dataChannels = new ArrayList<DataChannel>();
  private SessionDescription localDescription;
  private SessionDescription remoteDescription;

  PeerConnection(Observer observer) {
    this.observer = observer;
  }

  public SessionDescription getLocalDescription() {
    return localDescription;
  }

  public SessionDescription getRemoteDescription() {
    return remoteDescription;
  }

  public DataChannel createDataChannel(String label, DataChannel.Init init) {
    DataChannel channel = new DataChannel(label);
    dataChannels.add(channel);
    return channel;
  }

  /**
   * Always fails and never calls onCreateSuccess, unlike the real class, which builds an offer
   * natively.
   */
  public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
    sdpObserver.onCreateFailure("no WebRTC engine in this build");
  }

  public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
    sdpObserver.onCreateFailure("no WebRTC engine in this build");
  }

  /**
   * Keeps any description and reports success unchecked; the real class can call onSetFailure for
   * bad SDP.
   */
  public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
    localDescription = sdp;
    sdpObserver.onSetSuccess();
  }

  public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
    remoteDescription = sdp;
    sdpObserver.onSetSuccess();
  }

  public boolean addIceCandidate(IceCandidate candidate) {
    if (remoteDescription == null) {
      return false;
    }
    return remoteCandidates.add(candidate);
  }

  public boolean addStream(MediaStream stream, MediaConstraints constraints) {
    return stream != null;
  }

  /**
   * Always completes with no reports, where the real class gathers statistics.
   */
  public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
    statsObserver.onComplete(new StatsReport[0]);
    return true;
  }

  public void dispose() {
    for (DataChannel channel : dataChannels) {
      channel.dispose();
    }
    dataChannels.clear();
    observer.onIceConnectionChange(IceConnectionState.CLOSED);
  }
}
