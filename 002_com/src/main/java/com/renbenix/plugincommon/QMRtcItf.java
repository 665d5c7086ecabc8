package com.renbenix.plugincommon;

import android.app.Activity;

import com.renbenix.common.IceServer;

import java.util.List;

/**
 * 音视频通话内核的接口; WebRTC 的对象以 Object 传递.
 */
public interface QMRtcItf {
	void initPeerConnection();

	void createPeerConnectionFactory(Activity activity, Object videoSink, Object eglBase, PeerConnectionParameters peerConnectionParameters);

	void createPeerConnection(long id, Object videoSink, List<IceServer> iceServers, Object videoCodecHwAcceleration, boolean isVideoEnableedByUser, PeerConnectionEvents events);

	void close(long id);

	void close();

	void createOffer(long id);

	void createAnswer(long id);

	void setRemoteDescription(long id, Object sdp);

	void addRemoteIceCandidate(long id, Object candidate);

	void switchCamera();

	void enableStatsEvents(boolean enable, int periodMs);

	void setVideoEnabled(boolean enable);

	void getBaseState();
}
