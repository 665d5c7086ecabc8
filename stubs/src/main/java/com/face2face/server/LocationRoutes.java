package com.face2face.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The API server's location route: each logged-in user's last uploaded position (/app/user/uploadlocationinfo). */
public final class LocationRoutes {
    static final class LocationInfo {
        String latitude_value, longitude_value;
    }

    private static final Map<Long, LocationInfo> last = new ConcurrentHashMap<>();

    private LocationRoutes() {
    }

    static void register() {
        AppServer.route("/app/user/uploadlocationinfo", call -> {
            last.put(call.uid(), call.json("locationinfo", LocationInfo.class));
            return null;
        });
    }

    /** The user's last uploaded position as "latitude;longitude", or null. */
    public static String of(long uid) {
        LocationInfo l = last.get(uid);
        return l == null ? null : l.latitude_value + ";" + l.longitude_value;
    }
}
