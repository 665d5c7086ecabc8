package com.face2face.server;

import com.face2face.home.R;
import com.google.gson.Gson;
import com.renbenix.obtenix.MyApplication;
import com.velladex.util.AESOperator;
import com.velladex.util.ByteToIntUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Replacement for the Velladex push server of the background-call wake-up, at the address of the app's setting
 * R.string.VELLADEX_SERVER (PlugInC2SApi.PUSH_MSG_ANDROID): a caller's HTTP GET …/velladex?topic=callee's topic
 * &msg=caller's topic sends the callee's app a wake-up over its UDP link (com.velladex.udp). A packet is a type
 * byte and its data: 1 connect (AES of the JSON UdpClient), 2 ack (nonce, client id), 3 keep-alive (nonce,
 * interval in seconds), 5 message (nonce, AES text ending in 0), 6 heartbeat ok (client id).
 */
public final class Velladex {
    /** The keep-alive interval given to the clients, in seconds. */
    static final int INTERVAL = 60;
    private static final Map<Long, SocketAddress> clients = new ConcurrentHashMap<>();
    private static final AtomicInteger nonces = new AtomicInteger();
    private static DatagramSocket socket;

    private Velladex() {
    }

    static synchronized void start() throws IOException {
        if (socket != null) return;
        URI uri = URI.create(MyApplication.application.getString(R.string.VELLADEX_SERVER));
        socket = new DatagramSocket(new InetSocketAddress(uri.getHost(), uri.getPort()));
        Thread t = new Thread(Velladex::receive, "velladex");
        t.setDaemon(true);
        t.start();
        ScheduledExecutorService keepAlive = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread k = new Thread(r, "velladex keep-alive");
            k.setDaemon(true);
            return k;
        });
        keepAlive.scheduleAtFixedRate(() -> clients.values().forEach(Velladex::keepAlive), INTERVAL, INTERVAL, TimeUnit.SECONDS);
        AppServer.route(uri.getPath(), call -> {
            String topic = call.form.get("topic");
            for (Account a : Store.accounts.values()) {
                SocketAddress client = clients.get(a.id);
                if (client != null && a.topic_tome.equals(topic)) {
                    byte[] text = AESOperator.encrypt(call.form.get("msg")).getBytes(StandardCharsets.UTF_8);
                    byte[] data = new byte[text.length + 1];
                    System.arraycopy(text, 0, data, 0, text.length);
                    send(client, 5, data);
                }
            }
            return null;
        });
    }

    private static void receive() {
        byte[] buf = new byte[512];
        while (true) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
                if (buf[0] == 1) {
                    String json = AESOperator.decrypt(new String(buf, 1, p.getLength() - 1, StandardCharsets.UTF_8));
                    long id = ((Number) new Gson().fromJson(json, Map.class).get("clientid")).longValue();
                    clients.put(id, p.getSocketAddress());
                    keepAlive(p.getSocketAddress());
                }
            } catch (Exception e) {
                System.err.println("[velladex] " + e);
            }
        }
    }

    private static void keepAlive(SocketAddress client) {
        send(client, 3, ByteToIntUtil.intToByteArray(INTERVAL));
    }

    /** A packet of this type: the type byte, a new nonce, the data. */
    private static void send(SocketAddress client, int type, byte[] data) {
        byte[] packet = new byte[5 + data.length];
        packet[0] = (byte) type;
        System.arraycopy(ByteToIntUtil.intToByteArray(nonces.incrementAndGet()), 0, packet, 1, 4);
        System.arraycopy(data, 0, packet, 5, data.length);
        try {
            socket.send(new DatagramPacket(packet, packet.length, client));
        } catch (IOException e) {
            System.err.println("[velladex] " + e);
        }
    }
}
