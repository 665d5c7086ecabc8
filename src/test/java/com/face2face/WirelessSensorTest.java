package com.face2face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import com.renbenix.plugin.substitute.fragment.sub.AddEmergencyToolFragment;
import com.renbenix.plugin.substitute.fragment.sub.WirelessDeviceListFragment;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.face2face.server.DeviceRoutes;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The 433 MHz sensors and buttons, heard through the receiver on the USB serial board (CH34x). */
@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.DEVICE, oem = ":fyusbdev:")
@Config(shadows = UsbBoard.class)
public class WirelessSensorTest {
    /** A radio frame from the receiver: 0xFD, the sensor's 16-byte code, the line byte, 0xDF. */
    static byte[] radio(int code) {
        byte[] f = new byte[19];
        f[0] = (byte) 0xfd;
        for (int i = 0; i < 16; i++) f[1 + i] = (byte) (code + i);
        f[17] = 1;
        f[18] = (byte) 0xdf;
        return f;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void buttonIsLearnedTwiceListedRenamedUploadedAndRaisesTheAlarm() {
        UsbBoard.plugIn(false);
        App app = App.launch(1000);
        // the receiver board was opened at the start: its icon shows
        assertEquals(View.VISIBLE, app.view("iv_usb_xjb").getVisibility());
        app.type("xjb_s_n", "12345678ABCD").click("btn_confrim");
        assertTrue(app.until(() -> HostInterfaceManager.getHostApplicationItf().get_me() != null, 5000));
        long uid = HostInterfaceManager.getHostApplicationItf().get_me().getId();
        DeviceSettingsTest.open(app, "iv_subcontact_set");
        DeviceSettingsTest.open(app, "rl_add_emergency");
        assertEquals(AddEmergencyToolFragment.class.getName(), app.fragmentTag());
        ListView types = (ListView) app.view("tools_listview");
        sleep(520);
        types.performItemClick(types.getChildAt(0), 0, 0);
        assertTrue(app.until(() -> app.fragmentTag().equals(WirelessDeviceListFragment.class.getName()), 2000));
        sleep(520);
        app.click("btn_add");
        UsbBoard.send(radio(0xa0));
        assertTrue(app.until(() -> app.texts().contains("Press the SOS again to confirm"), 5000));
        // the dialog takes the same code again once two seconds have passed
        sleep(2100);
        UsbBoard.send(radio(0xa0));
        assertTrue(app.until(() -> app.texts().contains("Emergency button-a0a1a2a3"), 5000));
        app.click("tv_emergency_edit");
        sleep(520);
        app.click("btn_mod_name").type("et_modifyname_newname", "Kitchen");
        sleep(520);
        app.click("tv_modifyname_save");
        assertTrue(app.texts(), app.texts().contains("Emergency button-Kitchen"));
        assertTrue(app.until(() -> {
            List<Map<String, Object>> l = DeviceRoutes.wirelessDevices.get(uid);
            return l != null && l.size() == 1 && "Kitchen".equals(l.get(0).get("name")) && "1".equals(l.get(0).get("type"));
        }, 3000));
        // pressed later, the button raises the emergency call (this device has no one-key call contacts yet)
        sleep(10000);
        UsbBoard.send(radio(0xa0));
        assertTrue(app.until(() -> "没有设置一键呼叫对象".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }
}
