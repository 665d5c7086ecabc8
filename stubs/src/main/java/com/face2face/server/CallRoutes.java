package com.face2face.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The API server's call routes: the ICE servers of a call (a TURN/STUN server on this machine, which here only
 * accepts the TCP connects the app times to rank them; its credentials are made per account), the call records
 * and missed calls the app uploads, kept per account, and the SMS and iOS pushes the app asks the server to send
 * (printed here, where the real server sends them, and kept).
 */
public final class CallRoutes {
    /** The port the app's ICE ranking connects to (qmsdk Ping). */
    static final int TURN_PORT = 34708;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<Long, String> turnPasswords = new ConcurrentHashMap<>();
    /** The call records each account uploaded, oldest first. */
    public static final Map<Long, List<Map<String, Object>>> callRecords = new ConcurrentHashMap<>();
    /** The missed calls each account uploaded, oldest first. */
    public static final Map<Long, List<Map<String, Object>>> missedCalls = new ConcurrentHashMap<>();
    /** The SMS texts sent to each phone number. */
    public static final Map<String, List<String>> sms = new ConcurrentHashMap<>();
    /** The push messages sent to each account's iOS app. */
    public static final Map<Long, List<String>> pushes = new ConcurrentHashMap<>();
    private static ServerSocket turn;

    static final class SMSInfo {
        String content, phonenum;
    }

    static final class UserMsg {
        long uid;
        String msginfo;
    }

    private CallRoutes() {
    }

    @SuppressWarnings("unchecked")
    static synchronized void register() throws IOException {
        if (turn == null) {
            turn = new ServerSocket();
            turn.bind(new InetSocketAddress(AppServer.host(), TURN_PORT));
            Thread t = new Thread(CallRoutes::accept, "turn");
            t.setDaemon(true);
            t.start();
        }
        AppServer.route("/app/user/retrieveiceserver", call -> {
            long uid = call.uid();
            String password = turnPasswords.computeIfAbsent(uid, k -> Long.toHexString(RANDOM.nextLong()));
            String at = AppServer.host() + ":" + TURN_PORT;
            return Map.of("iceServers", List.of(
                    Map.of("uri", "turn:" + at, "username", String.valueOf(uid), "password", password),
                    Map.of("uri", "stun:" + at, "username", String.valueOf(uid), "password", password)));
        });
        AppServer.route("/app/user/uploadVideoCallList", call -> {
            callRecords.computeIfAbsent(call.uid(), k -> new CopyOnWriteArrayList<>()).addAll(Arrays.asList((Map<String, Object>[]) call.json("videoCallRecordInfoList", Map[].class)));
            return null;
        });
        AppServer.route("/app/user/uploadmissedcall", call -> {
            missedCalls.computeIfAbsent(call.uid(), k -> new CopyOnWriteArrayList<>()).add((Map<String, Object>) call.json("callInfo", Map.class));
            return null;
        });
        AppServer.route("/app/user/sendsms", call -> {
            call.uid();
            SMSInfo info = call.json("smsinfo", SMSInfo.class);
            System.out.println("[server] SMS to " + info.phonenum + ": " + info.content);
            sms.computeIfAbsent(info.phonenum, k -> new CopyOnWriteArrayList<>()).add(info.content);
            return null;
        });
        AppServer.route("/app/user/sendmsg", call -> {
            call.uid();
            UserMsg msg = call.json("usermsg", UserMsg.class);
            if (!Store.accounts.containsKey(msg.uid)) throw new AppServer.Fail(4);
            System.out.println("[server] push to " + msg.uid + ": " + msg.msginfo);
            pushes.computeIfAbsent(msg.uid, k -> new CopyOnWriteArrayList<>()).add(msg.msginfo);
            return null;
        });
    }

    private static void accept() {
        while (true) {
            try (Socket s = turn.accept()) {
                s.setSoLinger(true, 0);
            } catch (IOException e) {
                return;
            }
        }
    }
}
