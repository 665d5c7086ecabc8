// Stand-in for WebRTC's CameraVideoCapturer: keeps the chosen camera and capture format; no frames are
// captured.
package org.webrtc;

import android.hardware.Camera;

public class CameraVideoCapturer {
    private int cameraId;
    private int width;
    private int height;
    private int framerate;
    private boolean capturing;

    public void startCapture(int width, int height, int framerate) {
        changeCaptureFormat(width, height, framerate);
        capturing = true;
    }

    public void stopCapture() {
        capturing = false;
    }

    public void changeCaptureFormat(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
    }

    public void switchCamera() {
        int count = Camera.getNumberOfCameras();
        if (count > 1) {
            cameraId = (cameraId + 1) % count;
        }
    }

    public void dispose() {
        stopCapture();
    }
}
