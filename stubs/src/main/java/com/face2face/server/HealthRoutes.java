package com.face2face.server;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Replacement for the health service the health pages call (wdmj.net.InterfaceMethodManager: plain HTTP under
 * MAIN_SERVER, the resident's "uuid" in every request). Each resident the service enrolled ({@link #enroll})
 * has named lists, filled by the service's staff ({@link #add}, {@link #review}, {@link #reply}) or by the
 * resident's requests: readings (bloodpressure, bloodglucose, bloodoxygen, bodymassindex, checkTime
 * "yyyyMMddTHHmmss"), plan, sugest, intervention, tips, inspection (with its "zb" indicators), medical, drug,
 * certificate, appointment, question/ID (consultation texts), tcm (assessments). Records and certification
 * are answered as pages whose fullway meta tags carry the JSON: Base64 of it XOR-ed with the page's token.
 */
public final class HealthRoutes {
    private static final Gson GSON = new Gson();
    private static final String P = "/wdmj/";
    private static final Map<String, Map<String, List<Map<String, Object>>>> residents = new ConcurrentHashMap<>();
    /** The app account (device serial number or phone number) each resident is linked to. */
    private static final Map<String, String> links = new ConcurrentHashMap<>();
    /** The TCM questionnaire: code, title, questionList of {code, title, constitutionCode, constitutionName}. */
    public static volatile Map<String, Object> questionnaire;

    private HealthRoutes() {
    }

    static void register() {
        AppServer.route("/app/user/getuuid", call -> {
            Account a = Store.accounts.get(call.uid());
            String uuid = a == null ? null : links.getOrDefault(String.valueOf(a.device_serial_num), links.get(String.valueOf(a.user_tel)));
            return uuid == null ? null : Map.of("wduuid", uuid, "customerId", "C" + uuid);
        });
        for (String sign : new String[]{"bloodpressure", "bloodglucose", "bloodoxygen", "bodymassindex"}) {
            AppServer.route(P + "sign/" + sign, call -> json(readings(call, sign)));
        }
        AppServer.route(P + "monitor/plan", call -> json(list(call, "plan")));
        AppServer.route(P + "monitor/sugest", call -> json(Map.of("sugest", list(call, "sugest"))));
        AppServer.route(P + "monitor/intervention", call -> json(list(call, "intervention")));
        AppServer.route(P + "tips", call -> {
            List<Map<String, Object>> tips = list(call, "tips");
            return json(tips.isEmpty() ? Map.of() : tips.get(tips.size() - 1));
        });
        AppServer.route(P + "record/inspection/list", call -> page(result(list(call, "inspection"))));
        AppServer.route(P + "record/inspection/detail", call -> {
            Map<String, Object> r = byWdid(call, "inspection");
            Map<String, Object> bt = new LinkedHashMap<>(r);
            bt.remove("zb");
            return page(result(List.of(Map.of("bt", bt, "zb", r.get("zb")))));
        });
        AppServer.route(P + "record/medical/list", call -> page(result(list(call, "medical"))));
        AppServer.route(P + "record/medical/detail", call -> page(result(List.of(byWdid(call, "medical")))));
        AppServer.route(P + "record/drug/list", call -> page(result(list(call, "drug"))));
        AppServer.route(P + "certificate", call -> {
            List<Map<String, Object>> certs = list(call, "certificate");
            String name = param(call, "name"), idCard = param(call, "idCard");
            if (!validId(idCard)) return page(Map.of("code", 400, "msg", "身份证号码有误"));
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("name", name);
            c.put("idcard", idCard);
            c.put("status", 2);
            c.put("photo", Store.saveFile(call.file(), ".jpg"));
            certs.add(c);
            return page(Map.of("code", 223, "msg", "提交成功，等待审核"));
        });
        AppServer.route(P + "certificate/status", call -> {
            List<Map<String, Object>> certs = list(call, "certificate");
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("code", 200);
            r.put("success", true);
            r.put("info", certs.isEmpty() ? Map.of("status", 0) : certs.get(certs.size() - 1));
            return page(r);
        });
        AppServer.route(P + "appointment/list", call -> json(Map.of("appointRecordList", list(call, "appointment"))));
        AppServer.route(P + "appointment/add", call -> {
            String date = param(call, "appointDate");
            // a day already gone cannot be booked
            if (date.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0) throw new IllegalArgumentException("past day " + date);
            list(call, "appointment").add(Map.of("appointDate", date));
            return json(Map.of("code", 200));
        });
        AppServer.route(P + "consult/send", call -> {
            String questionId = "1".equals(param(call, "isNewQuestion")) ? String.valueOf(Store.newId()) : param(call, "questionId");
            Map<String, List<Map<String, Object>>> r = resident(call);
            if (!r.containsKey("question/" + questionId) && !"1".equals(param(call, "isNewQuestion"))) throw new IllegalArgumentException("no question " + questionId);
            Map<String, Object> m = text(r, questionId, param(call, "content"), 2);
            Map<String, Object> reply = new LinkedHashMap<>(m);
            reply.put("questionId", questionId);
            return json(reply);
        });
        AppServer.route(P + "consult/list", call -> {
            List<Map<String, Object>> texts = list(call, "question/" + param(call, "questionId"));
            return json(Map.of("count", texts.size(), "list", texts));
        });
        AppServer.route(P + "tcm/question", call -> {
            resident(call);
            if (questionnaire == null) throw new IllegalStateException("no questionnaire");
            return json(questionnaire);
        });
        AppServer.route(P + "tcm/assess", call -> json(assess(call)));
    }

    /** The service enrolls a resident, linked to the app account with this device serial number or phone number; returns the resident's uuid. */
    public static String enroll(String account) {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        residents.put(uuid, new ConcurrentHashMap<>());
        links.put(account, uuid);
        return uuid;
    }

    /** The service's staff add an item (as the client reads it) to one of the resident's lists. */
    public static void add(String uuid, String list, Map<String, Object> item) {
        list(residents.get(uuid), list).add(new LinkedHashMap<>(item));
    }

    /** A resident's list, as stored. */
    public static List<Map<String, Object>> list(String uuid, String list) {
        return list(residents.get(uuid), list);
    }

    /** The service reviews the last certification: status 1 passed, 3 refused with the reason. */
    public static void review(String uuid, boolean passed, String reason) {
        List<Map<String, Object>> certs = list(uuid, "certificate");
        Map<String, Object> c = certs.get(certs.size() - 1);
        c.put("status", passed ? 1 : 3);
        c.put("msg", reason);
    }

    /** The doctor answers in a consultation. */
    public static void reply(String uuid, String questionId, String content) {
        text(residents.get(uuid), questionId, content, 1);
    }

    /** A consultation text: userType 1 the doctor, 2 the resident. */
    private static Map<String, Object> text(Map<String, List<Map<String, Object>>> r, String questionId, String content, int userType) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("msgId", String.valueOf(Store.newId()));
        m.put("msgText", content);
        m.put("msgType", 0);
        m.put("userType", userType);
        m.put("length", content.length());
        m.put("sendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        list(r, "question/" + questionId).add(m);
        return m;
    }

    /** Readings whose checkTime lies in [begin, end] (same format; an empty bound is open). */
    private static List<Map<String, Object>> readings(AppServer.Call call, String sign) {
        String begin = param(call, "begin"), end = param(call, "end");
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> m : list(call, sign)) {
            String t = String.valueOf(m.get("checkTime"));
            if ((begin.isEmpty() || t.compareTo(begin) >= 0) && (end.isEmpty() || t.compareTo(end) <= 0)) l.add(m);
        }
        return l;
    }

    /**
     * Scores the answers (1 to 5) per constitution: (sum - n) * 100 / 4n; 40 or more is the constitution, 30 or
     * more leans to it. The report is kept in the resident's "tcm" list.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> assess(AppServer.Call call) {
        Map<String, Object> body = body(call);
        Map<String, String> answers = new LinkedHashMap<>();
        for (Map<String, Object> a : (List<Map<String, Object>>) body.get("answerList")) answers.put(String.valueOf(a.get("questionCode")), String.valueOf(a.get("answerCode")));
        Map<String, int[]> scores = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        for (Map<String, Object> q : (List<Map<String, Object>>) questionnaire.get("questionList")) {
            String answer = answers.get(String.valueOf(q.get("code")));
            if (answer == null) throw new IllegalArgumentException("unanswered " + q.get("code"));
            String c = String.valueOf(q.get("constitutionCode"));
            names.put(c, String.valueOf(q.get("constitutionName")));
            int[] s = scores.computeIfAbsent(c, k -> new int[2]);
            s[0] += Integer.parseInt(answer);
            s[1]++;
        }
        List<Map<String, Object>> results = new ArrayList<>();
        for (Map.Entry<String, int[]> e : scores.entrySet()) {
            int n = e.getValue()[1], score = (e.getValue()[0] - n) * 100 / (4 * n);
            results.add(Map.of("constitutionCode", e.getKey(), "constitutionName", names.get(e.getKey()),
                    "result", (score >= 40 ? "是" : score >= 30 ? "倾向是" : "否") + " " + score));
        }
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("reportCode", String.valueOf(Store.newId()));
        report.put("reportDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        report.put("resultList", results);
        list(call, "tcm").add(report);
        return report;
    }

    /** A resident ID number: 17 digits, a birth date, and the ISO 7064 check character. */
    private static boolean validId(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) return false;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
            f.setLenient(false);
            f.parse(id.substring(6, 14));
        } catch (java.text.ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static Map<String, Object> byWdid(AppServer.Call call, String list) {
        String wdid = param(call, "wdid");
        for (Map<String, Object> m : list(call, list)) if (wdid.equals(m.get("wdid"))) return m;
        throw new IllegalArgumentException("no record " + wdid);
    }

    private static Map<String, Object> result(List<Map<String, Object>> items) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", 200);
        r.put("total", items.size());
        r.put("result", items);
        return r;
    }

    private static List<Map<String, Object>> list(AppServer.Call call, String list) {
        return list(resident(call), list);
    }

    private static List<Map<String, Object>> list(Map<String, List<Map<String, Object>>> r, String list) {
        return r.computeIfAbsent(list, k -> new CopyOnWriteArrayList<>());
    }

    private static Map<String, List<Map<String, Object>>> resident(AppServer.Call call) {
        Map<String, List<Map<String, Object>>> r = residents.get(param(call, "uuid"));
        if (r == null) throw new IllegalArgumentException("no resident " + param(call, "uuid"));
        return r;
    }

    /** A request value: from the query, the JSON body or a multipart field; "" when absent. */
    private static String param(AppServer.Call call, String name) {
        if (call.form.containsKey(name)) return call.form.get(name);
        if (call.contentType.startsWith("application/json")) {
            Object v = body(call).get(name);
            return v == null ? "" : String.valueOf(v);
        }
        if (call.contentType.startsWith("multipart/")) {
            String text = new String(call.body, StandardCharsets.ISO_8859_1);
            int at = text.indexOf("name=\"" + name + "\"");
            if (at < 0) return "";
            int start = text.indexOf("\r\n\r\n", at) + 4;
            return new String(text.substring(start, text.indexOf("\r\n--", start)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        }
        return "";
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> body(AppServer.Call call) {
        return GSON.fromJson(new String(call.body, StandardCharsets.UTF_8), Map.class);
    }

    private static byte[] json(Object o) {
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    /** The service's page: the JSON in the fullway:keywords meta tag, XOR-ed with the fullway:token one. */
    private static byte[] page(Object o) {
        String token = UUID.randomUUID().toString().replace("-", "");
        byte[] data = GSON.toJson(o).getBytes(StandardCharsets.UTF_8), key = token.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) data[i] ^= key[i % key.length];
        return ("<!DOCTYPE html>\n<html><head>\n<meta charset=\"UTF-8\">\n"
                + "<meta name=\"fullway:keywords\" content=\"" + Base64.getEncoder().encodeToString(data) + "\">\n"
                + "<meta name=\"fullway:token\" content=\"" + token + "\">\n"
                + "</head><body></body></html>").getBytes(StandardCharsets.UTF_8);
    }
}
