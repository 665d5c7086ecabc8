package com.face2face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.face2face.server.AppServer;
import com.obtenix.qmsdk.mqtt.MqttUtil;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugin.substitute.base.MyInfoFragment;
import com.renbenix.plugin.substitute.fragment.LoginFragment;
import com.renbenix.plugin.substitute.fragment.NewPhoneMain;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.PreferenceUtil;
import java.io.InputStream;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.PHONE)
public class PhoneAccountTest {
    @Test
    public void registerWithTheSmsCodeThenLandLoggedIn() {
        Outside.watchSms();
        App app = App.launch(3000);
        pause();
        app.click("tv_first_use_test");
        app.type("et_newregit_tel", "13800000001");
        app.click("tv_newregist_getverifycode");
        // the code has come and the button counts down to the next one
        assertTrue(app.until(() -> PhoneSettingsTest.text(app, "tv_newregist_getverifycode").startsWith("120"), 3000));
        app.type("et_newregit_verifycode", Outside.smsCode("13800000001"));
        app.type("et_newregit_setpwd", "pw1234");
        app.type("et_newregit_confirmpwd", "pw1234");
        app.click("tv_newregist_finish");
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(NewPhoneMain.class.getName()), 5000));
        assertTrue(app.until(() -> MqttUtil.getInst() != null && MqttUtil.getInst().isConnected(), 5000));
        assertTrue(app.texts(), app.texts().contains("Add contact"));
    }

    @Test
    public void logInShowsWrongPasswordAndUnknownNumberThenLandsLoggedIn() throws Exception {
        App app = App.launch(3000);
        Outside.register("13800000002", "pw2");
        app.click("tv_first_use_startnow");
        app.type("et_login_tel", "13800000002");
        app.type("et_login_passwd", "wrong");
        app.click("tv_login_confirm");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Wrong account or password"), 3000));
        assertTrue(app.until(() -> !app.texts().contains("Wrong account or password"), 6000));
        app.type("et_login_tel", "13900000000");
        app.click("tv_login_confirm");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Wrong account or password"), 3000));
        app.type("et_login_tel", "13800000002");
        app.type("et_login_passwd", "pw2");
        app.click("tv_login_confirm");
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(NewPhoneMain.class.getName()), 5000));
        assertTrue(app.until(() -> MqttUtil.getInst() != null && MqttUtil.getInst().isConnected(), 5000));
    }

    @Test
    public void resetThePasswordWithTheSmsCodeAfterAWrongNumberThenLandLoggedIn() throws Exception {
        Outside.watchSms();
        App app = App.launch(3000);
        Outside.register("13800000003", "old3");
        app.click("tv_first_use_startnow");
        app.type("et_login_tel", "13800000003");
        pause();
        app.click("tv_login_resetpwd");
        // a wrong number first: the app says so, and a tap on the button sends the corrected one
        app.type("et_resetpwd_tel", "1234");
        PhoneMessageTest.hold(app, "tv_resetpwd_getverifycode", 50);
        assertTrue(app.texts(), app.texts().contains("Enter a valid phone number"));
        app.type("et_resetpwd_tel", "13800000003");
        PhoneMessageTest.hold(app, "tv_resetpwd_getverifycode", 50);
        assertTrue(app.until(() -> PhoneSettingsTest.text(app, "tv_resetpwd_getverifycode").startsWith("120"), 3000));
        app.type("et_resetpwd_verifycode", Outside.smsCode("13800000003"));
        app.type("et_resetpwd_setpwd", "new3");
        app.click("tv_resetpwd_finish");
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(NewPhoneMain.class.getName()), 5000));
        assertEquals("new3", PreferenceUtil.getInstance().getPassword());
    }

    @Test
    public void myNameAvatarAndPasswordComeBackOnTheNextLogin() throws Exception {
        App app = App.launch(3000);
        Outside.register("13800000004", "pw4");
        logIn(app, "13800000004", "pw4");
        pause();
        app.click("civ_master_contact_myphoto");
        pause();
        app.click("rl_mastersetting_myinfo");
        pause();
        app.click("rl_myinfo_myname");
        app.type("et_modifyname_newname", "Grandpa Li");
        app.click("tv_modifyname_save");
        assertTrue(app.until(() -> app.fragmentTag().equals(MyInfoFragment.class.getName()), 3000));
        pause();
        app.click("rl_repassword");
        app.type("et_old_pwd", "pw4");
        app.type("et_new_pwd", "pw44");
        app.type("et_ensure_pwd", "pw44");
        app.click("tv_modifypwd_save");
        assertTrue(app.until(() -> app.fragmentTag().equals(MyInfoFragment.class.getName()), 3000));
        app.click("rl_myinfo_myphoto");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(app.until(() -> me().getUser_photo() != null, 5000));
        String photo = me().getUser_photo();

        // log out from the settings menu, then log in again with the new password
        app.click("iv_back");
        pause();
        app.click("tv_master_exit");
        app.clickText("Log out");
        assertTrue(app.until(() -> app.fragmentTag().equals(LoginFragment.class.getName()), 3000));
        app.type("et_login_passwd", "pw44");
        app.click("tv_login_confirm");
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(NewPhoneMain.class.getName()), 5000));
        assertEquals("Grandpa Li", me().getUser_name());
        assertEquals(photo, me().getUser_photo());
        try (InputStream in = new URL("http://" + me().getImage_server_ip() + photo).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    @Test
    public void aLoginOnAnotherPhoneKicksThisOneBackToLogin() throws Exception {
        App app = App.launch(3000);
        Outside.register("13800000005", "pw5");
        logIn(app, "13800000005", "pw5");
        assertTrue(app.until(() -> MqttUtil.getInst() != null && MqttUtil.getInst().isConnected(), 5000));
        Outside.login("13800000005", "pw5");
        // the server's kick-off notification comes through the broker
        assertTrue(app.until(() -> app.fragmentTag().equals(LoginFragment.class.getName()), 5000));
        assertNull(MqttUtil.getInst());
    }

    @Test
    public void exitThenALoginElsewhereMeansLoggedInElsewhereOnTheNextStart() throws Exception {
        App app = App.launch(3000);
        Outside.register("13800000006", "pw6");
        logIn(app, "13800000006", "pw6");
        pause();
        app.click("civ_master_contact_myphoto");
        app.click("tv_master_exit");
        app.clickText("Exit immediately");
        assertTrue(app.until(() -> app.top() == null, 3000));
        // while this phone is off, the account logs in on another one: no kick-off reaches it
        Outside.login("13800000006", "pw6");
        App again = App.launch(3000);
        // its first request after the start is answered 9 (logged in elsewhere)
        assertTrue(again.texts(), again.until(() -> again.fragmentTag().equals(LoginFragment.class.getName()), 5000));
        assertFalse(PreferenceUtil.getInstance().getIsLogin());
    }

    @Test
    public void anExpiredSessionIsSetUpAgainAndTheRequestReplayed() throws Exception {
        App app = App.launch(3000);
        Outside.register("13800000007", "pw7");
        logIn(app, "13800000007", "pw7");
        pause();
        app.click("civ_master_contact_myphoto");
        pause();
        app.click("rl_mastersetting_myinfo");
        pause();
        app.click("rl_myinfo_myname");
        // the requests of the screens on the way are answered before the session expires
        app.settle(3000);
        String session = com.obtenix.qmsdk.common.util.App.getInst().getSessionid();
        AppServer.expireSessions();
        app.type("et_modifyname_newname", "Aunt Wang");
        app.click("tv_modifyname_save");
        assertTrue(app.until(() -> app.fragmentTag().equals(MyInfoFragment.class.getName()), 5000));
        assertNotEquals(session, com.obtenix.qmsdk.common.util.App.getInst().getSessionid());
        assertEquals("Aunt Wang", Outside.login("13800000007", "pw7").getUser_name());
    }

    private static UserInfo me() {
        return HostInterfaceManager.getHostApplicationItf().get_me();
    }

    private static void logIn(App app, String tel, String pwd) {
        app.click("tv_first_use_startnow");
        app.type("et_login_tel", tel);
        app.type("et_login_passwd", pwd);
        app.click("tv_login_confirm");
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(NewPhoneMain.class.getName()), 5000));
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
