package com.face2face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obtenix.qmsdk.mqtt.MqttUtil;
import com.renbenix.common.RemoteEcpNotification;
import com.renbenix.common.bean.VoiceInfo;
import com.renbenix.common.c2c.ExceptionRemind;
import com.renbenix.common.c2c.RemoteTimer;
import com.renbenix.common.c2s.RegistInfo;
import com.renbenix.plugin.substitute.entity.EmergencyContactsInfo;
import com.renbenix.plugin.substitute.entity.NewPhoneNum;
import com.renbenix.plugin.substitute.entity.NoDisturbModeInfo;
import com.renbenix.plugin.substitute.fragment.NewPhoneMain;
import com.renbenix.plugin.substitute.fragment.RemoteSettingFragment;
import com.renbenix.plugin.substitute.fragment.RemoteTimerListFragment;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The phone edits the settings and timers of its own device, whose app (another copy, as a device) answers over the broker. */
@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.PHONE)
@Config(shadows = PhoneMessageTest.Microphone.class)
public class PhoneRemoteTest {
    private static int accounts;

    @Test
    public void editTheDevicesContactsAndSwitches() throws Exception {
        App app = App.launch(3000);
        Outside.Peer device = loggedInWithDevice(app);
        app.click("pov_master_itemcontact_option");
        app.clickText(app.app.getString(R.string.remote_setting));
        // the screen asks the device for its settings (1019), the device answers with them (1020)
        assertNotNull(device.await(1019, 5000));
        device.send(me().getTopic_tome(), settings(new EmergencyContactsInfo("Doctor", "120"), new EmergencyContactsInfo("Old", "110")));
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Old"), 3000));
        assertTrue(app.texts(), app.texts().contains("Emergency contacts (2/3)"));
        // the person removes one, renames the other and adds a number
        row(app, "add_ecp_list", 1);
        app.clickText(app.app.getString(R.string.delete_ecp));
        row(app, "add_ecp_list", 0);
        pause();
        app.clickText(app.app.getString(R.string.update_remark));
        app.type("et_modifyname_newname", "Dr Li");
        pause();
        app.click("tv_modifyname_save");
        pause();
        app.click("iv_master_remotesetting_add_ecp");
        app.type("et_mater_inv2_phonenum", "13911112222");
        pause();
        app.click("tv_master_inv2_ok");
        assertTrue(app.texts(), app.texts().contains("Dr Li") && app.texts().contains("13911112222") && !app.texts().contains("Old"));
        // and one from the phone's contacts
        AddressBook.add("Grandson", "13800001111");
        pause();
        app.click("iv_master_remotesetting_add_ecp");
        pause();
        app.click("tv_mater_cellphone_contact");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Grandson"), 2000));
        // the abnormal-activity reminder on, no ring before auto-answer, no-disturb on
        app.click("sv_master_remotesetting_abnormal_enable").click("sv_master_remotesetting_ring").click("sv_no_disturb_mode");
        app.click("tv_save");
        RemoteEcpNotification got = (RemoteEcpNotification) JsonUtils.jsonToBean(await(app, device, 1021), RemoteEcpNotification.class);
        assertEquals(3, got.getListEcp().size());
        assertEquals("Dr Li", got.getListEcp().get(0).getECName());
        assertEquals("13911112222", got.getListEcp().get(1).getECNumber());
        assertEquals("Grandson", got.getListEcp().get(2).getECName());
        assertEquals("13800001111", got.getListEcp().get(2).getECNumber());
        assertEquals(1, got.getExceptionObj().getIsOpen());
        assertEquals(0, got.isbCallringring());
        assertEquals("1", got.getNoDisturbModeInfo().getIsopen());
        // the device took it (1022)
        ok(device);
        assertTrue(app.texts(), app.until(() -> app.texts().contains(app.app.getString(R.string.remote_setting_success)), 3000));
        device.close();
    }

    /** Taps the list's row at the position. */
    static void row(App app, String list, int position) {
        app.run(100);
        ((android.widget.ListView) app.view(list)).getChildAt(position).performClick();
        app.run(100);
    }

    @Test
    public void switchOffAndDeleteAReminderThenAddATextOne() throws Exception {
        App app = App.launch(3000);
        Outside.Peer device = loggedInWithDevice(app);
        app.click("civ_master_itemcontact_xjb");
        assertNotNull(device.await(1019, 5000));
        RemoteEcpNotification setting = settings();
        setting.getTimerlst().add(timer(3, "Pills", "Take your pills", "1,2,3,4,5,6,7,", 0));
        device.send(me().getTopic_tome(), setting);
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Take your pills"), 3000));
        // switched off on the list, the device gets it at once
        ((android.widget.ListView) app.view("lv_master_remotetimer_list")).getChildAt(0).findViewById(R.id.sv_remotetimer_enable).performClick();
        assertEquals("disable", ((RemoteEcpNotification) JsonUtils.jsonToBean(await(app, device, 1021), RemoteEcpNotification.class)).getTimerlst().get(0).getEnable());
        ok(device);
        assertTrue(app.until(() -> app.fragmentTag().equals(RemoteTimerListFragment.class.getName()), 3000));
        pause();
        app.click("tv_master_remotetimer_mod");
        app.click("iv_remotetimer_del");
        pause();
        app.click("tv_save");
        assertEquals(0, ((RemoteEcpNotification) JsonUtils.jsonToBean(await(app, device, 1021), RemoteEcpNotification.class)).getTimerlst().size());
        ok(device);
        // the device took it: the waiting screen goes and the list is empty (a tap before that lands on the waiting screen)
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(RemoteTimerListFragment.class.getName()) && !app.texts().contains("Take your pills"), 3000));
        pause();
        app.click("tv_master_remotetimer_add");
        // 21:30 on Mondays and Wednesdays (the pickers start at 12:30), a text, named
        DeviceSettingsTest.dragDown(app, "wv_master_remotenewtimer_min", 15);
        pause();
        app.click("rl_master_newtimer_repeat");
        app.click("rl_master_newtimer_week_1").click("rl_master_newtimer_week_3");
        pause();
        app.click("iv_back");
        pause();
        app.click("rl_master_newtimer_content");
        pause();
        app.click("tv_master_newtimer1_txt");
        app.type("et_master_newtimer_txt_text", "Call your daughter");
        pause();
        app.click("tv_master_newtimer_txt_finish");
        pause();
        app.click("rl_master_newtimer_name");
        app.type("et_modifyname_newname", "Evening");
        pause();
        app.click("tv_modifyname_save");
        assertTrue(app.texts(), app.texts().contains("Monday Wednesday"));
        pause();
        app.click("tv_master_remotetimer_save");
        RemoteEcpNotification got = (RemoteEcpNotification) JsonUtils.jsonToBean(await(app, device, 1021), RemoteEcpNotification.class);
        assertEquals(1, got.getTimerlst().size());
        RemoteTimer added = got.getTimerlst().get(0);
        assertEquals(3, added.getType());
        assertEquals("Call your daughter", added.getMms());
        assertEquals("Evening", added.getName());
        assertEquals(",1,3,", added.getWeeks());
        assertEquals("21:30", hhmm(added.getPeriod()));
        ok(device);
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Call your daughter") && app.texts().contains("21:30"), 3000));
        device.close();
    }

    @Test
    public void addAVoiceReminder() throws Exception {
        App app = App.launch(3000);
        Outside.Peer device = loggedInWithDevice(app);
        app.click("civ_master_itemcontact_xjb");
        assertNotNull(device.await(1019, 5000));
        device.send(me().getTopic_tome(), settings());
        // the list comes when the device's settings arrived (before that, the waiting screen is on top)
        assertTrue(app.until(() -> app.fragmentTag().equals(RemoteTimerListFragment.class.getName()), 3000));
        app.run(100);
        pause();
        app.click("tv_master_remotetimer_add");
        pause();
        app.click("rl_master_newtimer_content");
        pause();
        app.click("tv_master_newtimer1_voice");
        // the person holds the record button for two seconds, then listens and takes it
        android.view.View record = app.view("iv_sendvoice_record_btn");
        long down = android.os.SystemClock.uptimeMillis();
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        app.run(2500);
        pause();
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        app.run(100);
        assertTrue(app.texts(), app.texts().contains("2\""));
        app.click("tv_master_newtimer_voice_finish");
        // once uploaded, the new reminder's screen is back, its content a voice
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(com.renbenix.plugin.substitute.fragment.AddRemoteTimerFragment.class.getName())
                && app.texts().contains(app.app.getString(R.string.voice)), 5000));
        pause();
        app.click("tv_master_remotetimer_save");
        RemoteTimer added = ((RemoteEcpNotification) JsonUtils.jsonToBean(await(app, device, 1021), RemoteEcpNotification.class)).getTimerlst().get(0);
        assertEquals(2, added.getType());
        VoiceInfo voice = (VoiceInfo) JsonUtils.jsonToBean(added.getMms(), VoiceInfo.class);
        assertEquals(2, voice.getTime());
        // the device fetches the recording from the server
        try (java.io.InputStream in = new java.net.URL("http://" + device.me.getImage_server_ip() + voice.getPath()).openStream()) {
            assertTrue(java.util.Arrays.equals(PhoneMessageTest.Microphone.VOICE, in.readAllBytes()));
        }
        device.close();
    }

    /** The device's app took the setting (1022, as its RemoteNotificationProcessor answers). */
    static void ok(Outside.Peer device) throws Exception {
        com.renbenix.common.Notification ok = new com.renbenix.common.Notification();
        ok.setNotify_type(1022);
        device.send(me().getTopic_tome(), ok);
    }

    /** A timer's time of day as the phone sets it: seconds on 1970-01-01 in China's time zone. */
    static String hhmm(long seconds) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("HH:mm");
        f.setTimeZone(java.util.TimeZone.getTimeZone("GMT+08:00"));
        return f.format(new java.util.Date(seconds * 1000L));
    }

    static RemoteTimer timer(int type, String name, String mms, String weeks, long seconds) {
        RemoteTimer t = new RemoteTimer();
        t.setType(type);
        t.setName(name);
        t.setMms(mms);
        t.setWeeks(weeks);
        t.setPeriod(seconds);
        t.setDelay(seconds);
        t.setEnable("enable");
        return t;
    }

    /** What the device's app answers to 1019 (EcpRequestProcessor): its settings, with these emergency contacts; it has a motion sensor. */
    static RemoteEcpNotification settings(EmergencyContactsInfo... ecps) {
        RemoteEcpNotification n = new RemoteEcpNotification();
        n.setNotify_type(1020);
        n.setHasInfrared(true);
        List<EmergencyContactsInfo> l = new ArrayList<>();
        for (EmergencyContactsInfo e : ecps) l.add(e);
        n.setListEcp(l);
        n.setiAutoAnswerNum(3);
        n.setbCallringring(1);
        ExceptionRemind r = new ExceptionRemind();
        r.setStartTime(-10800);
        n.setExceptionObj(r);
        NoDisturbModeInfo nd = new NoDisturbModeInfo();
        nd.setIsopen("0");
        nd.setStartTime("");
        nd.setEndTime("");
        n.setNoDisturbModeInfo(nd);
        n.setTimerlst(new ArrayList<RemoteTimer>());
        return n;
    }

    /** The next notification of the type that reached the peer while the app runs. */
    static String await(App app, Outside.Peer peer, int type) {
        String[] got = new String[1];
        app.until(() -> {
            try {
                return (got[0] = peer.await(type, 0)) != null;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }, 5000);
        assertNotNull(app.texts(), got[0]);
        return got[0];
    }

    /**
     * A person registered, with a device registered by its serial number and bound to the phone (the device asked the
     * server, as its BindRequestProcessor does), logs in on the phone; the device's app is on the broker and answers
     * the phone's online check. Returns the device's app.
     */
    static Outside.Peer loggedInWithDevice(App app) throws Exception {
        String tel = "1366000" + String.format("%04d", ++accounts), serial = "SN" + tel;
        Outside.register(tel, "pw");
        Outside.Copy copy = new Outside.Copy();
        RegistInfo r = new RegistInfo();
        r.setDevice_serial_num(serial);
        r.setUser_pwd("dpw");
        r.setUser_type(2);
        copy.post("/app/register", "userinfo", r);
        Outside.Peer device = new Outside.Peer(serial, "dpw");
        NewPhoneNum bind = new NewPhoneNum();
        bind.setPhonenum(tel);
        device.http.post("/app/user/bindphone", "bindinfo", bind);
        // a cold start takes a while to bring up the first screen
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(com.renbenix.plugin.substitute.base.FirstUseFragment.class.getName()), 5000));
        app.click("tv_first_use_startnow");
        app.type("et_login_tel", tel);
        app.type("et_login_passwd", "pw");
        app.click("tv_login_confirm");
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(NewPhoneMain.class.getName()), 5000));
        assertTrue(app.until(() -> MqttUtil.getInst() != null && MqttUtil.getInst().isConnected(), 5000));
        Calls.answerOnlineCheck(app, device);
        assertTrue(app.until(() -> HostInterfaceManager.getHostApplicationItf().get_friendById(device.me.getId()).getUser_online() == 2, 3000));
        pause();
        return device;
    }

    static com.renbenix.common.bean.UserInfo me() {
        return HostInterfaceManager.getHostApplicationItf().get_me();
    }

    /** A person takes a moment before the next screen (the app drops a screen change within 500 ms of the last one). */
    static void pause() {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
