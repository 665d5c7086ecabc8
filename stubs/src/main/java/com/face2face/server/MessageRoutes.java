package com.face2face.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The API server's message routes: a message pushed to an account (text, voice or file: its content the
 * uploaded file's path) waits in that account's inbox until the account pulls it; the sender is the pusher.
 */
final class MessageRoutes {
    /** Each account's messages not pulled yet, oldest first. */
    private static final Map<Long, List<MsgInfo>> inbox = new HashMap<>();

    private static final class MsgInfo {
        String msg_content, msg_tag, msg_title, time;
        int msg_type;
        long sender_uid, receiver_uid;
    }

    private MessageRoutes() {
    }

    static void register() {
        AppServer.route("/app/user/pushmsg", call -> {
            MsgInfo m = call.json("pushinfo", MsgInfo.class);
            m.sender_uid = call.uid();
            synchronized (inbox) {
                inbox.computeIfAbsent(m.receiver_uid, k -> new ArrayList<>()).add(m);
            }
            return null;
        });
        AppServer.route("/app/user/pullmsg", call -> {
            long uid = call.uid();
            synchronized (inbox) {
                List<MsgInfo> l = inbox.remove(uid);
                return l == null ? List.of() : l;
            }
        });
    }

    /** A message of the service itself (sender 0) for the account, such as an order's new state (type 10). */
    static void deliver(long to, int type, String content) {
        MsgInfo m = new MsgInfo();
        m.msg_type = type;
        m.msg_content = content;
        m.receiver_uid = to;
        synchronized (inbox) {
            inbox.computeIfAbsent(to, k -> new ArrayList<>()).add(m);
        }
    }
}
