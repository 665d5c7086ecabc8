package com.face2face.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement for the app's HTTP API server, on this machine (R.string.MAIN_SERVER points at it). It speaks
 * the client's own protocol (qmsdk.net.Utilities, handler.InitSessionBaseHandler, handler.ResultHandler):
 * /app/init opens a session from the RSA-wrapped AES key and iv (the app's asset qmkey.txt holds the public key
 * of {@link #PRIVATE_KEY}) and sets the session cookie; a request's form field holds AES-encrypted JSON; every
 * reply is a Result {retCode, data} whose data is AES-encrypted JSON. The routes (one class per area) keep
 * their data in memory, in {@link Store}.
 */
public final class AppServer {
    public static final int PORT = 28057;
    private static final String PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCyshrWM7mFacFnx10gnD1EPprtEwdLN/5RzbP/AK4Ix4/Y+N4BJ+pb1AV3h2F7yMCgVWe+dqao40AcyUJ+558Z9ud7x7qrxs+sNGwiZl1vDyKmhkROFjqpZx/Ie0EoN5gMNNpsVAIlgOHW6cqKmarIJQbGif1oXWOGZl2MKdhHsLdww3bj3SVTVGn92g3iZomIHmZ7a82RPurRjKm4zZgHLFUseCaHYLf1bh2G6jb4A6GtYWQBlvkgf5fHU+NVp12PYxj0Wj0wSuJ5MVC1qcObNseVvMfvtizqksa9U5F9wCzlayepBbCOCUlPoXHgycGxPb1B02dIJC+lpgsApkQnAgMBAAECggEAEqy8U0Bqlf+8X50dJWhOmtA0HqyLaZf7cw8dTXwDtBUu+kzf3p0OR/R7ccdrL6WGQ/tI8UWzGxlMvPVnhp2sKel8vZnc71DCqUt9NYcfIpkhVOfZQZPfI48MakY/Q/WzZSss3H9XDhZPA8fBDAUNLQd5kswe+IYx/Xy7MAe7e5pWYuQrxo0cYSmdthH2sGObLQBk8Lp6hFNcSxuJyDeGCYwgd9snYgJCw9MAzKcOpzxcHegZ16wKMA4OyRTwTTG4YMvWki/BZ0CUCTHtQXhgbhtFLFdjPNNYPQsNeTbr2hUwvze2Pl0dIg5531qhzCm1Vfr3xYxXYAVRo+Ql9mOcQQKBgQDET1Rb2dp7vu8eHOkFmGhMF48nbkVN8xS7AXwMlV0Z5UsnJ06feKzdJx8+/0nWgEYW3GjiTcG1jlxCGmrSdd8Qy3FwZVvE7dEGvKGwAqsHXH41aHe0CG6zcqZtYAWBKwqoP46sEOULa6K9Zkb9PiEzOW2aJePnvsCkZmrhrXVfYQKBgQDpB7KClfTyh9/TRcLq0nxLPymLL2j7+xcjbFjxnwk+9hqqhqcblyUBafUjsQJLhnd7tKrrfWpecR/TvsmKy5j+42huXEwxgNwwN/vRwuTyzGTMDVQLaSUfOWEimJvOk1Vjlzq7brytsACCDNfjuskYB5gBTOVouQT9sJF42Dv4hwKBgQC4O37/CJAb7E+6ogUqZCMVrlKB/eH6yrNc4YLKyG5sfB0wrJoD3ZvVnP6c/7cLIK0mjUm9gJ3XxrfcrbAsvcRPna5jfixGv62YtfTEG2zo5qvncZhNlFBYBrQcF65yz7MbvTInV1+tfSFowJDE38cGrNGohgDCH+npH9kU3NY3YQKBgGeEZNc/uD1ZAKQA1HKuKErg9xp+aBuv0fqJcgV7yYavmu7vvCI0hVrYb+53/nYAeOl6O4c7AlqL1ECi+zLt+LwZ11VXKP3AqY+9/t6SvlPhWlGPBiu/fJ8fRTgyJNyidIc2Mf/7VFOv4Lnk7K6cViKXlP3W4/4eWso7epP9Mr7XAoGAZU0Z/A1VBIWjNCVp5FRJaYRTeqsRZADHSlAi+AH1fljTkAArKPU/YLlPsdgziDp88zdBKsqFWpDM6+KhPOC8oN5OVn54twDLhfNX8tIXDlqwIHi/UNifI9lxjQCT1Fgq0MA747bF6A1V9nbE58dXc+xf+/MMywdMFQxBlD4eTcg=";
    private static final Gson GSON = new Gson();
    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();
    private static HttpServer server;

    /** One path's work: returns the reply's data (null for none; a byte[] is sent as it is) or throws {@link Fail}. */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** A reply with another retCode than 1. */
    public static final class Fail extends RuntimeException {
        final int code;

        public Fail(int code) {
            super("retCode " + code);
            this.code = code;
        }
    }

    static final class Session {
        String id, key, iv;
        long userId;
        /** The user type the session logged in with (6: the old app's service staff). */
        int userType;
        /** The phone number this session was last sent a verify code for, and the code. */
        String phone, code;
    }

    /** One request: its session and its form fields. */
    public static final class Call {
        public final String path;
        final Session session;
        final Map<String, String> form;
        final byte[] body;
        final String contentType;

        Call(String path, Session session, Map<String, String> form, byte[] body, String contentType) {
            this.path = path;
            this.session = session;
            this.form = form;
            this.body = body;
            this.contentType = contentType;
        }

        /** The form field's JSON, decrypted with the session key. */
        public <T> T json(String key, Class<T> type) {
            String v = form.get(key);
            if (v == null) throw new Fail(7);
            return GSON.fromJson(aes(Cipher.DECRYPT_MODE, v, session), type);
        }

        /** The logged-in user's id; retCode 3 (session invalid) when the session has none. */
        public long uid() {
            if (session == null || session.userId == 0) throw new Fail(3);
            return session.userId;
        }

        public void login(long uid) {
            if (session == null) throw new Fail(3);
            session.userId = uid;
        }

        public void logout() {
            if (session != null) session.userId = 0;
        }

        /** The first file of a multipart/form-data body. */
        public byte[] file() {
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int start = text.indexOf("\r\n\r\n", text.indexOf("filename=")) + 4;
            int end = text.indexOf("\r\n" + boundary, start);
            return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
        }
    }

    private AppServer() {
    }

    public static void route(String path, Route route) {
        ROUTES.put(path, route);
    }

    /** Ends the sessions of a user, as a login elsewhere does (each later request of theirs gets retCode 9); true if there was one. */
    static boolean endSessionsOf(long uid, Session except) {
        boolean ended = false;
        for (Session s : SESSIONS.values()) {
            if (s != except && s.userId == uid) {
                s.userId = -uid;
                ended = true;
            }
        }
        return ended;
    }

    /** Whether the user is logged in: a session holds the account. */
    static boolean loggedIn(long uid) {
        for (Session s : SESSIONS.values()) if (s.userId == uid) return true;
        return false;
    }

    /** Forgets every session, as the real server does when they time out (their next request gets retCode 3). */
    public static void expireSessions() {
        SESSIONS.clear();
    }

    /** The address this server listens on. */
    static String host() {
        return server.getAddress().getHostString();
    }

    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", AppServer::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Session session = session(ex);
        try {
            if (path.equals("/app/init")) {
                init(ex, form(body));
                return;
            }
            if (path.startsWith(Store.FILES)) {
                byte[] data = Store.files.get(path);
                reply(ex, data == null ? 404 : 200, data == null ? new byte[0] : data);
                return;
            }
            Route route = ROUTES.get(path);
            // a route registered as "/dir/" serves every path under it
            for (int i = path.lastIndexOf('/'); route == null && i > 0; i = path.lastIndexOf('/', i - 1)) route = ROUTES.get(path.substring(0, i + 1));
            if (route == null) {
                reply(ex, 404, new byte[0]);
                return;
            }
            if (session != null && session.userId < 0) throw new Fail(9);
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> form = type.startsWith("application/x-www-form-urlencoded") ? form(body) : query != null ? form(query.getBytes(StandardCharsets.UTF_8)) : new HashMap<>();
            Object data = route.handle(new Call(path, session, form, body, type));
            if (data instanceof byte[]) reply(ex, 200, (byte[]) data);
            else json(ex, 1, data == null ? "" : aes(Cipher.ENCRYPT_MODE, data instanceof String ? (String) data : GSON.toJson(data), session));
        } catch (Fail f) {
            json(ex, f.code, "");
        } catch (Exception e) {
            System.err.println("[server] " + path + ": " + e);
            reply(ex, 500, new byte[0]);
        }
    }

    /** /app/init: the client's AES key and iv, each RSA-encrypted with the server's public key. */
    private static void init(HttpExchange ex, Map<String, String> form) throws Exception {
        Map<?, ?> info = GSON.fromJson(form.get("init_info"), Map.class);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        rsa.init(Cipher.DECRYPT_MODE, key);
        Session s = new Session();
        s.key = new String(rsa.doFinal(Base64.getDecoder().decode((String) info.get("key"))), StandardCharsets.UTF_8);
        s.iv = new String(rsa.doFinal(Base64.getDecoder().decode((String) info.get("iv"))), StandardCharsets.UTF_8);
        String id = UUID.randomUUID().toString().replace("-", "");
        s.id = id;
        SESSIONS.put(id, s);
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
        json(ex, 1, aes(Cipher.ENCRYPT_MODE, "{\"sessionId\":\"" + id + "\"}", s));
    }

    private static Session session(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie == null) return null;
        for (String c : cookie.split(";\\s*")) if (c.startsWith("JSESSIONID=")) return SESSIONS.get(c.substring(11));
        return null;
    }

    /** AES/CBC/PKCS5Padding with the session's key and iv (their UTF-8 bytes), Base64: as com.renbenix.util.CipherUtil. */
    static String aes(int mode, String text, Session s) {
        if (s == null) throw new Fail(3);
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(mode, new SecretKeySpec(s.key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(s.iv.getBytes(StandardCharsets.UTF_8)));
            if (mode == Cipher.ENCRYPT_MODE) return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            return new String(c.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail(3);
        }
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> m = new HashMap<>();
        for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** The client's Result {retCode, data}. */
    private static void json(HttpExchange ex, int retCode, String data) throws IOException {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("retCode", retCode);
        r.put("data", data);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        reply(ex, 200, GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int code, byte[] data) throws IOException {
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
