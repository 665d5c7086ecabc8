/*
 * Forwards the plugin-facing RTC interface to the RTCConnection singleton stored on App.
 * initPeerConnection has to run before any other call, because every method fetches the client
 * from App, and close() clears it again. WebRTC objects cross the interface as Object and are cast
 * back here, so callers must pass the matching org.webrtc types. Calls that take a long id pick
 * out one peer connection inside the client.
 */
package com.obtenix.qmsdk.plugin;

import android.app.Activity;

import com.renbenix.common.IceServer;
import com.renbenix.plugincommon.PeerConnectionEvents;
import com.renbenix.plugincommon.PeerConnectionParameters;
import com.renbenix.plugincommon.QMRtcItf;
import com.renbenix.util.Tea;
import com.obtenix.qmsdk.apprtc.RTCConnection;
import com.obtenix.qmsdk.common.util.App;

import java.util.LinkedList;
import java.util.List;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.VideoSink;

public class QMRtcImp implements QMRtcItf {
    @Override
    public void initPeerConnection() {
        App.getInst().setPeerConnectionClient(RTCConnection.getInstance());
    }

    @Override
    public void createPeerConnectionFactory(Activity activity, Object videoSink, Object eglBase, PeerConnectionParameters peerConnectionParameters) {
        App.getInst().getPeerConnectionClient().createPeerConnectionFactory(activity, (VideoSink)videoSink, (EglBase)eglBase, peerConnectionParameters);
    }

    @Override
    public void createPeerConnection(long id, Object videoSink, List<IceServer> iceServers, Object videoCodecHwAcceleration, boolean isVideoEnableedByUser, PeerConnectionEvents events) {
        List<PeerConnection.IceServer> ice_servers = new LinkedList<>();
        // Each server is turned into WebRTC form. A null username or password becomes "" before it
        // goes through Tea.decrypt.
        for (IceServer iceServer : iceServers) {
            String username = iceServer.getUsername()!=null?iceServer.getUsername():"";
            String password = iceServer.getPassword()!=null?iceServer.getPassword():"";

            // the ICE credentials arrive encrypted
            ice_servers.add(new PeerConnection.IceServer(iceServer.getUri(), Tea.decrypt(username), Tea.decrypt(password)));
        }
        // The parameter videoCodecHwAcceleration is cast to PeerConnection.IceTransportsType and
        // passed after isVideoEnableedByUser, so callers must supply that type.
        App.getInst().getPeerConnectionClient().createPeerConnection(id, (VideoSink)videoSink, ice_servers, isVideoEnableedByUser, (PeerConnection.IceTransportsType)videoCodecHwAcceleration, events);
    }

    @Override
    public void close(long id) {
        App.getInst().getPeerConnectionClient().close(id);
    }

    @Override
    public void close() {
        // The client is closed before the App reference is cleared; after this, other calls need
        // initPeerConnection again.
        App.getInst().getPeerConnectionClient().close();
        App.getInst().setPeerConnectionClient(null);
    }

    @Override
    public void createOffer(long id) {
        App.getInst().getPeerConnectionClient().createOffer(id);
    }

    @Override
    public void createAnswer(long id) {
        App.getInst().getPeerConnectionClient().createAnswer(id);
    }

    @Override
    public void setRemoteDescription(long id, Object s) {
        SessionDescription description = (SessionDescription)s;
        App.getInst().getPeerConnectionClient().setRemoteDescription(id, description);
    }

    @Override
    public void addRemoteIceCandidate(long id, Object i) {
        IceCandidate candidate = (IceCandidate)i;
        App.getInst().getPeerConnectionClient().addRemoteIceCandidate(id, candidate);
    }

    @Override
    public void switchCamera() {
        App.getInst().getPeerConnectionClient().switchCamera();
    }

    public void stopVideoSource() {
        App.getInst().getPeerConnectionClient().stopVideoSource();
    }

    @Override
    public void enableStatsEvents(boolean enable, int periodMs) {
        App.getInst().getPeerConnectionClient().enableStatsEvents(enable, periodMs);
    }

    @Override
    public void setVideoEnabled(boolean enable) {
        App.getInst().getPeerConnectionClient().setVideoEnabled(enable);
    }

    @Override
    public void getBaseState() {
        // Forwards to getBaseStats; nothing is returned from here.
        App.getInst().getPeerConnectionClient().getBaseStats();
    }
}
