package com.face2face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.face2face.server.AppServer;
import com.face2face.server.Servers;
import com.google.gson.reflect.TypeToken;
import com.obtenix.qmsdk.mqtt.MqttUtil;
import com.renbenix.common.Notification;
import com.renbenix.common.bean.MsgInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.common.bean.VoiceInfo;
import com.renbenix.common.c2s.UploadFileResult;
import com.renbenix.plugin.substitute.base.MasterHistoryFragment;
import com.renbenix.plugin.substitute.base.MasterNotifyFragment;
import com.renbenix.plugin.substitute.fragment.NewPhoneMain;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

/** Chat on the phone: text, voice and photo to a friend, a friend's message on the notices and in the history, the MQTT link. */
@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.PHONE, oem = ":bgcall:")
@Config(shadows = PhoneMessageTest.Microphone.class)
public class PhoneMessageTest {
    /** The phone's microphone: what the recorder heard is in its output file when it stops. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        static final byte[] VOICE = {(byte) 0xff, (byte) 0xf1, 0x50, (byte) 0x80, 0x01, 0x7f, (byte) 0xfc, 0x21, 0x10, 0x05};

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(VOICE);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void aTextOfAtMost100CharactersReachesTheFriendAndShowsInTheHistory() throws Exception {
        App app = App.launch(3000);
        Outside.Peer bob = friends(app, "13900000011", "13900000012");
        history(app);
        open(app, "rl_master_history_sendtxt");
        // the keyboard types a 101st character after 100: the app says so and keeps the 100, the cursor after them
        EditText text = app.keyboard("et_sendtext_text", "a".repeat(100), "b");
        assertTrue(app.texts(), app.texts().contains("At most 100 characters"));
        assertEquals("a".repeat(100), text.getText().toString());
        assertEquals(100, text.getSelectionStart());
        app.type("et_sendtext_text", "Hello Bob");
        app.click("tv_master_sendtext_go");
        // the server keeps it for Bob, and Bob's app is told to fetch it
        assertEquals(me().getId(), ((Notification) JsonUtils.jsonToBean(bob.await(app, 1024, 5000), Notification.class)).getSenderUid());
        MsgInfo m = pull(bob).get(0);
        assertEquals(1, m.getMsg_type());
        assertEquals("Hello Bob", m.getMsg_content());
        assertEquals(me().getId(), m.getSender_uid());
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(MasterHistoryFragment.class.getName()) && app.texts().contains("Hello Bob"), 3000));
    }

    @Test
    public void aVoiceMessageHeldLongEnoughIsRecordedUploadedAndSent() throws Exception {
        App app = App.launch(3000);
        Outside.Peer bob = friends(app, "13900000021", "13900000022");
        history(app);
        open(app, "rl_master_history_sendvoice");
        // let go too soon: nothing is sent
        hold(app, "iv_sendvoice_record_btn", 400);
        assertNull(bob.await(app, 1024, 1000));
        hold(app, "iv_sendvoice_record_btn", 2500);
        assertNotNull(bob.await(app, 1024, 5000));
        MsgInfo m = pull(bob).get(0);
        assertEquals(2, m.getMsg_type());
        VoiceInfo voice = (VoiceInfo) JsonUtils.jsonToBean(m.getMsg_content(), VoiceInfo.class);
        assertEquals(2, voice.getTime());
        assertTrue(Arrays.equals(Microphone.VOICE, download(voice.getPath())));
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(MasterHistoryFragment.class.getName()) && app.texts().contains("2\""), 3000));
    }

    @Test
    public void aPickedPhotoIsUploadedSentAndKeptInTheHistory() throws Exception {
        App app = App.launch(3000);
        Outside.Peer bob = friends(app, "13900000031", "13900000032");
        history(app);
        // the picker opens; the person picks a photo from the gallery
        open(app, "rl_master_history_sharepic");
        assertNotNull(bob.await(app, 1024, 5000));
        MsgInfo m = pull(bob).get(0);
        assertEquals(3, m.getMsg_type());
        byte[] photo = download(m.getMsg_content());
        Bitmap b = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        assertEquals(64, b.getWidth());
        assertTrue(app.until(() -> app.view("iv_history_rightmsg_sharepic").isShown(), 3000));
    }

    @Test
    public void aPickedPhotoTheServerRefusesTakesTheSendingScreenAway() throws Exception {
        App app = App.launch(3000);
        friends(app, "13900000033", "13900000034");
        history(app);
        // the server takes the upload but refuses the message
        AtomicBoolean refused = new AtomicBoolean();
        AppServer.route("/app/user/pushmsg", call -> {
            refused.set(true);
            throw new AppServer.Fail(5);
        });
        try {
            open(app, "rl_master_history_sharepic");
            assertTrue(app.until(refused::get, 5000));
            assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(MasterHistoryFragment.class.getName()), 3000));
        } finally {
            Servers.start();
        }
    }

    @Test
    public void aFriendsMessagesAndLinkAreOnTheNoticesWhoseRowOpensTheHistoryAlsoAfterARestart() throws Exception {
        App app = App.launch(3000);
        Outside.Peer bob = friends(app, "13900000041", "13900000042");
        // a stranger's app sends one first: no row on the notices
        Outside.register("13900000043", "pw");
        push(new Outside.Peer("13900000043", "pw"), 1, "Hello", "2024-05-01 17:59:00");
        // Bob's app sends a text and a voice message: the server keeps them, and his app tells this one (1024)
        push(bob, 1, "Come for dinner", "2024-05-01 18:00:00");
        VoiceInfo voice = new VoiceInfo();
        voice.setPath(((UploadFileResult) JsonUtils.jsonToBean(bob.http.upload("/app/user/uploadfile", "v.aac", Microphone.VOICE), UploadFileResult.class)).getUrl());
        voice.setTime(3);
        push(bob, 2, JsonUtils.objectToJson(voice), "2024-05-01 18:01:00");
        Notification n = new Notification();
        n.setNotify_type(1024);
        bob.send(me().getTopic_tome(), n);
        assertTrue(app.until(() -> app.view("iv_master_contact_message").isShown(), 5000));
        open(app, "iv_master_contact_message");
        assertTrue(app.texts(), app.texts().contains("From 13900000042: new message"));

        app.top().finish();
        app.run(200);
        App again = App.launch(3000);
        assertTrue(again.until(() -> again.fragmentTag().equals(NewPhoneMain.class.getName()) && has(again, "civ_master_itemcontact_photo"), 8000));
        open(again, "iv_master_contact_message");
        assertEquals(MasterNotifyFragment.class.getName(), again.fragmentTag());
        assertTrue(again.texts(), again.texts().contains("From 13900000042: new message"));
        // Bob's row opens his history
        assertEquals(1, ((ListView) again.view("lv_new_msg")).getCount());
        DeviceAlbumTest.item(again, "lv_new_msg", 0);
        assertEquals(MasterHistoryFragment.class.getName(), again.fragmentTag());
        assertTrue(again.texts(), again.texts().contains("Come for dinner"));
        // his voice message plays from the server
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        row(again, "3\"").performClick();
        again.run(300);
        assertEquals(DataSource.toDataSource("http://" + me().getImage_server_ip() + voice.getPath()), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // read: off the notices
        again.click("iv_back");
        assertEquals(MasterNotifyFragment.class.getName(), again.fragmentTag());
        assertFalse(again.texts(), again.texts().contains("new message"));
        // a link he shares opens in the page viewer
        push(bob, 2, "https://example.org/menu", "2024-05-01 18:02:00");
        bob.send(me().getTopic_tome(), n);
        open(again, "iv_back");
        history(again);
        assertTrue(again.texts(), again.until(() -> again.texts().contains("https://example.org/menu"), 3000));
        Thread.sleep(520);
        row(again, "https://example.org/menu").performClick();
        again.run(300);
        assertEquals(com.renbenix.plugin.substitute.fragment.sub.H5FulScreenFragment.class.getName(), again.fragmentTag());
        again.settle(3000);
    }

    @Test
    public void theLinkAnswersItsOwnHeartbeatAndComesBackWithTheNetwork() throws Exception {
        App app = App.launch(3000);
        Outside.register("13900000051", "pw");
        long start = System.currentTimeMillis();
        logIn(app, "13900000051", "pw");
        List<String> atBroker = HostBgCallTest.listen(me().getTopic_tome());
        String client = MqttUtil.getInst().getClientId();
        // once subscribed the app hears its own notice; quiet for over 5 s after that, then the screen comes on:
        // the app checks its link with a heartbeat to its own topic
        assertTrue(app.until(() -> MqttUtil.getLastRevPacketTick() >= start, 3000));
        Thread.sleep(5200);
        long before = System.currentTimeMillis();
        app.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(app.until(() -> atBroker.stream().anyMatch(s -> s.contains("\"notify_type\":1014")), 3000));
        // its echo came back: the check is passed and the same link kept
        assertTrue(app.until(() -> MqttUtil.getLastRevPacketTick() >= before && !com.obtenix.qmsdk.common.util.App.getInst().isHeartbeat(), 3000));
        assertEquals(client, MqttUtil.getInst().getClientId());

        ConnectivityManager cm = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.run(200);
        assertFalse(MqttUtil.getInst().isConnected());
        assertEquals(1, me().getUser_online());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(app.until(() -> MqttUtil.getInst().isConnected(), 5000));
        assertFalse(client.equals(MqttUtil.getInst().getClientId()));
        assertEquals(2, me().getUser_online());
    }

    /** Two phone accounts whose apps asked and accepted each other; this app logged in as the first: returns the second's copy. */
    private static Outside.Peer friends(App app, String tel, String friendTel) throws Exception {
        Outside.register(tel, "pw");
        Outside.register(friendTel, "pw");
        Outside.befriend(tel, "pw", friendTel, "pw");
        Outside.Peer friend = new Outside.Peer(friendTel, "pw");
        logIn(app, tel, "pw");
        assertTrue(app.texts(), app.until(() -> has(app, "civ_master_itemcontact_photo"), 8000));
        return friend;
    }

    private static void logIn(App app, String tel, String pwd) {
        assertTrue(app.texts(), app.until(() -> has(app, "tv_first_use_startnow"), 5000));
        app.click("tv_first_use_startnow");
        app.type("et_login_tel", tel).type("et_login_passwd", pwd).click("tv_login_confirm");
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(NewPhoneMain.class.getName())
                && MqttUtil.getInst() != null && MqttUtil.getInst().isConnected(), 8000));
    }

    /** The friend's page with the chat history, opened from the friend's card. */
    private static void history(App app) {
        open(app, "civ_master_itemcontact_photo");
        assertEquals(MasterHistoryFragment.class.getName(), app.fragmentTag());
    }

    /** The friend's app sends this account a message (msg_type 1 text, 2 voice). */
    private static void push(Outside.Peer friend, int type, String content, String time) throws Exception {
        MsgInfo m = new MsgInfo();
        m.setMsg_type(type);
        m.setMsg_content(content);
        m.setTime(time);
        m.setReceiver_uid(me().getId());
        friend.http.post("/app/user/pushmsg", "pushinfo", m);
    }

    /** The row of the history list that shows this text. */
    private static View row(App app, String text) {
        ListView list = (ListView) app.view("lv_master_history");
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in\n" + app.texts());
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The messages waiting for the friend's app on the server, as it pulls them. */
    private static List<MsgInfo> pull(Outside.Peer peer) throws Exception {
        return JsonUtils.jsonToList(peer.http.post("/app/user/pullmsg", "x", ""), new TypeToken<List<MsgInfo>>() {
        }.getType());
    }

    private static byte[] download(String path) throws Exception {
        try (InputStream in = new URL("http://" + me().getImage_server_ip() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A finger holds the view down for the given time. */
    static void hold(App app, String id, long ms) {
        View v = app.view(id);
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        app.run(ms);
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        app.run(100);
    }

    private static boolean has(App app, String id) {
        try {
            return app.view(id).isShown();
        } catch (AssertionError e) {
            return false;
        }
    }

    /** A person's tap that switches screens (the app drops switches less than 500 ms apart). */
    private static void open(App app, String id) {
        try {
            Thread.sleep(520);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        app.click(id).run(300);
    }

    private static UserInfo me() {
        return HostInterfaceManager.getHostApplicationItf().get_me();
    }
}
