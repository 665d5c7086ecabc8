package com.renbenix.plugin.substitute.webrtc.util;

import com.renbenix.plugincommon.HostInterfaceManager;

/**
 * Reads the plug-in's string resources through the host application's resources.
 */
public class ResourceStrings {

    public static String getString(int id) {
        return HostInterfaceManager.getHostApplicationItf().getApplication().getString(id);
    }

    public static String get(int id) {
        return getString(id);
    }
}
