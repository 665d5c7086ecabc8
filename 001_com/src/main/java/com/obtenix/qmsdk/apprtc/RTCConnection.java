package com.obtenix.qmsdk.apprtc;

import android.app.Activity;
import android.util.Log;

import com.renbenix.plugincommon.PeerConnectionEvents;
import com.renbenix.plugincommon.PeerConnectionParameters;
import com.obtenix.qmsdk.common.util.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.ContextUtils;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

/**
 * 多方通话连接: 每个对端 uid 一路 PeerConnection, 共用一个工厂、本地视频轨道和摄像头.
 * 所有操作在一个单线程执行器上按调用顺序执行, 结果经各路的 PeerConnectionEvents 回报.
 */
public class RTCConnection {
    private static final String TAG = "RTCConnection";
    private static RTCConnection instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<Long, Peer> peers = new ConcurrentHashMap<>();
    private final Map<Long, List<IceCandidate>> earlyCandidates = new ConcurrentHashMap<>();
    private PeerConnectionFactory factory;
    private CameraVideoCapturer videoCapturer;
    private VideoTrack localVideoTrack;
    private boolean audioEnabled = true;
    private boolean localAudioEnabled = true;
    private Timer statsTimer;

    public static synchronized RTCConnection getInstance() {
        if (instance == null) {
            instance = new RTCConnection();
        }
        return instance;
    }

    public void createPeerConnectionFactory(Activity activity, VideoSink localRender, EglBase eglBase, final PeerConnectionParameters parameters) {
        ContextUtils.initialize(activity);
        executor.execute(() -> {
            factory = new PeerConnectionFactory();
            if (PeerConnectionParameters.videoCallEnabled) {
                localVideoTrack = factory.createVideoTrack("ARDAMSv0");
                localVideoTrack.addSink(localRender);
                videoCapturer = new CameraVideoCapturer();
                videoCapturer.startCapture(parameters.videoWidth, parameters.videoHeight, parameters.videoFps);
            }
        });
    }

    /**
     * isInitiator: true on the side that will send the offer.
     */
    public void createPeerConnection(final long id, VideoSink remoteRender, final List<PeerConnection.IceServer> iceServers,
                                     boolean isInitiator, final PeerConnection.IceTransportsType transportsType, final PeerConnectionEvents events) {
        executor.execute(() -> {
            if (factory == null) {
                Log.e(TAG, "createPeerConnection before factory, id=" + id);
                return;
            }
            PeerConnection.RTCConfiguration config = new PeerConnection.RTCConfiguration(iceServers);
            config.iceTransportsType = transportsType;
            Peer peer = new Peer(events);
            peer.pc = factory.createPeerConnection(config, peer);
            peer.pc.setAudioPlayout(audioEnabled);
            peer.pc.setAudioRecording(localAudioEnabled);
            if (localVideoTrack != null) {
                peer.pc.addTrack(localVideoTrack);
            }
            List<IceCandidate> early = earlyCandidates.remove(id);
            if (early != null) {
                peer.queuedCandidates.addAll(early);
            }
            Peer old = peers.put(id, peer);
            if (old != null) {
                old.pc.dispose();
            }
        });
    }

    public void createOffer(final long id) {
        onPeer(id, peer -> peer.pc.createOffer(peer));
    }

    public void createAnswer(final long id) {
        onPeer(id, peer -> peer.pc.createAnswer(peer));
    }

    public void setRemoteDescription(final long id, final SessionDescription sdp) {
        onPeer(id, peer -> peer.pc.setRemoteDescription(peer, sdp));
    }

    /**
     * A candidate that arrives before the peer connection or its remote description is kept
     * until the remote description is set.
     */
    public void addRemoteIceCandidate(final long id, final IceCandidate candidate) {
        executor.execute(() -> {
            Peer peer = peers.get(id);
            if (peer == null) {
                List<IceCandidate> early = earlyCandidates.get(id);
                if (early == null) {
                    early = new ArrayList<>();
                    earlyCandidates.put(id, early);
                }
                early.add(candidate);
            } else if (!peer.pc.addIceCandidate(candidate)) {
                peer.queuedCandidates.add(candidate);
            }
        });
    }

    public void close(final long id) {
        executor.execute(() -> {
            earlyCandidates.remove(id);
            Peer peer = peers.remove(id);
            if (peer != null) {
                peer.pc.dispose();
                peer.events.onPeerConnectionClosed();
            }
        });
    }

    /**
     * Closes every peer and the shared media; getInstance() then builds a new connection.
     */
    public void close() {
        synchronized (RTCConnection.class) {
            if (instance == this) {
                instance = null;
            }
        }
        enableStatsEvents(false, 0);
        executor.execute(() -> {
            for (Peer peer : peers.values()) {
                peer.pc.dispose();
                peer.events.onPeerConnectionClosed();
            }
            peers.clear();
            earlyCandidates.clear();
            if (videoCapturer != null) {
                videoCapturer.stopCapture();
                videoCapturer.dispose();
                videoCapturer = null;
            }
            if (localVideoTrack != null) {
                localVideoTrack.dispose();
            }
            localVideoTrack = null;
            if (factory != null) {
                factory.dispose();
            }
            factory = null;
        });
        executor.shutdown();
    }

    public void switchCamera() {
        executor.execute(() -> {
            if (videoCapturer != null) {
                videoCapturer.switchCamera();
            }
        });
    }

    public void stopVideoSource() {
        executor.execute(() -> {
            if (videoCapturer != null) {
                videoCapturer.stopCapture();
            }
        });
    }

    public void changeCaptureFormat(final int width, final int height, final int framerate) {
        executor.execute(() -> {
            if (videoCapturer != null) {
                videoCapturer.changeCaptureFormat(width, height, framerate);
            }
        });
    }

    public void setVideoEnabled(final boolean enable) {
        executor.execute(() -> {
            if (localVideoTrack != null) {
                localVideoTrack.setEnabled(enable);
            }
        });
    }

    /**
     * Plays (true) or mutes the remote audio of every peer.
     */
    public void setAudioEnabled(final boolean enable) {
        executor.execute(() -> {
            audioEnabled = enable;
            for (Peer peer : peers.values()) {
                peer.pc.setAudioPlayout(enable);
            }
        });
    }

    /**
     * Sends (true) or mutes the local microphone to every peer.
     */
    public void setLocalAudioEnabled(final boolean enable) {
        executor.execute(() -> {
            localAudioEnabled = enable;
            for (Peer peer : peers.values()) {
                peer.pc.setAudioRecording(enable);
            }
        });
    }

    /**
     * Every periodMs each peer's stats go to its onPeerConnectionStatsReady.
     */
    public synchronized void enableStatsEvents(boolean enable, int periodMs) {
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
        if (!enable) {
            return;
        }
        statsTimer = new Timer();
        statsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                executor.execute(() -> {
                    for (final Peer peer : peers.values()) {
                        peer.pc.getStats(reports -> peer.events.onPeerConnectionStatsReady(reports));
                    }
                });
            }
        }, 0, periodMs);
    }

    /**
     * Stores one peer's current stats as "baselineReport", the starting point
     * CallUtils.updateEncoderStatistics compares each later report with.
     */
    public void getBaseStats() {
        executor.execute(() -> {
            for (Peer peer : peers.values()) {
                peer.pc.getStats(reports -> App.getInst().getGlobalMap().put("baselineReport", reports));
                break;
            }
        });
    }

    private interface PeerTask {
        void run(Peer peer);
    }

    private void onPeer(final long id, final PeerTask task) {
        executor.execute(() -> {
            Peer peer = peers.get(id);
            if (peer == null) {
                Log.e(TAG, "no peer connection for " + id);
                return;
            }
            task.run(peer);
        });
    }

    private static class Peer implements PeerConnection.Observer, SdpObserver {
        final PeerConnectionEvents events;
        final List<IceCandidate> queuedCandidates = new ArrayList<>();
        PeerConnection pc;
        SessionDescription pendingLocalSdp;

        Peer(PeerConnectionEvents events) {
            this.events = events;
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            pendingLocalSdp = sdp;
            pc.setLocalDescription(this, sdp);
        }

        /**
         * After the local description: report it. After the remote one: add the kept candidates.
         */
        @Override
        public void onSetSuccess() {
            if (pendingLocalSdp != null) {
                SessionDescription sdp = pendingLocalSdp;
                pendingLocalSdp = null;
                events.onLocalDescription(sdp);
            } else {
                for (IceCandidate candidate : queuedCandidates) {
                    pc.addIceCandidate(candidate);
                }
                queuedCandidates.clear();
            }
        }

        @Override
        public void onCreateFailure(String error) {
            Log.e(TAG, "create sdp failed: " + error);
            events.onPeerConnectionError("create sdp failed: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            Log.e(TAG, "set sdp failed: " + error);
            events.onPeerConnectionError("set sdp failed: " + error);
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            events.onIceCandidate(candidate);
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
            if (state == PeerConnection.IceConnectionState.CONNECTED) {
                events.onIceConnected();
            } else if (state == PeerConnection.IceConnectionState.DISCONNECTED) {
                events.onIceDisconnected();
            }
        }
    }
}
