package com.face2face;

import com.renbenix.common.Notification;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.common.c2s.InitSession;
import com.renbenix.common.c2s.LoginInfo;
import com.renbenix.common.c2s.LoginResult;
import com.renbenix.common.c2s.PhoneNum;
import com.renbenix.common.c2s.RegistInfo;
import com.renbenix.common.c2s.Result;
import com.renbenix.util.AESUtil;
import com.renbenix.util.CipherUtil;
import com.renbenix.util.JsonUtils;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * What happens outside the app under test: the SMS the servers send (they print it: a person reads the verify
 * code there), and another copy of the app on another phone registering or logging in, over the app's own
 * protocol with its own classes.
 */
final class Outside {
    private static final StringBuffer printed = new StringBuffer();
    private static boolean watching;

    private Outside() {
    }

    /** From now on keeps what the servers print, where the real ones send an SMS. */
    static synchronized void watchSms() {
        if (watching) return;
        watching = true;
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                printed.append((char) b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                out.write(b, off, len);
                printed.append(new String(b, off, len, StandardCharsets.ISO_8859_1));
            }
        }, true));
    }

    /** The last verify code sent to the phone number, or null. */
    static String smsCode(String phone) {
        Matcher m = Pattern.compile("verify code for " + phone + ": (\\d+)").matcher(printed);
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    /** Another copy of the app, on another phone, registers the phone number with the code the server sends it. */
    static void register(String tel, String pwd) throws Exception {
        Copy copy = new Copy();
        PhoneNum pn = new PhoneNum();
        pn.setPhonenum(tel);
        pn.setType("1");
        copy.post("/app/verify", "phonenum", pn);
        RegistInfo info = new RegistInfo();
        info.setDevice_serial_num(tel);
        info.setUser_pwd(pwd);
        info.setUser_type(7);
        copy.post("/app/register", "userinfo", info);
    }

    /** Another copy of the app, on another phone, logs in to the account: returns the user the server sends. */
    static UserInfo login(String tel, String pwd) throws Exception {
        return login(new Copy(), tel, pwd);
    }

    private static UserInfo login(Copy copy, String tel, String pwd) throws Exception {
        LoginInfo info = new LoginInfo("1.0", "1.0", "another-phone");
        info.setLogin_type(1);
        info.setUser_tel(tel);
        info.setUser_pwd(pwd);
        info.setUser_type(7);
        String data = copy.post("/app/login", "logininfo", info);
        return ((LoginResult) JsonUtils.jsonToBean(data, LoginResult.class)).getUser().get(0);
    }

    /** Two registered accounts become friends as their apps make them: the first asks, the second accepts (before either logs in elsewhere). */
    static void befriend(String telA, String pwdA, String telB, String pwdB) throws Exception {
        Copy a = new Copy(), b = new Copy();
        UserInfo ua = login(a, telA, pwdA), ub = login(b, telB, pwdB);
        com.renbenix.common.bean.RelationInfo r = new com.renbenix.common.bean.RelationInfo();
        r.setFriend_id(ub.getId());
        a.post("/app/relation/addfriend", "relationinfo", r);
        r.setFriend_id(ua.getId());
        b.post("/app/relation/addfriend", "relationinfo", r);
    }

    /**
     * Another copy of the app, logged in to its account and on the MQTT link: it listens on its own topic and
     * sends notifications as the app's C2CMessageUtil does (JSON of the app's own message classes).
     */
    static final class Peer implements MqttCallback {
        final UserInfo me;
        final Copy http = new Copy();
        private final MqttClient mqtt;
        private final List<String> received = new ArrayList<>();
        private long serialno;

        Peer(String tel, String pwd) throws Exception {
            this(tel, pwd, "1.0");
        }

        /** A copy of the given client version ("2.x.y" is the iOS app). */
        Peer(String tel, String pwd, String clientVersion) throws Exception {
            LoginInfo info = new LoginInfo(clientVersion, "1.0", "peer-" + tel);
            info.setLogin_type(1);
            info.setUser_tel(tel);
            // a device's copy logs in with its serial number
            info.setDevice_serial_num(tel);
            info.setUser_pwd(pwd);
            info.setUser_type(7);
            me = ((LoginResult) JsonUtils.jsonToBean(http.post("/app/login", "logininfo", info), LoginResult.class)).getUser().get(0);
            KeyStore trust = KeyStore.getInstance("BKS");
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("nginx.crt.bks")) {
                trust.load(in, "KEYSTORE_PASSWORD".toCharArray());
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, tmf.getTrustManagers(), null);
            MqttConnectOptions options = new MqttConnectOptions();
            options.setSocketFactory(tls.getSocketFactory());
            mqtt = new MqttClient("ssl://" + me.getMqtt_rsa_server_ip() + ":" + me.getMqtt_rsa_port(), "peer" + me.getId(), new MemoryPersistence());
            mqtt.setCallback(this);
            connect(mqtt, options, me.getTopic_tome(), 0, this::messageArrived);
        }

        /** Sends a notification to a topic (a friend's topic_tome), from this account. */
        void send(String topic, Notification n) throws Exception {
            n.setSenderUid(me.getId());
            n.setSerialno(++serialno);
            mqtt.publish(topic, JsonUtils.objectToJson(n).getBytes(StandardCharsets.UTF_8), 0, false);
        }

        /** The next notification of the type that reached this copy within the time, as JSON; null if none. */
        String await(int type, long ms) throws InterruptedException {
            long end = System.currentTimeMillis() + ms;
            synchronized (received) {
                while (true) {
                    for (String m : received) {
                        if (((Notification) JsonUtils.jsonToBean(m, Notification.class)).getNotify_type() == type) {
                            received.remove(m);
                            return m;
                        }
                    }
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) return null;
                    received.wait(left);
                }
            }
        }

        /** Also listens on another topic (the server's log topic, ...). */
        void listen(String topic) throws Exception {
            mqtt.subscribe(topic, 0);
        }

        /** Whether a notification of the type has come in and waits to be taken. */
        boolean has(int type) {
            synchronized (received) {
                for (String m : received) if (((Notification) JsonUtils.jsonToBean(m, Notification.class)).getNotify_type() == type) return true;
            }
            return false;
        }

        /** As await, while the app runs meanwhile (it answers on its main thread). */
        String await(App app, int type, long ms) {
            String[] got = new String[1];
            app.until(() -> {
                try {
                    return (got[0] = await(type, 0)) != null;
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }, ms);
            return got[0];
        }

        void close() throws Exception {
            mqtt.disconnect();
            mqtt.close();
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            synchronized (received) {
                received.add(new String(message.getPayload(), StandardCharsets.UTF_8));
                received.notifyAll();
            }
        }

        @Override
        public void connectionLost(Throwable cause) {
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    }

    /**
     * Connects someone else's client to the broker and subscribes it to a topic. The broker (moquette 0.17) may read a
     * subscribe sent at once after its connect acknowledgement before it counts the connection open, and then drops
     * the connection; once Paho has closed it, the client connects again, as a phone's app does.
     */
    static void connect(MqttClient client, MqttConnectOptions options, String topic, int qos, IMqttMessageListener listener) throws Exception {
        for (int tries = 1; ; tries++) {
            try {
                client.connect(options);
                client.subscribe(topic, qos, listener);
                return;
            } catch (MqttException e) {
                if (tries == 3) throw e;
                Thread.sleep(200);
            }
        }
    }

    /** Another copy's session with the API server, opened as the app opens it (/app/init with its RSA-wrapped AES key). */
    static final class Copy {
        private final List<Cookie> jar = new ArrayList<>();
        private final OkHttpClient http = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                jar.addAll(cookies);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return jar;
            }
        }).build();
        private final String base = RuntimeEnvironment.getApplication().getString(R.string.MAIN_SERVER);
        private final String key = AESUtil.generateKey(), iv = AESUtil.generateIV();

        Copy() throws Exception {
            String serverKey;
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("qmkey.txt")) {
                serverKey = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("server_public_key");
            }
            InitSession init = new InitSession();
            init.setEncrypt_type(1);
            init.setKey(CipherUtil.makeRSABlock(key, serverKey, null));
            init.setIv(CipherUtil.makeRSABlock(iv, serverKey, null));
            call("/app/init", "init_info", JsonUtils.objectToJson(init));
        }

        /** The reply's data to a request as the app sends it; AssertionError with any other retCode than 1. */
        String post(String path, String field, Object obj) throws IOException {
            Result r = call(path, field, CipherUtil.makeAESBlock(JsonUtils.objectToJson(obj), key, iv));
            if (r.getRetCode() != 1) throw new AssertionError(path + ": retCode " + r.getRetCode());
            return r.getData().isEmpty() ? "" : CipherUtil.getDataFromAES(r.getData(), key, iv);
        }

        /** Uploads a file as the app does (multipart field "file"); returns the reply's data. */
        String upload(String path, String name, byte[] data) throws IOException {
            okhttp3.RequestBody body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                    .addFormDataPart("file", name, okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/octet-stream"), data)).build();
            try (okhttp3.Response response = http.newCall(new Request.Builder().url(base + path).post(body).build()).execute()) {
                Result r = (Result) JsonUtils.jsonToBean(response.body().string(), Result.class);
                if (r.getRetCode() != 1) throw new AssertionError(path + ": retCode " + r.getRetCode());
                return CipherUtil.getDataFromAES(r.getData(), key, iv);
            }
        }

        private Result call(String path, String field, String value) throws IOException {
            Request request = new Request.Builder().url(base + path).post(new FormBody.Builder().add(field, value).build()).build();
            try (okhttp3.Response response = http.newCall(request).execute()) {
                return (Result) JsonUtils.jsonToBean(response.body().string(), Result.class);
            }
        }
    }
}
