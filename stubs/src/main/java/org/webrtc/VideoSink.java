// Stand-in for WebRTC's VideoSink: a target for decoded video (no frames are produced here).
package org.webrtc;

public interface VideoSink {
}
