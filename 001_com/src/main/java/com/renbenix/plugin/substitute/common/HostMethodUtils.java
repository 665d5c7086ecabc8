package com.renbenix.plugin.substitute.common;

import com.face2face.R;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;

public class HostMethodUtils {

    /**
     * 根据版本识别的appname
     * @return demoname
     */
    public static String get_app_name() {
        // The host's name is rewritten: "子女端" and "User" are removed and "Chat" becomes "Client",
        // so "ChatUser" gives "Client".
        String demoname = (String) HostInterfaceManager.getHostApplicationItf().hostMethod("get_app_name", null, null);
        try {
            demoname = demoname
                    .replace("子女端", "")
                    .replace("User", "")
                    .replace("Chat", "Client");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A name reduced to "ok", in any case, maps to the obtenix string resource.
        if ("ok".equalsIgnoreCase(demoname)) {
            return ResourceStrings.getString(R.string.obtenix);
        }
        return demoname;
    }

}
