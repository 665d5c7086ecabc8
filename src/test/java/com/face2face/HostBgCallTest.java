package com.face2face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.face2face.server.Broker;
import com.face2face.server.Servers;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugin.substitute.common.PlugInC2SApi;
import com.renbenix.plugin.substitute.fragment.NewPhoneMain;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.velladex.service.VelladexService;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.PHONE, oem = ":bgcall:")
public class HostBgCallTest {
    @Test
    public void aCallersPushWakesTheAppWhichAnswersOnTheCallersTopic() throws Exception {
        Outside.watchSms();
        Servers.start();
        Outside.register("13800000021", "pw1234");
        Outside.register("13800000022", "pw1234");
        UserInfo caller = Outside.login("13800000022", "pw1234");
        List<String> callerReceived = listen(caller.getTopic_tome());

        App app = App.launch(3000);
        app.click("tv_first_use_startnow").type("et_login_tel", "13800000021").type("et_login_passwd", "pw1234").click("tv_login_confirm");
        assertTrue(app.until(() -> app.fragmentTag().equals(NewPhoneMain.class.getName()), 5000));
        // logged in, the app holds its wake-up link to the push server
        assertTrue(app.until(() -> AndroidHost.service(VelladexService.class) != null
                && ((VelladexService) AndroidHost.service(VelladexService.class)).getStatus() == VelladexService.SOCKET_STATUS_CONNECTED, 5000));
        // the phone goes to sleep
        app.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.run(500);

        // the caller's app asks the push server to wake this one, as CallFragment does
        UserInfo callee = HostInterfaceManager.getHostApplicationItf().get_me();
        long me = callee.getId();
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(PlugInC2SApi.PUSH_MSG_ANDROID + callee.getTopic_tome() + "&msg=" + caller.getTopic_tome()).build()).execute()) {
            assertEquals(200, r.code());
        }
        // woken, the app tells the caller it is up
        assertTrue(app.until(() -> callerReceived.stream().anyMatch(m -> m.contains("\"notify_type\":2012") && m.contains("\"senderUid\":" + me)), 5000));
    }

    /** The caller's app listening on its topic at the broker; returns what arrives. */
    static List<String> listen(String topic) throws Exception {
        KeyStore ks = KeyStore.getInstance("pkcs12");
        try (FileInputStream in = new FileInputStream("stubs/src/main/resources/broker.p12")) {
            ks.load(in, "KEYSTORE_PASSWORD".toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        MqttConnectOptions o = new MqttConnectOptions();
        o.setSocketFactory(ssl.getSocketFactory());
        o.setHttpsHostnameVerificationEnabled(false);
        MqttClient c = new MqttClient("ssl://127.0.0.1:" + Broker.PORT, "caller", new MemoryPersistence());
        List<String> received = new CopyOnWriteArrayList<>();
        Outside.connect(c, o, topic, 1, (t, m) -> received.add(new String(m.getPayload(), "UTF-8")));
        return received;
    }
}
