package com.face2face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obtenix.qmsdk.mqtt.MqttUtil;
import com.renbenix.common.Notification;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugin.substitute.entity.NewBindReqNotification;
import com.renbenix.plugin.substitute.fragment.SendVoiceFragment;
import com.renbenix.plugin.substitute.fragment.sub.H5FulScreenFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubLedFragment;
import com.renbenix.plugincommon.HostInterfaceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Messages on the device: a family member's text on the LED clock; the MQTT link back after an exit and a new start. */
@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.DEVICE)
@Config(shadows = PhoneMessageTest.Microphone.class)
public class DeviceMessageTest {
    @Test
    public void aTextFromTheFamilyShowsOnTheLedClock() throws Exception {
        App app = DeviceSettingsTest.home();
        Outside.Peer phone = owner(app);
        java.util.List<ShadowMediaPlayer> players = new java.util.ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        send(phone, 1, "Take your pills at noon");
        assertTrue(app.texts(), app.until(() -> SubLedFragment.class.getName().equals(app.fragmentTag())
                && app.texts().contains("Take your pills at noon"), 5000));
        // with the tip tone
        assertEquals(DataSource.toDataSource(app.app, android.net.Uri.parse("android.resource://" + app.app.getPackageName() + "/" + com.face2face.home.R.raw.tip)), players.get(0).getDataSource());
        assertTrue(java.util.EnumSet.of(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PLAYBACK_COMPLETED).contains(players.get(0).getState()));
    }

    /** The family phone, which bound the device (1007) as its owner the first time. */
    static Outside.Peer owner(App app) throws Exception {
        if (me().getUser_tel() != null) return new Outside.Peer("13900000061", "pw");
        Outside.register("13900000061", "pw");
        Outside.Peer phone = new Outside.Peer("13900000061", "pw");
        NewBindReqNotification ask = new NewBindReqNotification();
        ask.setNotify_type(1007);
        ask.setPhoneNum("13900000061");
        ask.setTopic(phone.me.getTopic_tome());
        assertTrue(app.until(() -> Boolean.TRUE.equals(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBindViewShow")), 3000));
        phone.send(me().getTopic_tome(), ask);
        assertTrue(app.until(() -> "13900000061".equals(me().getUser_tel()), 5000));
        return phone;
    }

    /** The phone sends the device a message: kept on the server, and the device told to fetch it (1024). */
    static void send(Outside.Peer phone, int type, String content) throws Exception {
        phone.http.post("/app/user/pushmsg", "pushinfo", java.util.Map.of("msg_type", type, "msg_content", content,
                "msg_title", "News", "time", "2024-05-01 11:00:00", "receiver_uid", me().getId()));
        Notification n = new Notification();
        n.setNotify_type(1024);
        phone.send(me().getTopic_tome(), n);
    }

    @Test
    public void aLinkOnTheLedClockOpensAndAMessageIsAnsweredByVoice() throws Exception {
        App app = DeviceSettingsTest.home();
        Outside.Peer phone = owner(app);
        String url = app.app.getString(com.face2face.home.R.string.MAIN_SERVER) + "/web/news.html";
        send(phone, 8, url);
        assertTrue(app.texts(), app.until(() -> SubLedFragment.class.getName().equals(app.fragmentTag()) && app.view("tv_chakan").isShown(), 5000));
        DeviceSettingsTest.open(app, "tv_chakan");
        assertEquals(H5FulScreenFragment.class.getName(), app.fragmentTag());
        assertTrue(app.until(() -> String.valueOf(WebEngine.PAGES.get(url)).contains("<h1>/web/news.html</h1>"), 3000));
        DeviceSettingsTest.open(app, "iv_back");
        app.click("tv_close_3");

        send(phone, 1, "Are you home?");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Are you home?"), 5000));
        DeviceSettingsTest.open(app, "tv_reply");
        assertEquals(SendVoiceFragment.class.getName(), app.fragmentTag());
        PhoneMessageTest.hold(app, "iv_sendvoice_record_btn", 2500);
        app.click("tv_master_newtimer_voice_finish");
        assertNotNull(phone.await(app, 1024, 5000));
        phone.close();
    }

    @Test
    public void exitingFromTheSettingsThenStartingAgainComesBackOnline() {
        App app = DeviceSettingsTest.home();
        DeviceSettingsTest.open(app, "iv_subcontact_set");
        // the tap ends the process on a device; here its looper runs on, where a late reply can open a new link
        app.view("tv_subsetting_exit").performClick();
        assertNull(MqttUtil.getInst());
        assertTrue(app.until(() -> app.top() == null, 3000));
        if (MqttUtil.getInst() != null) MqttUtil.getInst().finish();
        // started again, its old session gets it logged in again: over HTTP and on the MQTT link
        App again = App.launch(3000);
        assertTrue(again.texts(), again.until(() -> MqttUtil.getInst() != null && MqttUtil.getInst().isConnected(), 8000));
        assertEquals(2, me().getUser_online());
    }

    private static UserInfo me() {
        return HostInterfaceManager.getHostApplicationItf().get_me();
    }
}
