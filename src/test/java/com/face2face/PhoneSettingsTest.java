package com.face2face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.face2face.server.SettingRoutes;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.base.AboutFragment;
import com.renbenix.plugin.substitute.base.SaveFlowFragment;
import com.renbenix.plugin.substitute.base.WebShowFragment;
import com.renbenix.plugin.substitute.fragment.InviteCodeFragment;
import com.renbenix.plugin.substitute.fragment.MasterSettingFragment3;
import com.renbenix.plugin.substitute.fragment.NewPhoneMain;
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
}
