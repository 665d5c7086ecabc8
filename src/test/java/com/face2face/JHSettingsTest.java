package com.face2face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import com.obtenix.qmsdk.QMCoreApi;
import com.face2face.server.SettingRoutes;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.fragment.sub.JHSubtituteSettingFragment;
import com.renbenix.plugincommon.HostInterfaceManager;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;

/** The TV device's settings menu (tvdev): opened by the desk launcher, it shows the person's VIP state. */
@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.DEVICE, oem = ":tvdev:")
public class JHSettingsTest {
    static void settings(App app) throws InterruptedException {
        Thread.sleep(520);
        app.app.sendBroadcast(new Intent("com.renbenix.change.fragment").putExtra("fragmentName", "SubtituteSettingFragment"));
        app.run(300);
        assertEquals(JHSubtituteSettingFragment.class.getName(), app.fragmentTag());
    }

    @Test
    public void theVipStateComesFromTheServerAndStays() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        App app = DeviceSettingsTest.bound();
        settings(app);
        assertTrue(app.until(() -> !app.view("iv_vip_pic").isShown(), 2000));
        // the operator makes the person VIP
        SettingRoutes.setVip(HostInterfaceManager.getHostApplicationItf().get_me().getPeople_id(), "2030-01-31 00:00:00");
        FragmentController.getInstance().chgFragment("back");
        settings(app);
        assertTrue(app.until(() -> app.view("iv_vip_pic").isShown(), 3000));
        assertEquals("2030-01-31到期", PhoneSettingsTest.text(app, "tv_vip_time"));

        App again = DeviceSettingsTest.restart(app);
        // the home keeps it for the desk launcher on the shared storage
        File vip = new File(Environment.getExternalStorageDirectory(), QMCoreApi.getParentFileName() + "/ui/vipinfo.txt");
        assertTrue(again.until(() -> {
            try {
                return vip.exists() && new String(Files.readAllBytes(vip.toPath())).contains("2030-01-31");
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }, 5000));
        settings(again);
        assertTrue(again.view("iv_vip_pic").isShown());
        assertTrue(again.view("tv_vip_time").isShown());
    }
}
