// Stand-in for WebRTC's Logging: hands on to android.util.Log.
package org.webrtc;

import android.util.Log;

public class Logging {
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
