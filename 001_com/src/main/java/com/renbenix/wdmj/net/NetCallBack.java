package com.renbenix.wdmj.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Result of a health server request, delivered on the main thread. NetWork sends the HTTP status
 * as what and the body as obj; 1000 means the request failed before any answer.
 */
public abstract class NetCallBack extends Handler {

    public NetCallBack() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1000) {
            onError(msg.what);
        } else {
            processMessage(msg.what, (String) msg.obj);
        }
    }

    public abstract void processMessage(int status, String data);

    public abstract void onError(int code);
}
