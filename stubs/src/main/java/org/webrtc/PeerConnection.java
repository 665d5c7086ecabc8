// Stand-in for WebRTC's PeerConnection (the native media engine is not available here): it keeps the signalling
// state only. Offers and answers carry a plain SDP text, one candidate is gathered once the local description
// is set, ICE reports CONNECTED once both descriptions are set, and the stats describe that state. No media
// flows.
package org.webrtc;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class PeerConnection {
    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public enum IceTransportsType {
        RELAY, ALL
    }

    public enum IceConnectionState {
        CONNECTED, DISCONNECTED
    }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceConnectionChange(IceConnectionState state);
    }

    public static class RTCConfiguration {
        public final List<IceServer> iceServers;
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private static long nextSessionId = System.currentTimeMillis();
    private final RTCConfiguration config;
    private final Observer observer;
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private boolean connected;
    private boolean disposed;
    private boolean audioPlayout = true;
    private boolean audioRecording = true;

    PeerConnection(RTCConfiguration config, Observer observer) {
        this.config = config;
        this.observer = observer;
    }

    public void createOffer(SdpObserver sdpObserver) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp()));
    }

    public void createAnswer(SdpObserver sdpObserver) {
        if (remoteDescription == null) {
            sdpObserver.onCreateFailure("no remote offer");
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp()));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        localDescription = sdp;
        sdpObserver.onSetSuccess();
        String type = config.iceTransportsType == IceTransportsType.RELAY ? "relay" : "host";
        observer.onIceCandidate(new IceCandidate("0", 0, "candidate:1 1 udp 2122260223 "
                + InetAddress.getLoopbackAddress().getHostAddress() + " 9 typ " + type));
        checkConnected();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        remoteDescription = sdp;
        sdpObserver.onSetSuccess();
        checkConnected();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        if (remoteDescription == null || disposed) {
            return false;
        }
        remoteCandidates.add(candidate);
        return true;
    }

    public void setAudioPlayout(boolean playout) {
        audioPlayout = playout;
    }

    public void setAudioRecording(boolean recording) {
        audioRecording = recording;
    }

    public void addTrack(VideoTrack track) {
    }

    public void getStats(StatsObserver statsObserver) {
        statsObserver.onComplete(new StatsReport[]{
                new StatsReport("ssrc_1_send", "ssrc", new StatsReport.Value[]{
                        new StatsReport.Value("googTrackId", "ARDAMSv0"),
                        new StatsReport.Value("googFrameRateSent", "0"),
                        new StatsReport.Value("packetsSent", "0"),
                        new StatsReport.Value("packetsLost", "0"),
                        new StatsReport.Value("audioInputLevel", audioRecording ? "0" : "-1")}),
                new StatsReport("ssrc_2_recv", "ssrc", new StatsReport.Value[]{
                        new StatsReport.Value("googFrameWidthReceived", "0"),
                        new StatsReport.Value("packetsReceived", "0"),
                        new StatsReport.Value("audioOutputLevel", audioPlayout ? "0" : "-1")}),
                new StatsReport("Conn-0", "googCandidatePair", new StatsReport.Value[]{
                        new StatsReport.Value("googActiveConnection", String.valueOf(connected)),
                        new StatsReport.Value("googRemoteCandidates", String.valueOf(remoteCandidates.size()))})});
    }

    public void dispose() {
        disposed = true;
        connected = false;
    }

    private void checkConnected() {
        if (!connected && !disposed && localDescription != null && remoteDescription != null) {
            connected = true;
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        }
    }

    private static synchronized String sdp() {
        return "v=0\r\no=- " + (nextSessionId++) + " 2 IN IP4 0.0.0.0\r\ns=-\r\nt=0 0\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:0\r\na=sendrecv\r\na=rtpmap:111 opus/48000/2\r\n"
                + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:1\r\na=sendrecv\r\na=rtpmap:96 H264/90000\r\n";
    }
}
