package com.face2face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import com.face2face.server.OrderRoutes;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.base.CommentFragment;
import com.renbenix.plugin.substitute.base.MyInfoFragment;
import com.renbenix.plugin.substitute.base.SaveFlowFragment;
import com.renbenix.plugin.substitute.base.ScreenSetFragment;
import com.renbenix.plugin.substitute.fragment.AboutFragment;
import com.renbenix.plugin.substitute.fragment.AdvancedSetupFragment;
import com.renbenix.plugin.substitute.fragment.LoginFragment;
import com.renbenix.plugin.substitute.fragment.MasterSettingFragment;
import com.renbenix.plugin.substitute.fragment.MasterSettingFragment2;
import com.renbenix.plugin.substitute.fragment.NewPhoneMain;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The service staff's settings menus (MasterSettingFragment, then MasterSettingFragment2). */
@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.PHONE, oem = ":serviceapp:")
public class StaffSettingsTest {
    static App logIn(App app) {
        app.type("et_login_tel", "13800000201").type("et_login_passwd", "pw").click("tv_login_confirm");
        assertTrue(app.texts(), app.until(() -> NewPhoneMain.class.getName().equals(FragmentController.getInstance().currentTag), 5000));
        return app;
    }

    @Test
    public void theStaffMenuChangesTheOrientationAndTheAppRestartsInIt() throws Exception {
        App app = App.launch(3000);
        Outside.register("13800000201", "pw");
        logIn(app);
        PhoneSettingsTest.open(app, "civ_master_contact_myphoto");
        assertEquals(MasterSettingFragment.class.getName(), app.fragmentTag());
        assertEquals("13800000201", PhoneSettingsTest.text(app, "tv_mastersetting_myphonenum"));
        PhoneSettingsTest.open(app, "rl_master_setting");
        assertEquals(MasterSettingFragment2.class.getName(), app.fragmentTag());
        assertEquals("Portrait", PhoneSettingsTest.text(app, "tv_subsetting_screen"));
        PhoneSettingsTest.open(app, "rl_subsetting_screen");
        assertEquals(ScreenSetFragment.class.getName(), app.fragmentTag());
        app.click("rl_screen_landscape").click("tv_ok").clickText("OK");
        assertTrue(app.until(() -> app.top() == null, 3000));

        App again = App.launch(3000);
        assertTrue(again.until(() -> NewPhoneMain.class.getName().equals(FragmentController.getInstance().currentTag), 5000));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, again.top().getRequestedOrientation());
        PhoneSettingsTest.open(again, "civ_master_contact_myphoto");
        PhoneSettingsTest.open(again, "rl_master_setting");
        assertEquals("Landscape", PhoneSettingsTest.text(again, "tv_subsetting_screen"));
    }

    @Test
    public void eachRowOfTheStaffMenusOpensItsPage() throws Exception {
        App app = App.launch(3000);
        Outside.register("13800000202", "pw");
        app.type("et_login_tel", "13800000202").type("et_login_passwd", "pw").click("tv_login_confirm");
        assertTrue(app.texts(), app.until(() -> NewPhoneMain.class.getName().equals(FragmentController.getInstance().currentTag), 5000));
        PhoneSettingsTest.open(app, "civ_master_contact_myphoto");
        PhoneSettingsTest.rowsOpen(app, MasterSettingFragment.class, "ll_info", MyInfoFragment.class,
                "rl_master_setting_comment", CommentFragment.class, "tv_mastersetting_aboutus", AboutFragment.class,
                "rl_master_setting", MasterSettingFragment2.class);
        PhoneSettingsTest.open(app, "rl_master_setting");
        PhoneSettingsTest.rowsOpen(app, MasterSettingFragment2.class, "rl_mastersetting_saveflow", SaveFlowFragment.class,
                "rl_master_setting_advanced_setup", AdvancedSetupFragment.class);
    }

    @Test
    public void aStaffMemberWhoLogsOutIsBusyForNewOrders() throws Exception {
        App app = App.launch(3000);
        Outside.register("13800000209", "pw");
        OrderRoutes.Person me = OrderRoutes.hire("13800000209", "Lu Yan", "Sunshine Care");
        StaffWorkOrderTest.logIn(app, "13800000209");
        PhoneSettingsTest.open(app, "civ_master_contact_myphoto");
        PhoneSettingsTest.open(app, "rl_master_setting");
        app.click("tv_master_exit").clickText("Log out");
        assertTrue(app.texts(), app.until(() -> LoginFragment.class.getName().equals(app.fragmentTag()), 3000));
        assertTrue(app.until(() -> me.ppl_busy_status == 1, 3000));
    }
}
