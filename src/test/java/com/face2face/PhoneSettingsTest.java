package com.face2face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;
import com.face2face.server.SettingRoutes;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.base.AboutFragment;
import com.renbenix.plugin.substitute.base.ModifyUserNameFragment;
import com.renbenix.plugin.substitute.base.MyInfoFragment;
import com.renbenix.plugin.substitute.base.ScreenSetFragment;
import com.renbenix.plugin.substitute.base.SaveFlowFragment;
import com.renbenix.plugin.substitute.base.WebShowFragment;
import com.renbenix.plugin.substitute.fragment.AdvancedSetupFragment;
import com.renbenix.plugin.substitute.fragment.InviteCodeFragment;
import com.renbenix.plugin.substitute.fragment.MasterSettingFragment3;
import com.renbenix.plugin.substitute.fragment.NewPhoneMain;
import com.renbenix.plugin.substitute.fragment.sub.SubAlbumFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubDTDWH5Fragment;
import com.renbenix.plugin.substitute.fragment.sub.SubHDGJH5Fragment;
import com.renbenix.plugin.substitute.fragment.sub.SubJKSJH5Fragment;
import com.renbenix.plugincommon.HostInterfaceManager;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The phone user's settings menu (from the photo on the home screen) and its pages. */
@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.PHONE)
public class PhoneSettingsTest {
    static App open(App app, String id) {
        try {
            Thread.sleep(520);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return app.click(id).run(300);
    }

    static String text(App app, String id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    /** Logged in to a new account and on the settings menu. */
    static App settings(String tel) throws Exception {
        App app = App.launch(3000);
        Outside.register(tel, "pw");
        app.click("tv_first_use_startnow");
        app.type("et_login_tel", tel).type("et_login_passwd", "pw").click("tv_login_confirm");
        assertTrue(app.texts(), app.until(() -> NewPhoneMain.class.getName().equals(FragmentController.getInstance().currentTag), 5000));
        open(app, "civ_master_contact_myphoto");
        assertEquals(MasterSettingFragment3.class.getName(), app.fragmentTag());
        return app;
    }

    @Test
    public void menuPagesOpenAndTheVideoQualityStays() throws Exception {
        App app = settings("13800000101");
        assertEquals("13800000101", text(app, "tv_mastersetting_myphonenum"));
        // the rows say what they open, not their view ids ("Mastersetting saveflow")
        assertTrue(app.texts(), app.texts().contains("Video quality") && !app.texts().contains("Mastersetting"));
        open(app, "tv_mastersetting_aboutus");
        assertEquals(AboutFragment.class.getName(), app.fragmentTag());
        app.click("iv_back");
        open(app, "rl_mastersetting_saveflow");
        assertEquals(SaveFlowFragment.class.getName(), app.fragmentTag());
        app.click("rl_vedio_1080").click("iv_back");
        // the web pages come from the server
        open(app, "rl_mastersetting_shop");
        assertEquals(WebShowFragment.class.getName(), app.fragmentTag());
        String buy = app.app.getString(com.face2face.R.string.str_url_buy);
        assertTrue(WebEngine.PAGES.get(buy), WebEngine.PAGES.get(buy).contains("/web/buy.html"));
        app.click("iv_back");
        open(app, "tv_mastersetting_help");
        assertTrue(WebEngine.PAGES.containsKey(app.app.getString(com.face2face.R.string.str_url_que)));
        app.click("iv_back");
        open(app, "rl_mastersetting_invitecode");
        assertEquals(InviteCodeFragment.class.getName(), app.fragmentTag());
        open(app, "tv_master_invitecode_go");
        assertEquals(WebShowFragment.class.getName(), app.fragmentTag());

        app.top().finish();
        App again = App.launch(3000);
        assertTrue(again.until(() -> NewPhoneMain.class.getName().equals(FragmentController.getInstance().currentTag), 5000));
        open(again, "civ_master_contact_myphoto");
        open(again, "rl_mastersetting_saveflow");
        assertTrue(again.view("iv_vedio_1080").isShown());
    }

    @Test
    public void feedbackReachesTheServerWithTheUsersNumber() throws Exception {
        App app = settings("13800000102");
        long me = HostInterfaceManager.getHostApplicationItf().get_me().getId();
        open(app, "rl_master_setting_comment");
        app.type("et_comment_text", "Please add a bigger font");
        app.click("tv_comment_send");
        assertTrue(app.until(() -> SettingRoutes.commentsOf(me).size() == 1, 3000));
        assertEquals("Please add a bigger font", SettingRoutes.commentsOf(me).get(0).user_comment);
        assertEquals("13800000102", SettingRoutes.commentsOf(me).get(0).user_contact);
    }

    @Test
    public void feedbackTypedPastTheLimitKeepsTheFirst100Characters() throws Exception {
        App app = settings("13800000104");
        open(app, "rl_master_setting_comment");
        // the keyboard types a 101st character after 100: the app says so and keeps the 100, the cursor after them
        EditText comment = app.keyboard("et_comment_text", "a".repeat(100), "b");
        assertTrue(app.texts(), app.texts().contains("At most 100 characters"));
        assertEquals("a".repeat(100), comment.getText().toString());
        assertEquals(100, comment.getSelectionStart());
        assertEquals("100/100", text(app, "tv_number"));
    }

    @Test
    public void theWatchPagesOfTheDeviceComeFromTheServer() throws Exception {
        App app = App.launch(3000);
        Outside.Peer device = PhoneRemoteTest.loggedInWithDevice(app);
        open(app, "civ_master_itemcontact_photo");
        open(app, "iv_history_more");
        assertTrue(app.texts(), app.texts().contains("Health data") && !app.texts().contains("Master jksj"));
        String base = app.app.getString(com.face2face.home.R.string.MAIN_SERVER) + "/web/frontH5/" + HostInterfaceManager.getHostApplicationItf().get_me().getId();
        open(app, "rl_master_jksj");
        assertEquals(SubJKSJH5Fragment.class.getName(), app.fragmentTag());
        assertTrue(app.until(() -> String.valueOf(WebEngine.PAGES.get(base + "/health_data")).contains("<h1>/web/frontH5/"), 3000));
        open(app, "iv_back");
        open(app, "rl_master_dtdw");
        assertEquals(SubDTDWH5Fragment.class.getName(), app.fragmentTag());
        assertTrue(app.until(() -> WebEngine.PAGES.containsKey(base + "/entry/watch/map_location?friend_id=" + device.me.getId()), 3000));
        open(app, "iv_back");
        open(app, "rl_master_hdgj");
        assertEquals(SubHDGJH5Fragment.class.getName(), app.fragmentTag());
        assertTrue(app.until(() -> WebEngine.PAGES.containsKey(base + "/entry/watch/map_trajectory?friend_id=" + device.me.getId()), 3000));
        device.close();
    }

    /** The person presses Android's back key. */
    static void back(App app) {
        pause();
        app.top().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        app.run(300);
    }

    static void pause() {
        try {
            Thread.sleep(520);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Each row opens its page, and back comes to the menu again. */
    static void rowsOpen(App app, Class<?> menu, Object... rows) {
        for (int i = 0; i < rows.length; i += 2) {
            open(app, (String) rows[i]);
            assertEquals((String) rows[i], ((Class<?>) rows[i + 1]).getName(), app.fragmentTag());
            back(app);
            assertEquals(menu.getName(), app.fragmentTag());
        }
    }

    @Test
    public void eachRowOfTheMenuOpensItsPage() throws Exception {
        App app = settings("13800000103");
        rowsOpen(app, MasterSettingFragment3.class, "tv_mastersetting_myname", ModifyUserNameFragment.class,
                "rl_mastersetting_album", SubAlbumFragment.class, "rl_subsetting_screen", ScreenSetFragment.class,
                "rl_mastersetting_myinfo", MyInfoFragment.class, "rl_master_setting_advanced_setup", AdvancedSetupFragment.class,
                "tv_mastersetting_intro", WebShowFragment.class, "rl_master_setting_versiondescribe", WebShowFragment.class);
    }
}
