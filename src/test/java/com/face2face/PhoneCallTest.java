package com.face2face;

import static com.face2face.PhoneSettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import com.face2face.server.CallRoutes;
import com.obtenix.qmsdk.apprtc.CallUtils;
import com.obtenix.qmsdk.common.CallHeartNotification;
import com.renbenix.common.Notification;
import com.renbenix.common.WebRtcIIExpNotification;
import com.renbenix.common.bean.RelationInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.common.c2c.VideoCtrl;
import com.renbenix.plugin.substitute.entity.CallResNotification;
import com.renbenix.plugin.substitute.entity.TurnScreenNotification;
import com.renbenix.plugin.substitute.fragment.NewPhoneMain;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.VideoHistory;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.util.DataSource;

@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.PHONE)
public class PhoneCallTest {
    /** A slow link: Android counts 15 KB received each second. */
    @Implements(TrafficStats.class)
    public static class SlowLink extends ShadowTrafficStats {
        @Implementation
        protected static long getUidRxBytes(int uid) {
            return getTotalRxBytes();
        }

        @Implementation
        protected static long getTotalRxBytes() {
            return 15 * 1024 * System.currentTimeMillis() / 1000;
        }
    }

    @Test
    @Config(shadows = SlowLink.class)
    public void callAFriendWhoAnswersThenHangsUp() throws Exception {
        App app = App.launch(3000);
        Outside.Peer bob = friendOnline(app, "13700000001", "13700000002");
        List<android.media.MediaPlayer> players = new java.util.ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        app.click("civ_master_itemcontact_openvideo");
        assertTrue(app.until(() -> app.fragmentTag().equals("call_out"), 3000));
        assertEquals("Calling 13700000002\nWaiting for an answer…", text(app, "tv_status"));
        // the dial tone plays, over and over, until he answers
        ShadowMediaPlayer tone = shadowOf(players.get(players.size() - 1));
        assertEquals(DataSource.toDataSource(app.app, android.net.Uri.parse("android.resource://" + app.app.getPackageName() + "/" + com.face2face.home.R.raw.dialogtone)), tone.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, tone.getState());
        assertTrue(players.get(players.size() - 1).isLooping());
        String offer = Calls.await(app, bob, "offer", 5000);
        assertNotNull(offer);
        // the ICE servers the server gave, ranked, go with the offer with their credentials
        WebRtcIIExpNotification n = (WebRtcIIExpNotification) JsonUtils.jsonToBean(offer, WebRtcIIExpNotification.class);
        assertEquals("turn:127.0.0.1:34708", n.getIceServers().getFirst().getUri());
        assertEquals(String.valueOf(me().getId()), n.getIceServers().getFirst().getUsername());
        Calls.answer(bob, me().getTopic_tome(), new JSONObject(n.getMsg()).getString("groupId"));
        assertTrue(app.until(() -> CallUtils.getInst().isInVideoCall(), 5000));
        assertEquals(ShadowMediaPlayer.State.END, tone.getState());
        assertEquals("13700000002", text(app, "remote_video_name"));
        // on the slow link the app says the network is bad 3 s into the call
        assertTrue(app.texts(), app.until(() -> app.texts().contains("@id/tv_showmsg: The network is bad\n"), 5000));
        Calls.bye(bob, me().getTopic_tome());
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(NewPhoneMain.class.getName()), 5000));
        Map<String, Object> record = lastRecord(app);
        assertEquals(1.0, record.get("call_type"));
        assertEquals((double) me().getId(), record.get("caller_id"));
        assertEquals((double) bob.me.getId(), record.get("called_id"));
        List<VideoHistory> history = HostInterfaceManager.getHostApplicationItf().getHistoryById(app.app, PreferenceUtil.getInstance().getIdentity() + ".db", String.valueOf(bob.me.getId()));
        assertEquals(1, history.get(0).getMsg_type());
        bob.close();
    }

    @Test
    public void answerACallFromAFriendThenHangUp() throws Exception {
        App app = App.launch(3000);
        Outside.Peer bob = friendOnline(app, "13700000003", "13700000004");
        List<android.media.MediaPlayer> players = new java.util.ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        String group = Calls.call(bob, me());
        assertTrue(app.until(() -> app.fragmentTag().equals("call_in"), 5000));
        assertTrue(text(app, "tv_status"), text(app, "tv_status").startsWith("13700000004 is calling you"));
        // the waiting tone rings until the call is taken
        ShadowMediaPlayer ring = shadowOf(players.get(players.size() - 1));
        assertEquals(DataSource.toDataSource(app.app, android.net.Uri.parse("android.resource://" + app.app.getPackageName() + "/" + com.face2face.home.R.raw.waiting)), ring.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, ring.getState());
        app.click("iv_call_in_accept");
        assertEquals(ShadowMediaPlayer.State.END, ring.getState());
        String answer = Calls.await(app, bob, "answer", 5000);
        assertEquals(group, new JSONObject(Calls.msg(answer)).getString("groupId"));
        assertTrue(app.until(() -> CallUtils.getInst().isInVideoCall(), 5000));
        app.click("rl_video").click("iv_call_out_hungup");
        assertNotNull(Calls.await(app, bob, "bye", 5000));
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(NewPhoneMain.class.getName()), 5000));
        Map<String, Object> record = lastRecord(app);
        assertEquals(0.0, record.get("call_type"));
        assertEquals((double) bob.me.getId(), record.get("caller_id"));
        bob.close();
    }

    @Test
    public void aDeclinedCallAndOneTheCallerGaveUpAreMissedCalls() throws Exception {
        App app = App.launch(3000);
        Outside.Peer bob = friendOnline(app, "13700000005", "13700000006");
        Calls.call(bob, me());
        assertTrue(app.until(() -> app.fragmentTag().equals("call_in"), 5000));
        app.click("iv_call_in_hungup");
        assertNotNull(Calls.await(app, bob, "bye", 5000));
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(NewPhoneMain.class.getName()), 5000));
        long me = me().getId();
        assertTrue(app.until(() -> CallRoutes.missedCalls.containsKey(me), 3000));
        assertEquals((double) bob.me.getId(), CallRoutes.missedCalls.get(me).get(0).get("caller_id"));
        assertEquals((double) me, CallRoutes.missedCalls.get(me).get(0).get("called_id"));
        assertEquals(3.0, lastRecord(app).get("call_type"));
        String unread = me + "UnReadMsgBean";
        assertEquals("", PreferenceUtil.getInstance().getString(unread, ""));
        // the next call bob gives up before it is answered: an unread mark for bob
        pause();
        Calls.call(bob, me());
        assertTrue(app.until(() -> app.fragmentTag().equals("call_in"), 5000));
        Calls.bye(bob, me().getTopic_tome());
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(NewPhoneMain.class.getName()), 5000));
        assertTrue(app.until(() -> CallRoutes.missedCalls.get(me).size() == 2, 3000));
        assertTrue(PreferenceUtil.getInstance().getString(unread, ""), PreferenceUtil.getInstance().getString(unread, "").contains("\"num\":1"));
        bob.close();
    }

    @Test
    public void aBusyFriendEndsTheCallAndACallDuringACallIsToldBusy() throws Exception {
        App app = App.launch(3000);
        Outside.Peer bob = friendOnline(app, "13700000007", "13700000008");
        Outside.register("13700000009", "pw");
        Outside.Peer carol = new Outside.Peer("13700000009", "pw");
        // bob is in another call: his app answers the offer with busy
        app.click("civ_master_itemcontact_openvideo");
        assertNotNull(Calls.await(app, bob, "offer", 5000));
        bob.send(me().getTopic_tome(), notification(1005));
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(NewPhoneMain.class.getName()), 5000));
        assertTrue(app.texts(), app.until(() -> app.texts().contains("The other side is busy, please call later"), 2000));
        pause();
        // in a call with bob, carol calls
        Calls.call(bob, me());
        assertTrue(app.until(() -> app.fragmentTag().equals("call_in"), 5000));
        app.click("iv_call_in_accept");
        assertTrue(app.until(() -> CallUtils.getInst().isInVideoCall(), 5000));
        Calls.call(carol, me());
        assertTrue(app.until(() -> take(carol, 1005) != null, 5000));
        assertEquals("call_in", app.fragmentTag());
        assertEquals(1, CallUtils.getInst().getPeer_info_list().size());
        Calls.bye(bob, me().getTopic_tome());
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(NewPhoneMain.class.getName()), 5000));
        bob.close();
        carol.close();
    }

    @Test
    public void inviteAThirdFriendIntoACallThenHangUpForEveryone() throws Exception {
        App app = App.launch(3000);
        Outside.register("13700000011", "pw");
        Outside.register("13700000012", "pw");
        Outside.Peer bob = new Outside.Peer("13700000011", "pw");
        Calls.befriend("13700000012", "pw", bob);
        Outside.Peer carol = new Outside.Peer("13700000012", "pw");
        friendOnline(app, "13700000010", bob);
        app.click("civ_master_itemcontact_openvideo");
        String group = new JSONObject(Calls.msg(Calls.await(app, bob, "offer", 5000))).getString("groupId");
        Calls.answer(bob, me().getTopic_tome(), group);
        assertTrue(app.until(() -> CallUtils.getInst().isInVideoCall(), 5000));
        app.click("rl_video").click("iv_call_switch");
        // the people who may join are bob's contacts, from bob's app
        Calls.answerFriendList(app, bob, carol);
        ListView list = (ListView) app.view("my_list");
        assertTrue(app.until(() -> list.getCount() == 1, 3000));
        list.getChildAt(0).performClick();
        app.run(100);
        assertEquals("Call(1)", text(app, "tv_hj"));
        app.click("tv_hj");
        String invite = Calls.await(app, carol, "offer", 5000);
        // carol's app is to offer to bob, who is in the call
        WebRtcIIExpNotification n = (WebRtcIIExpNotification) JsonUtils.jsonToBean(invite, WebRtcIIExpNotification.class);
        assertEquals(bob.me.getId(), (long) n.getAttendants().get(0).getUid());
        assertEquals("SENDOFFER", n.getAttendants().get(0).getFlag());
        Calls.answer(carol, me().getTopic_tome(), group);
        // bob's app is told carol answered
        String[] res = new String[1];
        assertTrue(app.until(() -> (res[0] = take(bob, 4010)) != null, 5000));
        assertEquals(String.valueOf(carol.me.getId()), ((CallResNotification) JsonUtils.jsonToBean(res[0], CallResNotification.class)).getFriendId());
        assertTrue(app.texts(), app.until(() -> app.texts().contains("btm_video_name: 13700000012"), 3000));
        app.click("rl_video").click("fl_hang_up_all");
        assertNotNull(Calls.await(app, bob, "hangup", 5000));
        assertNotNull(Calls.await(app, carol, "hangup", 5000));
        // their apps end the call and say bye
        Calls.bye(bob, me().getTopic_tome());
        Calls.bye(carol, me().getTopic_tome());
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(NewPhoneMain.class.getName()), 5000));
        Map<String, Object> record = lastRecord(app);
        assertEquals(13.0, record.get("call_type"));
        assertEquals("13700000011,13700000012(2)", record.get("call_details"));
        bob.close();
        carol.close();
    }

    @Test
    public void inCallControlsSpeakerCameraTurnScreenHeartbeatAndQualityReport() throws Exception {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        App app = App.launch(3000);
        Outside.Peer bob = friendOnline(app, "13700000013", "13700000014");
        // the call's signalling and quality go to the server's log topic when the setting is on
        bob.listen("performance_log_topic_obtenix");
        PreferenceUtil.getInstance().setString("UploadMonitor", "1");
        app.click("civ_master_itemcontact_openvideo");
        String group = new JSONObject(Calls.msg(Calls.await(app, bob, "offer", 5000))).getString("groupId");
        Calls.answer(bob, me().getTopic_tome(), group);
        assertTrue(app.until(() -> CallUtils.getInst().isInVideoCall(), 5000));
        // bob's device tells its stand in the heartbeat, with its screen's turn
        CallHeartNotification heart = new CallHeartNotification();
        heart.setNotify_type(1015);
        heart.setDev_status("xjb");
        heart.setDev_rotation("positive");
        bob.send(me().getTopic_tome(), heart);
        app.run(300);
        AudioManager audio = (AudioManager) app.app.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isSpeakerphoneOn());
        controls(app).click("iv_advancedsetting").click("sv_horn_receiver_switch");
        assertFalse(audio.isSpeakerphoneOn());
        app.click("sv_horn_receiver_switch");
        assertTrue(audio.isSpeakerphoneOn());
        app.click("close_view");
        // bob's camera is switched from here
        controls(app).click("qiehuan");
        String[] got = new String[1];
        assertTrue(app.until(() -> (got[0] = take(bob, 2002)) != null, 3000));
        assertEquals(1, ((VideoCtrl) JsonUtils.jsonToBean(got[0], VideoCtrl.class)).getCmd());
        // a swipe on bob's video turns the camera of his device, a vertical one tilts it: his device reads one
        // axis, so only the longer distance goes
        swipe(app.view("rl_video"), 250, 20);
        assertTrue(app.until(() -> (got[0] = take(bob, 1011)) != null, 3000));
        assertEquals("Rotate;250.0;0.0", ((WebRtcIIExpNotification) JsonUtils.jsonToBean(got[0], WebRtcIIExpNotification.class)).getMsg());
        swipe(app.view("rl_video"), 12, 300);
        assertTrue(app.until(() -> (got[0] = take(bob, 1011)) != null, 3000));
        assertEquals("Rotate;0.0;300.0", ((WebRtcIIExpNotification) JsonUtils.jsonToBean(got[0], WebRtcIIExpNotification.class)).getMsg());
        // bob's device screen is turned from here
        controls(app).click("iv_call_out_adjustlens");
        assertTrue(app.until(() -> (got[0] = take(bob, 1036)) != null, 3000));
        assertEquals("reverse", ((TurnScreenNotification) JsonUtils.jsonToBean(got[0], TurnScreenNotification.class)).getDev_rotation());
        // the in-call heartbeat every 5 s and the quality report every 5 s
        assertTrue(app.until(() -> take(bob, 1015) != null, 20000));
        assertTrue(app.until(() -> {
            String r = take(bob, 0);
            return r != null && r.contains("packet_loss") && r.contains(group);
        }, 20000));
        Calls.bye(bob, me().getTopic_tome());
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(NewPhoneMain.class.getName()), 5000));
        bob.close();
    }

    @Test
    public void anIPhoneFriendIsWokenByAPushAndCalledWhenItAsks() throws Exception {
        App app = App.launch(3000);
        Outside.register("13700000016", "pw");
        Outside.Peer bob = friendOnline(app, "13700000015", new Outside.Peer("13700000016", "pw", "2.1.70600"));
        app.click("civ_master_itemcontact_openvideo");
        long id = bob.me.getId();
        assertTrue(app.until(() -> CallRoutes.pushes.containsKey(id), 3000));
        assertTrue(CallRoutes.pushes.get(id).get(0).contains("\"topic\":\"" + me().getTopic_tome() + "\""));
        assertNull(Calls.await(app, bob, "offer", 1000));
        // bob's iPhone woke up and is on the link: it asks to be called now
        bob.send(me().getTopic_tome(), notification(2012));
        assertNotNull(Calls.await(app, bob, "offer", 5000));
        // no answer: the caller gives up, a missed call
        app.click("iv_call_out_hungup");
        assertNotNull(Calls.await(app, bob, "bye", 5000));
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(NewPhoneMain.class.getName()), 5000));
        long me = me().getId();
        assertTrue(app.until(() -> CallRoutes.missedCalls.containsKey(me), 3000));
        assertEquals((double) id, CallRoutes.missedCalls.get(me).get(0).get("called_id"));
        assertEquals(4.0, lastRecord(app).get("call_type"));
        bob.close();
    }

    @Test
    public void aCallFromABlockedFriendDoesNotRingNorLeaveTheNextFriendToldBusy() throws Exception {
        App app = App.launch(3000);
        Outside.register("13700000018", "pw");
        Outside.register("13700000019", "pw");
        Outside.Peer bob = new Outside.Peer("13700000018", "pw"), carol = new Outside.Peer("13700000019", "pw");
        friendOnline(app, "13700000017", carol, bob);
        // bob, blocked, calls: it does not ring
        Calls.call(bob, me());
        app.run(1000);
        assertEquals(NewPhoneMain.class.getName(), app.fragmentTag());
        // then carol calls: it rings, and she is not told the line is busy
        Calls.call(carol, me());
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals("call_in"), 5000));
        assertTrue(text(app, "tv_status"), text(app, "tv_status").startsWith("13700000019 is calling you"));
        assertNull(take(carol, 1005));
        app.click("iv_call_in_hungup");
        assertNotNull(Calls.await(app, carol, "bye", 5000));
        bob.close();
        carol.close();
    }

    /** The app's requests still on their way are answered in this test, not in the next test's new app. */
    @After
    public void settle() throws Exception {
        for (int quiet = 0, i = 0; quiet < 3 && i < 60; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            quiet = busy("mOkHttpClient") || busy("mOkHttpClient1") ? 0 : quiet + 1;
            Thread.sleep(50);
        }
    }

    private static boolean busy(String client) throws Exception {
        java.lang.reflect.Field f = com.obtenix.qmsdk.net.Utilities.class.getDeclaredField(client);
        f.setAccessible(true);
        return ((okhttp3.OkHttpClient) f.get(null)).dispatcher().runningCallsCount() > 0;
    }

    /** A person taps the video to bring up the call's controls, unless they are up. */
    private static App controls(App app) {
        return app.view("btn_layout").isShown() ? app : app.click("rl_video");
    }

    /** A person's quick swipe of dx, dy pixels on the view. */
    static void swipe(View v, float dx, float dy) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + 40, y = at[1] + 200;
        View window = v.getRootView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** The app logs in as a new account (tel) that is friends with a new account (friendTel), whose app is online. */
    private static Outside.Peer friendOnline(App app, String tel, String friendTel) throws Exception {
        Outside.register(friendTel, "pw");
        return friendOnline(app, tel, new Outside.Peer(friendTel, "pw"));
    }

    /** As above; the account is friends with each of the blocked too, and blocked them (flag 50) on another phone. */
    private static Outside.Peer friendOnline(App app, String tel, Outside.Peer friend, Outside.Peer... blocked) throws Exception {
        Outside.register(tel, "pw");
        Calls.befriend(tel, "pw", friend);
        for (Outside.Peer other : blocked) {
            Calls.befriend(tel, "pw", other);
            RelationInfo block = new RelationInfo();
            block.setFriend_id(other.me.getId());
            block.setFlag(50);
            Outside.Peer phone = new Outside.Peer(tel, "pw");
            phone.http.post("/app/relation/modifyfriend", "relationinfo", block);
            phone.close();
        }
        assertTrue(app.texts(), app.until(() -> app.texts().contains("@id/tv_first_use_startnow"), 5000));
        app.click("tv_first_use_startnow");
        app.type("et_login_tel", tel);
        app.type("et_login_passwd", "pw");
        app.click("tv_login_confirm");
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(NewPhoneMain.class.getName()), 5000));
        Calls.answerOnlineCheck(app, friend);
        pause();
        return friend;
    }

    /** The last call record the app uploaded. */
    private static Map<String, Object> lastRecord(App app) {
        long me = me().getId();
        int[] n = {0};
        app.until(() -> (n[0] = CallRoutes.callRecords.getOrDefault(me, List.of()).size()) > 0, 3000);
        return CallRoutes.callRecords.get(me).get(n[0] - 1);
    }

    private static UserInfo me() {
        return HostInterfaceManager.getHostApplicationItf().get_me();
    }

    private static android.app.Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    private static Notification notification(int type) {
        Notification n = new Notification();
        n.setNotify_type(type);
        return n;
    }

    private static String take(Outside.Peer peer, int type) {
        try {
            return peer.await(type, 0);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A person takes a moment before the next screen (the app drops a screen change within 500 ms of the last one). */
    private static void pause() {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
