package com.face2face.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The API server's routes behind the settings pages: a person's VIP state and medication reminders (both set
 * by the service operator, here {@link #setVip} and {@link #addMedication}), feedback, and the web pages the
 * app shows (the H5 pages under /web/frontH5/, the help pages under /web/, the shop under /shop/), each made
 * from what the server holds.
 */
public final class SettingRoutes {
    static final class Vip {
        int vip_status = 1;
        String vip_due_time;
        double balance;
    }

    static final class VipParam {
        long peopleId;
    }

    static final class Medication {
        String name, dose, note;
        String[] medicationTimes;
    }

    /** A feedback: the text and the contact given with it. */
    public static final class Comment {
        public String user_comment, user_contact;
    }

    private static final Map<Long, Vip> vips = new ConcurrentHashMap<>();
    private static final Map<Long, List<Medication>> medications = new ConcurrentHashMap<>();
    private static final Map<Long, List<Comment>> comments = new ConcurrentHashMap<>();

    private SettingRoutes() {
    }

    static void register() {
        AppServer.route("/app/user/getpeoplevipinfo", call -> {
            call.uid();
            Vip v = vips.get(call.json("encodeInfo", VipParam.class).peopleId);
            return v == null ? new Vip() : v;
        });
        AppServer.route("/app/user/getMedication", call -> medications.getOrDefault(call.uid(), Collections.emptyList()));
        AppServer.route("/app/user/closeMedication", call -> {
            medications.remove(call.uid());
            return null;
        });
        AppServer.route("/app/user/comment", call -> {
            comments.computeIfAbsent(call.uid(), k -> Collections.synchronizedList(new ArrayList<>())).add(call.json("comment", Comment.class));
            return null;
        });
        AppServer.route("/web/", SettingRoutes::page);
        AppServer.route("/shop/", SettingRoutes::page);
    }

    /** The operator makes a person VIP until the given day ("yyyy-MM-dd HH:mm:ss"). */
    public static void setVip(long peopleId, String dueTime) {
        Vip v = new Vip();
        v.vip_status = 2;
        v.vip_due_time = dueTime;
        vips.put(peopleId, v);
    }

    /** The operator adds a medication reminder (up to four "HH:mm" times) and tells the user's device (notification 1035). */
    public static void addMedication(long uid, String name, String dose, String note, String... times) {
        Medication m = new Medication();
        m.name = name;
        m.dose = dose;
        m.note = note;
        m.medicationTimes = new String[4];
        for (int i = 0; i < 4; i++) m.medicationTimes[i] = i < times.length ? times[i] : "";
        medications.computeIfAbsent(uid, k -> Collections.synchronizedList(new ArrayList<>())).add(m);
        Broker.notify(Store.accounts.get(uid).topic_tome, 1035, Map.of());
    }

    public static List<Medication> medicationsOf(long uid) {
        return medications.getOrDefault(uid, Collections.emptyList());
    }

    public static List<Comment> commentsOf(long uid) {
        return comments.getOrDefault(uid, Collections.emptyList());
    }

    /** A page with the server's data for its path: a user's H5 page, a help page, or the shop. */
    private static byte[] page(AppServer.Call call) {
        String[] p = call.path.split("/");
        StringBuilder body = new StringBuilder("<h1>").append(call.path).append("</h1>");
        if (call.path.startsWith("/web/frontH5/") && p.length > 4) {
            Account a = Store.accounts.get(Long.parseLong(p[3]));
            if (a == null) throw new AppServer.Fail(4);
            body.append("<p>").append(a.user_name).append("</p>");
            if (p[p.length - 1].equals("health_data")) {
                for (Medication m : medicationsOf(a.id)) body.append("<p>").append(m.name).append(' ').append(m.dose).append("</p>");
            }
            String friend = call.form.get("friend_id");
            if (friend != null) body.append("<p>").append(LocationRoutes.of(Long.parseLong(friend))).append("</p>");
        }
        return ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }
}
