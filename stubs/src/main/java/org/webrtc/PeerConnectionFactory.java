// Stand-in for WebRTC's PeerConnectionFactory: creates the stand-in peer connections and video tracks.
package org.webrtc;

public class PeerConnectionFactory {
    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration config, PeerConnection.Observer observer) {
        return new PeerConnection(config, observer);
    }

    public VideoTrack createVideoTrack(String id) {
        return new VideoTrack();
    }

    public void dispose() {
    }
}
