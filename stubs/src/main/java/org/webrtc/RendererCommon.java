// Stand-in for WebRTC's RendererCommon: renderer scaling modes and the renderer event callback type.
package org.webrtc;

public class RendererCommon {
    public enum ScalingType {
        SCALE_ASPECT_FIT, SCALE_ASPECT_FILL
    }

    public interface RendererEvents {
    }
}
