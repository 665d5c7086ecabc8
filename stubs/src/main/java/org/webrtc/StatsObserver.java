// Stand-in for WebRTC's StatsObserver (legacy stats callback).
package org.webrtc;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
