package com.face2face;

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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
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
        LoginInfo info = new LoginInfo("1.0", "1.0", "another-phone");
        info.setLogin_type(1);
        info.setUser_tel(tel);
        info.setUser_pwd(pwd);
        info.setUser_type(7);
        String data = new Copy().post("/app/login", "logininfo", info);
        return ((LoginResult) JsonUtils.jsonToBean(data, LoginResult.class)).getUser().get(0);
    }

    /** Another copy's session with the API server, opened as the app opens it (/app/init with its RSA-wrapped AES key). */
    private static final class Copy {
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

        private Result call(String path, String field, String value) throws IOException {
            Request request = new Request.Builder().url(base + path).post(new FormBody.Builder().add(field, value).build()).build();
            try (okhttp3.Response response = http.newCall(request).execute()) {
                return (Result) JsonUtils.jsonToBean(response.body().string(), Result.class);
            }
        }
    }
}
