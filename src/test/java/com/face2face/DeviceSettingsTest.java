package com.face2face;

import static com.face2face.PhoneSettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import com.renbenix.plugin.substitute.fragment.sub.LEDSetFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubtituteSettingFragment;
import android.content.Intent;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.fragment.sub.ScreenSaverFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubAlbumFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubLedFragment;
import com.renbenix.plugin.substitute.navigation.NavFragmentController;
import com.renbenix.plugin.substitute.fragment.sub.BlackFragment;
import com.renbenix.plugin.substitute.fragment.sub.ScreenSetupFragment;
import android.content.pm.ActivityInfo;
import com.renbenix.plugin.substitute.base.ScreenSetFragment;
import com.renbenix.plugin.substitute.fragment.sub.TurnScreenFragment;
import com.renbenix.plugin.substitute.fragment.QualitySettingFragment;
import com.renbenix.plugin.substitute.view.SwitchView;
import com.renbenix.common.IceServer;
import com.renbenix.plugin.substitute.base.AgreementFragment;
import com.renbenix.plugin.substitute.base.IceServerSetFragment;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugin.substitute.base.WebShowFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubContactFragment;
import com.face2face.server.SettingRoutes;
import com.renbenix.plugin.substitute.fragment.sub.SubMedicationFragment;
import com.renbenix.util.PreferenceUtil;
import com.obtenix.qmsdk.mqtt.MqttUtil;
import com.renbenix.plugin.substitute.base.MyInfoFragment;
import com.renbenix.plugin.substitute.fragment.sub.FaceFragment;
import com.renbenix.plugin.substitute.fragment.sub.album.AlbumFragment;
import com.renbenix.plugin.substitute.fragment.sub.NoDisturbModeFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/** The device's settings menu and its local pages: each opened from the menu, changed, and kept after a restart. */
@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.DEVICE, oem = ":nodisturb:medication:screentrun:screensaver:alwaysbrightscreen:infraredbrightscreen:about:")
public class DeviceSettingsTest {
    /** A person's tap on a row that switches screens (the app drops switches less than 500 ms apart). */
    static App open(App app, String id) {
        try {
            Thread.sleep(520);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return app.click(id).run(300);
    }

    /** The device started and bound with its serial number, logged in on its home screen. */
    static App home() {
        App app = App.launch(3000);
        app.type("xjb_s_n", "A1B2C3D4E5F6").click("btn_confrim");
        return loggedIn(app);
    }

    /** The device on its home screen, bound to a family member's phone (which asked it to bind, 1007). */
    static App bound() throws Exception {
        App app = home();
        // the server remembers a device bound in an earlier test
        if (HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel() != null) return app;
        DeviceAlbumTest.family(app).close();
        return app;
    }

    static App loggedIn(App app) {
        assertTrue(app.texts(), app.until(() -> HostInterfaceManager.getHostApplicationItf().get_me() != null
                && SubContactFragment.class.getName().equals(FragmentController.getInstance().currentTag)
                && MqttUtil.getInst() != null && MqttUtil.getInst().isConnected(), 8000));
        return app;
    }

    static App restart(App app) {
        app.top().finish();
        app.run(200);
        return loggedIn(App.launch(3000));
    }

    @Test
    public void ledLightSwitchesTheFlashAndStays() {
        CameraManager cm = (CameraManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(cc).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cm).addCamera("0", cc);
        App app = home();
        open(app, "iv_subcontact_set");
        assertEquals(SubtituteSettingFragment.class.getName(), app.fragmentTag());
        assertEquals("Smart", text(app, "tv_subsetting_led"));
        open(app, "rl_subsetting_led");
        assertEquals(LEDSetFragment.class.getName(), app.fragmentTag());
        app.click("rl_led_norm").click("tv_ok").clickText("OK");
        assertEquals("On", text(app, "tv_subsetting_led"));
        assertTrue(shadowOf(cm).getTorchMode("0"));
        open(app, "rl_subsetting_led");
        app.click("rl_led_close").click("tv_ok").clickText("OK");
        assertFalse(shadowOf(cm).getTorchMode("0"));

        app = restart(app);
        open(app, "iv_subcontact_set");
        assertEquals("Off", text(app, "tv_subsetting_led"));
    }

    static void desk(App app, String fragmentName) {
        try {
            Thread.sleep(520);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        app.app.sendBroadcast(new Intent("com.renbenix.change.fragment").putExtra("fragmentName", fragmentName));
        app.run(300);
    }

    @Test
    public void screenSaverChoosesWhatTheIdleScreenShows() throws Exception {
        App app = bound();
        open(app, "iv_subcontact_set");
        open(app, "rl_screen_saver_setting");
        assertEquals(ScreenSaverFragment.class.getName(), app.fragmentTag());
        app.click("rl_manual").click("tv_ok");
        assertEquals(SubtituteSettingFragment.class.getName(), app.fragmentTag());

        app = restart(app);
        // the desk launcher asks for the screen saver: the album slideshow
        desk(app, "SubLedFragment");
        assertEquals(SubAlbumFragment.class.getName(), app.fragmentTag());
        ((NavFragmentController) FragmentController.getInstance()).popToContact();
        open(app, "iv_subcontact_set");
        open(app, "rl_screen_saver_setting");
        assertTrue(app.view("iv_manual").isShown());
        app.click("rl_infrared").click("tv_ok");
        desk(app, "SubLedFragment");
        assertEquals(SubLedFragment.class.getName(), app.fragmentTag());
    }

    static float brightness(App app) {
        return app.top().getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void manualBrightScreenBlanksTheIdleClockAndATapWakesIt() {
        App app = home();
        open(app, "iv_subcontact_set");
        open(app, "rl_master_screen_setting");
        assertEquals(ScreenSetupFragment.class.getName(), app.fragmentTag());
        app.click("rl_manual").click("tv_ok");

        app = restart(app);
        open(app, "tv_subcontact_clock");
        assertEquals(SubLedFragment.class.getName(), app.fragmentTag());
        assertTrue(app.texts(), app.texts().contains(new java.text.SimpleDateFormat("H").format(new java.util.Date())));
        // five idle minutes on the clock: the screen goes dark
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(5));
        assertTrue(app.until(() -> BlackFragment.class.getName().equals(FragmentController.getInstance().currentTag), 3000));
        assertEquals(0f, brightness(app), 0f);
        // a tap lights it again and shows the clock
        app.click("fl_black");
        assertEquals(SubLedFragment.class.getName(), app.fragmentTag());
        assertEquals(1f, brightness(app), 0f);
    }

    @Test
    public void rotationAndOrientationStayAfterARestart() {
        App app = home();
        open(app, "iv_subcontact_set");
        open(app, "rl_turn");
        assertEquals(TurnScreenFragment.class.getName(), app.fragmentTag());
        assertTrue(app.view("iv_positive_rotation").isShown());
        app.click("rl_reverse_rotation").click("tv_ok");
        open(app, "rl_subsetting_screen");
        assertEquals(ScreenSetFragment.class.getName(), app.fragmentTag());
        app.click("rl_screen_landscape").click("tv_ok").clickText("OK");
        // the app restarts itself in landscape
        assertTrue(app.until(() -> app.top() == null, 3000));
        App again = loggedIn(App.launch(3000));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, again.top().getRequestedOrientation());
        open(again, "iv_subcontact_set");
        assertEquals("Landscape", text(again, "tv_subsetting_screen"));
        open(again, "rl_turn");
        assertTrue(again.view("iv_reverse_rotation").isShown());
        assertFalse(again.view("iv_positive_rotation").isShown());
    }

    @Test
    public void videoAndCallQualityStayAfterARestart() {
        App app = home();
        open(app, "iv_subcontact_set");
        open(app, "rl_mastersetting_saveflow");
        app.click("rl_vedio_high").click("tv_back");
        assertEquals("High definition", text(app, "tv_subsetting_video"));
        open(app, "rl_master_setting_advanced_setup");
        app.click("sv_using_external");
        open(app, "rl_master_setting_thzl");
        assertEquals(QualitySettingFragment.class.getName(), app.fragmentTag());
        // the developer's values show after three taps on the title
        app.click("hide_view").click("hide_view").click("hide_view");
        app.type("et_fps", "15").click("btn_fps");

        app = restart(app);
        open(app, "iv_subcontact_set");
        assertEquals("High definition", text(app, "tv_subsetting_video"));
        open(app, "rl_master_setting_advanced_setup");
        assertEquals(4, ((SwitchView) app.view("sv_using_external")).getState());
        open(app, "rl_master_setting_thzl");
        assertEquals("15", text(app, "et_fps"));
    }

    @Test
    public void aboutShowsTheAgreementAndHidesTheTurnServerSetting() throws Exception {
        App app = home();
        open(app, "iv_subcontact_set");
        open(app, "rl_subsetting_about");
        String version = app.app.getPackageManager().getPackageInfo(app.app.getPackageName(), 0).versionName;
        assertEquals("Version " + version, text(app, "tv_aboutus_version_platform"));
        open(app, "tv_aboutus_agree");
        assertEquals(AgreementFragment.class.getName(), app.fragmentTag());
        app.click("iv_back");
        // three taps on the logo area open the TURN server setting
        app.click("click_view").click("click_view");
        open(app, "click_view");
        assertEquals(IceServerSetFragment.class.getName(), app.fragmentTag());
        app.type("ed_uri", "127.0.0.1:3478").type("ed_name", "carer").type("ed_pwd", "secret").click("btn_ok");
        app.click("click_view").click("click_view");
        open(app, "click_view");
        assertEquals("127.0.0.1:3478", text(app, "ed_uri"));
        assertEquals("carer", text(app, "ed_name"));
        assertEquals("secret", text(app, "ed_pwd"));
        // the calls use it
        IceServer turn = (IceServer) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("IceServer");
        assertEquals("turn:127.0.0.1:3478", turn.getUri());
    }

    @Test
    public void helpPagesComeFromTheServer() {
        App app = home();
        open(app, "iv_subcontact_set");
        open(app, "rl_subsetting_help");
        assertEquals(WebShowFragment.class.getName(), app.fragmentTag());
        assertEquals("Function information", text(app, "tv_webview_title"));
        String url = app.app.getString(com.face2face.R.string.str_url_fun);
        assertTrue(WebEngine.PAGES.get(url), WebEngine.PAGES.get(url).contains("<h1>/web/function.html</h1>"));
        app.click("tv_back");
        open(app, "rl_master_setting_versiondescribe");
        assertEquals("Release notes", text(app, "tv_webview_title"));
        assertTrue(WebEngine.PAGES.containsKey(app.app.getString(com.face2face.R.string.str_url_ver)));
    }

    @Test
    public void medicationRemindersComeFromTheServerAndCanBeStopped() {
        App app = home();
        long me = HostInterfaceManager.getHostApplicationItf().get_me().getId();
        // later the service operator sets a reminder: the device hears of it (1035) and fetches it
        app.until(() -> false, 1500);
        SettingRoutes.addMedication(me, "Aspirin", "1 tablet", "after meals", "08:00", "20:00");
        assertTrue(app.until(() -> PreferenceUtil.getInstance().getString("medication_remind", "").contains("Aspirin"), 5000));
        open(app, "iv_subcontact_set");
        open(app, "rl_remind_medication");
        assertEquals(SubMedicationFragment.class.getName(), app.fragmentTag());
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Aspirin") && app.texts().contains("20:00"), 3000));
        app.click("btn_no_remind").click("btn_confrim");
        assertTrue(app.until(() -> SettingRoutes.medicationsOf(me).isEmpty() && !app.view("my_list_view").isShown(), 3000));

        App again = restart(app);
        open(again, "iv_subcontact_set");
        open(again, "rl_remind_medication");
        assertTrue(again.until(() -> again.view("lv_nomedication").isShown(), 3000));
        assertFalse(again.texts().contains("Aspirin"));
    }

    @Test
    public void feedbackReachesTheServer() {
        App app = home();
        long me = HostInterfaceManager.getHostApplicationItf().get_me().getId();
        open(app, "iv_subcontact_set");
        open(app, "rl_subsetting_feedback");
        app.type("et_comment_text", "The clock is too small");
        assertEquals("22/100", text(app, "tv_number"));
        app.click("tv_comment_send");
        assertTrue(app.until(() -> SettingRoutes.commentsOf(me).size() == 1, 3000));
        assertEquals("The clock is too small", SettingRoutes.commentsOf(me).get(0).user_comment);
        assertTrue(app.until(() -> SubtituteSettingFragment.class.getName().equals(app.fragmentTag()), 3000));
    }

    @Test
    public void theDeskLauncherOpensEachPage() throws Exception {
        App app = bound();
        desk(app, "SubtituteSettingFragment");
        assertEquals(SubtituteSettingFragment.class.getName(), app.fragmentTag());
        desk(app, "LocalTimerFragment");
        assertEquals(SubMedicationFragment.class.getName(), app.fragmentTag());
        desk(app, "MyinfoFragment");
        assertEquals(MyInfoFragment.class.getName(), app.fragmentTag());
        desk(app, "SubAlbumFragment");
        assertEquals(AlbumFragment.class.getName(), app.fragmentTag());
        desk(app, "MultiMediaFragment");
        assertEquals(com.renbenix.plugin.substitute.base.MultiMediaFragment.class.getName(), app.fragmentTag());
        desk(app, "SubContactFragment");
        assertEquals(SubContactFragment.class.getName(), app.fragmentTag());
    }

    @Test
    public void theWakeWordShowsTheFaceAndATapGoesBack() {
        App app = home();
        // the voice wake-up engine hears its word
        android.os.Handler engine = (android.os.Handler) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("wakeUpHandler");
        engine.obtainMessage(11111, "hello").sendToTarget();
        app.run(300);
        assertEquals(FaceFragment.class.getName(), app.fragmentTag());
        open(app, "face_gifvew");
        assertEquals(SubContactFragment.class.getName(), app.fragmentTag());
    }

    /** A finger drags the picker down by the given number of rows (each row shows the one before it). */
    static void dragDown(App app, String id, int rows) {
        android.view.View v = app.view(id);
        float pitch = v.getHeight() / 8f * 2.8f, y = v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 0; i < rows; i++) {
            // the finger overshoots the last row a little: the picker settles back onto it
            y += i == rows - 1 ? pitch + 4 : pitch;
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 10, y, 0));
        app.run(100);
    }

    @Test
    public void noDisturbSilencesTheRingWithinItsHours() {
        App app = home();
        int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
        open(app, "iv_subcontact_set");
        open(app, "rl_no_disturb_mode");
        assertEquals(NoDisturbModeFragment.class.getName(), app.fragmentTag());
        // on by default, 22:00 - 06:00; the person picks this hour to the next one
        assertEquals(4, ((SwitchView) app.view("sv_no_disturb_mode")).getState());
        assertEquals("22:00 - 06:00", text(app, "tv_master_remotesetting_abnormal_interval_txt"));
        dragDown(app, "nsv_master_abnormalsetting_begin", (22 - hour + 24) % 24);
        dragDown(app, "nsv_master_abnormalsetting_end", (6 - (hour + 1) + 48) % 24);
        String window = String.format("%02d:00 - %02d:00", hour, (hour + 1) % 24);
        assertTrue(app.until(() -> window.equals(text(app, "tv_master_remotesetting_abnormal_interval_txt")), 2000));
        app.click("tv_ok");
        assertEquals(SubtituteSettingFragment.class.getName(), app.fragmentTag());
        // within the hours the device stops ringing for calls
        assertTrue(app.until(() -> !PreferenceUtil.getInstance().getCallringring(), 5000));

        App again = restart(app);
        open(again, "iv_subcontact_set");
        open(again, "rl_no_disturb_mode");
        assertEquals(window, text(again, "tv_master_remotesetting_abnormal_interval_txt"));
        // switched off, the ring comes back
        again.click("sv_no_disturb_mode").click("tv_ok");
        assertTrue(PreferenceUtil.getInstance().getCallringring());
        assertEquals("0", PreferenceUtil.getInstance().getString("NoDisturbMode", ""));
    }
}
