// Stand-in for WebRTC's VideoTrack: the local video track's enabled state (no frames here).
package org.webrtc;

public class VideoTrack {
    private boolean enabled = true;

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    public void addSink(VideoSink sink) {
    }

    public void dispose() {
    }
}
