package com.renbenix.plugincommon;

/**
 * 一路 PeerConnection 的事件回调; WebRTC 的对象以 Object 传递.
 */
public interface PeerConnectionEvents {
	void onLocalDescription(Object sdp);

	void onIceCandidate(Object candidate);

	void onIceCandidatesRemoved(Object[] candidates);

	void onIceConnected();

	void onIceDisconnected();

	void onPeerConnectionClosed();

	void onPeerConnectionError(String description);

	void onPeerConnectionStatsReady(Object[] reports);
}
