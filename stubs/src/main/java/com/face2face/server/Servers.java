package com.face2face.server;

import java.io.IOException;

/** Starts the local servers the app talks to (the start command and the tests call it first). */
public final class Servers {
    private Servers() {
    }

    public static synchronized void start() throws IOException {
        AppServer.start();
        AccountRoutes.register();
        DeviceRoutes.register();
        Broker.start();
        UpdateRoutes.register();
        LocationRoutes.register();
        SettingRoutes.register();
        OrderRoutes.register();
        HealthRoutes.register();
        FriendRoutes.register();
        MessageRoutes.register();
        CallRoutes.register();
        LocalFtp.start();
        Velladex.start();
    }
}
