package com.face2face.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The API server's friend routes: each account's relations (friend_flag low bits: 10 friends, 11 friends with
 * auto-answer, 20 request sent, 30 request received; higher bits as the client set them), requests and their
 * answers told to the other side (notification 4 new request, 5 accepted or bound, 7 refused or removed), user
 * search, the demo ("experience") accounts, a device's bind to its owner phone (bindphone) or to a service
 * provider by its code (QRcodesubmit), unbind, function codes, operators and the person record.
 */
public final class FriendRoutes {
    /** No such account, relation or code (a plain error: the client's 4 would log the caller out). */
    private static final int NOT_FOUND = 5;
    /** The demo accounts every user may try, as the service marked them. */
    public static final Set<Long> experience = ConcurrentHashMap.newKeySet();
    /** The service providers' bind codes (typed, or the text of their QR code) and the service code each stands for. */
    public static final Map<String, Integer> providerCodes = new ConcurrentHashMap<>();
    /** The operator accounts of each service provider, by service code. */
    public static final Map<Integer, List<Long>> operators = new ConcurrentHashMap<>();
    /** Each account's relations: owner id → friend id → relation. */
    static final Map<Long, Map<Long, Rel>> relations = new ConcurrentHashMap<>();

    static final class Rel {
        int flag;
        String alias;
    }

    private static final class RelationInfo {
        long friend_id;
        String friend_alias_name;
        int flag;
    }

    private static final class Condition {
        String keyword;
    }

    private static final class BindInfo {
        String uid, phonenum;
    }

    private static final class SubmitInfo {
        String QRCodeContent;
    }

    private static final class CodeInfo {
        int codeType;
    }

    private FriendRoutes() {
    }

    static void register() {
        AppServer.route("/app/relation/getfriend", call -> friendList(call.uid()));
        AppServer.route("/app/getexperiencexjb", call -> {
            call.uid();
            List<Map<String, Object>> l = new ArrayList<>();
            for (long id : experience) l.add(friendInfo(Store.accounts.get(id), null));
            return Map.of("friendlst", l);
        });
        AppServer.route("/app/relation/addfriend", call -> {
            long uid = call.uid();
            RelationInfo ri = call.json("relationinfo", RelationInfo.class);
            Account other = Store.accounts.get(ri.friend_id);
            if (other == null || ri.friend_id == uid) throw new AppServer.Fail(NOT_FOUND);
            Rel mine = rel(uid, ri.friend_id), theirs = rel(ri.friend_id, uid);
            if (ri.friend_alias_name != null) mine.alias = ri.friend_alias_name;
            if ((mine.flag & 0x3f) == 30) {
                // accepting the other's request
                mine.flag = mine.flag & ~0x3f | 10;
                theirs.flag = theirs.flag & ~0x3f | 10;
                Broker.notify(other.topic_tome, 5, Map.of("friend_id", uid));
            } else if ((mine.flag & 0x3f) != 10 && (mine.flag & 0x3f) != 11) {
                mine.flag = mine.flag & ~0x3f | 20;
                theirs.flag = theirs.flag & ~0x3f | 30;
                Broker.notify(other.topic_tome, 4, Map.of("friend_id", uid));
            }
            return null;
        });
        AppServer.route("/app/relation/delfriend", call -> {
            long uid = call.uid();
            unfriend(uid, call.json("relationinfo", RelationInfo.class).friend_id);
            return null;
        });
        AppServer.route("/app/relation/modifyfriend", call -> {
            long uid = call.uid();
            RelationInfo ri = call.json("relationinfo", RelationInfo.class);
            Rel r = relations.getOrDefault(uid, Map.of()).get(ri.friend_id);
            if (r == null) throw new AppServer.Fail(NOT_FOUND);
            r.alias = ri.friend_alias_name;
            if (ri.flag != 0) r.flag = ri.flag;
            return null;
        });
        AppServer.route("/app/user/search", call -> {
            call.uid();
            String keyword = call.json("condition", Condition.class).keyword;
            List<Account> found = new ArrayList<>();
            for (Account a : Store.accounts.values()) if (keyword != null && keyword.equals(a.user_tel) && a.user_type != 2 && a.user_type != 3) found.add(a);
            return Map.of("user", found);
        });
        // a device (the caller) binds the phone that asked it: as its owner while it has none, else as a friend
        AppServer.route("/app/user/bindphone", call -> {
            Account device = Store.accounts.get(call.uid());
            BindInfo b = call.json("bindinfo", BindInfo.class);
            Account phone = null;
            for (Account a : Store.accounts.values()) {
                if (b.uid != null && !b.uid.isEmpty() ? String.valueOf(a.id).equals(b.uid) : a.user_tel != null && a.user_tel.equals(b.phonenum) && a.user_type != 2 && a.user_type != 3) phone = a;
            }
            if (phone == null || phone == device) throw new AppServer.Fail(NOT_FOUND);
            if (device.user_tel == null) device.user_tel = phone.user_tel;
            Rel d = rel(device.id, phone.id), p = rel(phone.id, device.id);
            d.flag = d.flag & ~0x3f | 10;
            p.flag = p.flag & ~0x3f | 10;
            Broker.notify(phone.topic_tome, 5, Map.of("friend_id", device.id));
            return null;
        });
        AppServer.route("/app/user/QRcodesubmit", call -> {
            Account device = Store.accounts.get(call.uid());
            Integer code = providerCodes.get(String.valueOf(call.json("submitinfo", SubmitInfo.class).QRCodeContent));
            if (code == null) throw new AppServer.Fail(NOT_FOUND);
            device.bind_type = 1;
            device.service_provider_flag = code;
            device.user_tel = String.valueOf(code);
            return Map.of("service_code", code);
        });
        AppServer.route("/app/user/unbindphone", call -> {
            Account device = Store.accounts.get(call.uid());
            for (Long f : new ArrayList<>(relations.getOrDefault(device.id, Map.of()).keySet())) unfriend(device.id, f);
            device.user_tel = null;
            device.bind_type = 0;
            device.service_provider_flag = 0;
            return null;
        });
        // the code others type to find this account (BindById, InviteByPhone): its id
        AppServer.route("/app/user/functioncoderequest", call -> {
            long uid = call.uid();
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("functionCode", String.valueOf(uid));
            r.put("codeType", call.json("codeinfo", CodeInfo.class).codeType);
            return r;
        });
        AppServer.route("/app/user/getoperatorlist", call -> {
            Account me = Store.accounts.get(call.uid());
            List<Map<String, Object>> l = new ArrayList<>();
            for (long id : operators.getOrDefault(me.service_provider_flag, List.of())) l.add(friendInfo(Store.accounts.get(id), null));
            return Map.of("friendlst", l);
        });
        AppServer.route("/app/user/getselfpeopleinfo", call -> {
            Account me = Store.accounts.get(call.uid());
            // the person record the care service keeps, if it has one (staff: with their merchant)
            if (OrderRoutes.people.containsKey(me.people_id)) return OrderRoutes.people.get(me.people_id);
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("id", me.people_id);
            p.put("user_id", me.id);
            p.put("ppl_name", me.user_name);
            p.put("ppl_tel", me.user_tel);
            p.put("service_provider_flag", me.service_provider_flag);
            return p;
        });
    }

    /** The account's relation to the friend, made (flag 0) if there was none. */
    private static Rel rel(long owner, long friend) {
        return relations.computeIfAbsent(owner, k -> new ConcurrentHashMap<>()).computeIfAbsent(friend, k -> new Rel());
    }

    /** The account went online (2) or offline (1): its friends are told (3). */
    static void status(long uid, int newstatus) {
        for (Long friend : relations.getOrDefault(uid, Map.of()).keySet()) {
            Account a = Store.accounts.get(friend);
            if (a != null) Broker.notify(a.topic_tome, 3, Map.of("uid", uid, "newstatus", newstatus));
        }
    }

    /** Ends a relation both ways (a refused request, a removed friend); the other side is told (7). */
    private static void unfriend(long uid, long friend) {
        Rel mine = relations.getOrDefault(uid, Map.of()).get(friend);
        relations.getOrDefault(uid, Map.of()).remove(friend);
        relations.getOrDefault(friend, Map.of()).remove(uid);
        Account other = Store.accounts.get(friend);
        if (mine != null && other != null) Broker.notify(other.topic_tome, 7, Map.of("friend_id", uid));
    }

    private static Map<String, Object> friendList(long uid) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map.Entry<Long, Rel> e : relations.getOrDefault(uid, Map.of()).entrySet()) {
            Account a = Store.accounts.get(e.getKey());
            if (a != null) l.add(friendInfo(a, e.getValue()));
        }
        return Map.of("friendlst", l);
    }

    /**
     * An account as the client's FriendInfo, with the relation's flag and alias (flag 10 for a demo or operator entry)
     * and its online state as the server knows it (2 logged in, 1 not).
     */
    private static Map<String, Object> friendInfo(Account a, Rel r) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("id", a.id);
        f.put("friend_id", a.id);
        f.put("friend_flag", r == null ? 10 : r.flag);
        f.put("friend_alias_name", r == null ? null : r.alias);
        f.put("user_name", a.user_name);
        f.put("user_tel", a.user_tel);
        f.put("user_photo", a.user_photo);
        f.put("user_type", a.user_type);
        f.put("topic_tome", a.topic_tome);
        f.put("topic_aboutme", a.topic_aboutme);
        f.put("client_version", a.client_version);
        f.put("device_serial_num", a.device_serial_num);
        f.put("user_online", AppServer.loggedIn(a.id) ? 2 : 1);
        return f;
    }
}
