package com.face2face.server;

import com.face2face.home.R;
import com.renbenix.obtenix.MyApplication;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replacement for the update server: the version file (MAIN_SERVER + R.string.VERSIONFILE) names the newest
 * main app (version, name, url: UpdateManager) and plug-in (plugin_version, min_version, plugin_name,
 * plugin_url: MyApplication.checkPluginUpdate) published here; their files are served from {@link Store#files}.
 */
public final class UpdateRoutes {
    private static final Map<String, String> release = new LinkedHashMap<>();

    private UpdateRoutes() {
    }

    static void register() {
        AppServer.route(MyApplication.application.getString(R.string.VERSIONFILE), call -> {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n");
            synchronized (release) {
                for (Map.Entry<String, String> e : release.entrySet())
                    xml.append("  <").append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append(">\n");
            }
            return xml.append("</update>\n").toString().getBytes(StandardCharsets.UTF_8);
        });
    }

    /** Publishes a plug-in for main apps of minVersion and later. */
    public static void publishPlugin(int version, int minVersion, String name, byte[] apk) {
        synchronized (release) {
            release.put("plugin_version", String.valueOf(version));
            release.put("min_version", String.valueOf(minVersion));
            release.put("plugin_name", name);
            release.put("plugin_url", url(apk, name));
        }
    }

    /** Publishes a main app. */
    public static void publishApp(int version, String name, byte[] apk) {
        synchronized (release) {
            release.put("version", String.valueOf(version));
            release.put("name", name);
            release.put("url", url(apk, name));
        }
    }

    private static String url(byte[] file, String name) {
        return MyApplication.application.getString(R.string.MAIN_SERVER) + Store.saveFile(file, name.substring(name.lastIndexOf('.')));
    }
}
