// Stand-in for WebRTC's ContextUtils: the application context given at initialisation, else the process's
// application.
package org.webrtc;

import android.app.ActivityThread;
import android.content.Context;

public class ContextUtils {
    private static Context applicationContext;

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext != null ? applicationContext : ActivityThread.currentApplication();
    }
}
