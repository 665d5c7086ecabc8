/*
 * Declares callbacks an owner implements to supply its Context, show tips, and hear of searching,
 * connection and disconnection.
 */
package com.renbenix.plugin.substitute.fragment.sub.bluetooth;

import android.content.Context;

public interface ConnectionCallback {
    Context getOwner();
    void showTips(String tips);
    void startSearching();
    void stopSearching();
    void connected();
    void disconnected();
}
