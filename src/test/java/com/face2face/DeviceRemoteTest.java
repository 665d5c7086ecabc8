package com.face2face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import com.face2face.server.CallRoutes;
import com.face2face.server.SettingRoutes;
import com.renbenix.obtenix.service.PlayMedicationService;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.base.FragmentController;
import com.renbenix.common.Notification;
import com.renbenix.common.RemoteEcpNotification;
import com.renbenix.common.c2c.ExceptionRemind;
import com.renbenix.plugin.substitute.entity.EmergencyContactsInfo;
import com.renbenix.plugin.substitute.entity.NewBindReqNotification;
import com.renbenix.plugin.substitute.entity.OneKeyButtonBean;
import com.renbenix.plugin.substitute.fragment.sub.LocalTimerFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubEcpFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubLedFragment;
import com.renbenix.plugin.substitute.fragment.sub.bluetooth.TimerHandler;
import com.renbenix.plugin.substitute.view.SwitchView;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The device applies what its owner's phone (another copy of the app, on the broker) sets remotely, and fires the
 * reminders at their time. The device's timer (TimerHandler) reads Robolectric's clock here, which the test moves on.
 */
@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.DEVICE)
@Config(instrumentedPackages = "com.renbenix.plugin.substitute.fragment.sub.bluetooth")
public class DeviceRemoteTest {
    private static final String TEL = "13550000001";
    private static boolean bound;

    @Test
    public void thePhoneSetsContactsAndRemindersThatRingAtTheirTimeUnlessSwitchedOff() throws Exception {
        App app = DeviceSettingsTest.home();
        Outside.Peer phone = owner(app);
        RemoteEcpNotification setting = settings(app, phone);
        setting.getListEcp().add(new EmergencyContactsInfo("Son", "13922223333"));
        // two in two minutes of the device's clock, every day
        setting.getTimerlst().add(PhoneRemoteTest.timer(3, "Water", "Drink a glass of water", "1,2,3,4,5,6,7,", inMinutes(2)));
        setting.getTimerlst().add(PhoneRemoteTest.timer(3, "Pills", "Take your pills", "1,2,3,4,5,6,7,", inMinutes(2)));
        setting.setNotify_type(1021);
        phone.send(me().getTopic_tome(), setting);
        assertNotNull(PhoneRemoteTest.await(app, phone, 1022));

        DeviceSettingsTest.open(app, "iv_subcontact_set");
        DeviceSettingsTest.open(app, "rl_master_setting_ecp");
        assertEquals(SubEcpFragment.class.getName(), app.fragmentTag());
        assertTrue(app.texts(), app.texts().contains("13922223333"));
        DeviceSettingsTest.open(app, "iv_back");
        DeviceSettingsTest.open(app, "rl_subsetting_timer");
        assertEquals(LocalTimerFragment.class.getName(), app.fragmentTag());
        assertTrue(app.texts(), app.texts().contains("Drink a glass of water") && app.texts().contains("Take your pills"));
        // the person switches the pills off on the device
        ((ListView) app.view("lv_master_remotetimer_list")).getChildAt(1).findViewById(R.id.sv_remotetimer_enable).performClick();

        later(app, 2);
        assertTrue(app.texts(), app.until(() -> SubLedFragment.class.getName().equals(FragmentController.getInstance().currentTag)
                && app.texts().contains("Drink a glass of water"), 5000));
        assertFalse(app.texts(), app.texts().contains("Take your pills"));
        phone.close();
    }

    @Test
    public void aReminderVoiceFetchedBeforeIsKeptAndTheNewOneIsFetched() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        App app = DeviceSettingsTest.home();
        Outside.Peer phone = owner(app);
        String[] voices = new String[2];
        java.io.File[] cached = new java.io.File[2];
        for (int i = 0; i < 2; i++) {
            String url = new org.json.JSONObject(phone.http.upload("/app/user/uploadfile", "voice" + i + ".amr", new byte[] {1, 2, (byte) i})).getString("url");
            voices[i] = "{\"path\":\"" + url + "\",\"time\":2}";
            cached[i] = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "download_cache/" + url.substring(url.lastIndexOf('/') + 1));
        }
        // a voice message from the phone: the device fetches it to play it
        DeviceMessageTest.send(phone, 2, voices[0]);
        assertTrue(app.until(cached[0]::isFile, 5000));
        // the same voice and a new one as reminders: the new one is fetched as well
        RemoteEcpNotification setting = settings(app, phone);
        for (int i = 0; i < 2; i++) {
            setting.getTimerlst().add(PhoneRemoteTest.timer(4, "Voice " + i, voices[i], "1,2,3,4,5,6,7,", inMinutes(30)));
        }
        setting.setNotify_type(1021);
        phone.send(me().getTopic_tome(), setting);
        assertNotNull(PhoneRemoteTest.await(app, phone, 1022));
        assertTrue(app.until(cached[1]::isFile, 3000));
        phone.close();
    }

    @Test
    public void nobodySeenInTheWatchHoursTextsTheFamily() throws Exception {
        App app = DeviceSettingsTest.home();
        Outside.Peer phone = owner(app);
        RemoteEcpNotification setting = settings(app, phone);
        // the phone's abnormal-activity reminder: watch from now to two minutes on (the phone's own time zone)
        ExceptionRemind watch = new ExceptionRemind();
        watch.setIsOpen(1);
        watch.setStartTime(inMinutes(0, TimeZone.getDefault()));
        watch.setEndTime(inMinutes(2, TimeZone.getDefault()));
        setting.setExceptionObj(watch);
        setting.setNotify_type(1021);
        phone.send(me().getTopic_tome(), setting);
        assertNotNull(PhoneRemoteTest.await(app, phone, 1022));
        later(app, 2);
        // nobody passed the sensor: the owner gets the alarm by SMS through the server
        String alarm = app.app.getString(R.string.your_obtenix) + "(" + me().getUser_name() + ")" + app.app.getString(R.string.suffix_bj_sms);
        assertTrue(app.until(() -> CallRoutes.sms.getOrDefault(TEL, List.of()).contains(alarm), 3000));
        // the daily check the setting arms (it reads the wall clock) texts at the watch's end, here two minutes on
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        watch.setEndTime(hm.parse(hm.format(new Date(System.currentTimeMillis() + 2 * 60000L))).getTime() / 1000);
        phone.send(me().getTopic_tome(), setting);
        assertNotNull(PhoneRemoteTest.await(app, phone, 1022));
        int sent = CallRoutes.sms.get(TEL).size();
        later(app, 2);
        assertTrue(app.until(() -> CallRoutes.sms.get(TEL).size() > sent, 3000));
        phone.close();
    }

    @Test
    public void theDevicesOwnPagesRenameAndRemoveContactsAndKeepAOneKeyContact() throws Exception {
        App app = DeviceSettingsTest.home();
        Outside.Peer phone = owner(app);
        RemoteEcpNotification setting = settings(app, phone);
        setting.getListEcp().add(new EmergencyContactsInfo("Son", "13922223333"));
        setting.getListEcp().add(new EmergencyContactsInfo("Daughter", "13933334444"));
        setting.setNotify_type(1021);
        phone.send(me().getTopic_tome(), setting);
        assertNotNull(PhoneRemoteTest.await(app, phone, 1022));

        DeviceSettingsTest.open(app, "iv_subcontact_set");
        DeviceSettingsTest.open(app, "rl_master_setting_ecp");
        PhoneRemoteTest.row(app, "lv_sub_ecp_list", 0);
        PhoneRemoteTest.pause();
        app.clickText(app.app.getString(R.string.update_remark));
        app.type("et_modifyname_newname", "Eldest son");
        DeviceSettingsTest.open(app, "tv_modifyname_save");
        PhoneRemoteTest.row(app, "lv_sub_ecp_list", 1);
        app.clickText(app.app.getString(R.string.delete_ecp));
        assertTrue(app.texts(), app.texts().contains("Eldest son") && !app.texts().contains("Daughter"));
        DeviceSettingsTest.open(app, "iv_back");
        // the owner's phone, bound, is the one-key call; the only one stays
        DeviceSettingsTest.open(app, "rl_subsetting_onekeybutton");
        assertTrue(app.texts(), app.until(() -> app.texts().contains(TEL), 3000));
        assertEquals(4, ((SwitchView) app.view("sv_okb")).getState());
        app.click("ll_okb");
        assertTrue(app.texts(), app.texts().contains(app.app.getString(R.string.musthaveone)));

        // the phone sees both when it asks next
        RemoteEcpNotification now = settings(app, phone);
        assertEquals(1, now.getListEcp().size());
        assertEquals("Eldest son", now.getListEcp().get(0).getECName());
        OneKeyButtonBean oneKey = now.getListOnekeyBtn().get(0);
        assertEquals(phone.me.getId(), oneKey.getFriendInfo().getFriend_id());
        assertTrue(oneKey.isIsokb());
        phone.close();
    }

    @Test
    public void aMedicationReminderRingsAndShowsOnTheClockAtItsTime() throws Exception {
        App app = DeviceSettingsTest.home();
        Outside.Peer phone = owner(app);
        RemoteEcpNotification setting = settings(app, phone);
        setting.setNotify_type(1021);
        phone.send(me().getTopic_tome(), setting);
        assertNotNull(PhoneRemoteTest.await(app, phone, 1022));
        // the service operator sets one for two minutes on (1035): the device fetches it
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(android.os.SystemClock.uptimeMillis() + 2 * 60000L);
        SettingRoutes.addMedication(me().getId(), "Aspirin", "1 tablet", "after meals", String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        assertTrue(app.until(() -> PreferenceUtil.getInstance().getString("medication_remind", "").contains("Aspirin"), 5000));

        later(app, 2);
        assertTrue(app.texts(), app.until(() -> SubLedFragment.class.getName().equals(FragmentController.getInstance().currentTag)
                && app.texts().contains("Aspirin  1 tablet  after meals"), 5000));
        assertTrue(app.until(() -> AndroidHost.service(PlayMedicationService.class) != null, 2000));
        phone.close();
    }

    /** A moment later (the app drops a screen change within 500 ms of the last one), the device's clock moves on by the minutes, and its timer ticks. */
    static void later(App app, int minutes) throws InterruptedException {
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        Handler timer = TimerHandler.getTimerHandler();
        timer.sendMessage(Message.obtain(timer, 0, System.currentTimeMillis()));
        app.run(100);
    }

    /** The settings the device's app answers the phone's request (1019) with (1020). */
    static RemoteEcpNotification settings(App app, Outside.Peer phone) throws Exception {
        Notification ask = new Notification();
        ask.setNotify_type(1019);
        phone.send(me().getTopic_tome(), ask);
        return (RemoteEcpNotification) JsonUtils.jsonToBean(PhoneRemoteTest.await(app, phone, 1020), RemoteEcpNotification.class);
    }

    /** A reminder's time of day the given minutes from now on the device's timer clock, as the phone sends it (seconds on 1970-01-01 in China's zone). */
    static long inMinutes(int minutes) throws Exception {
        return inMinutes(minutes, TimeZone.getTimeZone("GMT+08:00"));
    }

    static long inMinutes(int minutes, TimeZone zone) throws Exception {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(android.os.SystemClock.uptimeMillis() + minutes * 60000L);
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("HH:mm");
        f.setTimeZone(zone);
        return f.parse(String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE))).getTime() / 1000;
    }

    /** The owner's phone, its app on the broker; the first time, it asks the device on its home screen to bind to it (1007). */
    static Outside.Peer owner(App app) throws Exception {
        if (!bound) {
            Outside.register(TEL, "pw");
        }
        Outside.Peer phone = new Outside.Peer(TEL, "pw");
        if (!bound) {
            NewBindReqNotification ask = new NewBindReqNotification();
            ask.setNotify_type(1007);
            ask.setPhoneNum(TEL);
            ask.setTopic(phone.me.getTopic_tome());
            assertTrue(app.until(() -> Boolean.TRUE.equals(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBindViewShow")), 5000));
            // the person reads the code off the device first (its contact list has come meanwhile)
            Thread.sleep(1000);
            app.run(500);
            phone.send(me().getTopic_tome(), ask);
            bound = true;
        }
        assertTrue(app.texts(), app.until(() -> TEL.equals(me().getUser_tel()) && HostInterfaceManager.getHostApplicationItf().get_friendById(phone.me.getId()) != null, 8000));
        return phone;
    }

    static com.renbenix.common.bean.UserInfo me() {
        return HostInterfaceManager.getHostApplicationItf().get_me();
    }
}
