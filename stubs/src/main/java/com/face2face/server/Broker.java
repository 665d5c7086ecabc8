package com.face2face.server;

import com.google.gson.Gson;

import io.moquette.BrokerConstants;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The MQTT broker the app talks to (moquette), on the API server's loopback address, over TLS only as the
 * real one: the key pair in {@link #KEYSTORE} is the one the app's trust store asset (nginx.crt.bks) holds.
 * The server's own notifications (kick-off, ...) are published to the user's topic from here.
 */
public final class Broker {
    public static final int PORT = 28883;
    static final String KEYSTORE = "stubs/src/main/resources/broker.p12";
    private static final AtomicLong serialno = new AtomicLong();
    private static Server server;

    private Broker() {
    }

    static synchronized void start() throws IOException {
        if (server != null) return;
        Properties p = new Properties();
        p.setProperty(BrokerConstants.HOST_PROPERTY_NAME, AppServer.host());
        p.setProperty(BrokerConstants.PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND);
        p.setProperty(BrokerConstants.SSL_PORT_PROPERTY_NAME, String.valueOf(PORT));
        p.setProperty(BrokerConstants.JKS_PATH_PROPERTY_NAME, KEYSTORE);
        p.setProperty(BrokerConstants.KEY_STORE_TYPE, "pkcs12");
        p.setProperty(BrokerConstants.KEY_STORE_PASSWORD_PROPERTY_NAME, "KEYSTORE_PASSWORD");
        p.setProperty(BrokerConstants.KEY_MANAGER_PASSWORD_PROPERTY_NAME, "KEYSTORE_PASSWORD");
        p.setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "true");
        p.setProperty(BrokerConstants.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        p.setProperty(BrokerConstants.DATA_PATH_PROPERTY_NAME, new File(System.getProperty("java.io.tmpdir"), "face2face-broker").getPath());
        p.setProperty(BrokerConstants.ENABLE_TELEMETRY_NAME, "false");
        Server s = new Server();
        s.startServer(new MemoryConfig(p));
        server = s;
    }

    /** Publishes a server notification of the given type (QoS 0) on a user's topic: sender 0, the server's own serial numbers. */
    static void notify(String topic, int type, Map<String, Object> fields) {
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("notify_type", type);
        n.put("senderUid", 0);
        n.put("serialno", serialno.incrementAndGet());
        n.putAll(fields);
        byte[] payload = new Gson().toJson(n).getBytes(StandardCharsets.UTF_8);
        server.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_MOST_ONCE).retained(false)
                .payload(Unpooled.wrappedBuffer(payload)).build(), "server");
    }
}
