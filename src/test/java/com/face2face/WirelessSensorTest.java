package com.face2face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import com.renbenix.plugin.substitute.fragment.sub.AddEmergencyToolFragment;
import com.renbenix.plugin.substitute.fragment.sub.GetWDQrFragment;
import com.renbenix.plugin.substitute.fragment.sub.WirelessDeviceListFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.face2face.server.DeviceRoutes;
import com.face2face.server.FriendRoutes;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** The 433 MHz sensors and buttons, heard through the receiver on the USB serial board (CH34x). */
@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.DEVICE, oem = ":fyusbdev:")
@Config(shadows = {UsbBoard.class, WirelessSensorTest.Lens.class})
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

    /** The device's camera (Robolectric's), keeping the one the app opened. */
    @Implements(Camera.class)
    public static class Lens extends ShadowCamera {
        static volatile Camera opened;

        @Implementation
        protected static Camera open() {
            return opened = ShadowCamera.open();
        }
    }

    /** A camera preview frame (NV21) with the QR code of the text in its middle. */
    static byte[] qrFrame(String text, int width, int height) throws WriterException {
        int side = Math.min(width, height) / 3;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int qx = x - (width - side) / 2, qy = y - (height - side) / 2;
                boolean dark = qx >= 0 && qy >= 0 && qx < side && qy < side && qr.get(qx, qy);
                frame[y * width + x] = (byte) (dark ? 16 : 235);
            }
        }
        return frame;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void devicesAreAddedByQrCodeAndByLearningListedRenamedUploadedAndRaiseTheAlarm() throws Exception {
        UsbBoard.plugIn(false);
        App app = App.launch(1000);
        // the receiver board was opened at the start: its icon shows
        assertEquals(View.VISIBLE, app.view("iv_usb_xjb").getVisibility());
        app.type("xjb_s_n", "12345678ABCD").click("btn_confrim");
        assertTrue(app.until(() -> HostInterfaceManager.getHostApplicationItf().get_me() != null, 5000));
        long uid = HostInterfaceManager.getHostApplicationItf().get_me().getId();
        // bound to its care service by the service's code: the records of its devices go there, its operator answers alarms
        FriendRoutes.providerCodes.put("YL0001", 7);
        Outside.register("13800000041", "op41");
        Outside.Peer operator = new Outside.Peer("13800000041", "op41");
        FriendRoutes.operators.put(7, List.of(operator.me.getId()));
        assertTrue(app.until(() -> app.view("btn_bind_yl").isShown(), 3000));
        app.click("btn_bind_yl").type("old_man_id", "YL0001").click("btn_confrim");
        // back on the home screen its grid shows the service (under its operator's name): the one-key call goes to it
        DeviceSettingsTest.open(app, "iv_subcontact_set");
        app.click("tv_back");
        assertTrue(app.until(() -> app.texts().contains("13800000041"), 5000));
        DeviceSettingsTest.open(app, "iv_subcontact_set");
        DeviceSettingsTest.open(app, "rl_add_emergency");
        assertEquals(AddEmergencyToolFragment.class.getName(), app.fragmentTag());

        // by the QR code on its label: the window's surface comes up, the scanner opens the camera and reads a frame
        DeviceSettingsTest.open(app, "btn_add");
        assertEquals(GetWDQrFragment.class.getName(), app.fragmentTag());
        SurfaceView preview = (SurfaceView) app.view("preview_view");
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(preview.getHolder());
        app.run(100);
        Camera.Size size = Lens.opened.getParameters().getPreviewSize();
        shadowOf(Lens.opened).invokePreviewCallback(qrFrame("b0b1b2b3b4b5b6b7b8b9babbbcbdbebf", size.width, size.height));
        assertTrue(app.until(() -> app.fragmentTag().equals(AddEmergencyToolFragment.class.getName()), 10000));

        // by learning its code: pressed twice, two seconds apart, while the dialog waits
        ListView types = (ListView) app.view("tools_listview");
        sleep(520);
        types.performItemClick(types.getChildAt(0), 0, 0);
        assertTrue(app.until(() -> app.fragmentTag().equals(WirelessDeviceListFragment.class.getName()), 2000));
        assertTrue(app.texts(), app.texts().contains("Emergency button-b0b1b2b3"));
        sleep(520);
        app.click("btn_add");
        UsbBoard.send(radio(0xa0));
        assertTrue(app.until(() -> app.texts().contains("Press the SOS again to confirm"), 5000));
        sleep(2100);
        UsbBoard.send(radio(0xa0));
        assertTrue(app.until(() -> app.texts().contains("Emergency button-a0a1a2a3"), 5000));
        // pressed again while the dialog waits, the paired button is named
        sleep(520);
        app.click("btn_add");
        UsbBoard.send(radio(0xa0));
        assertTrue(app.until(() -> "a0a1a2a3 is already paired".equals(PhoneSettingsTest.text(app, "tv_showmsg")), 5000));

        app.click("tv_emergency_edit");
        sleep(520);
        app.click("btn_mod_name").type("et_modifyname_newname", "Kitchen");
        sleep(520);
        app.click("tv_modifyname_save");
        assertTrue(app.texts(), app.texts().contains("Emergency button-Kitchen"));
        assertTrue(app.until(() -> {
            List<Map<String, Object>> l = DeviceRoutes.wirelessDevices.get(uid);
            return l != null && l.size() == 2 && "Kitchen".equals(l.get(0).get("name")) && "1".equals(l.get(0).get("type"))
                    && "a0a1a2a3a4a5a6a7a8a9aaabacadaeaf".equals(l.get(1).get("id"));
        }, 10000));
        // pressed later, the button calls the service's operator for help and the press is recorded
        UsbBoard.send(radio(0xa0));
        assertTrue(app.until(() -> DeviceRoutes.wirelessRecords.containsKey(uid), 10000));
        assertTrue(app.until(() -> {
            try {
                return operator.await(1012, 0) != null;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }, 10000));
        operator.close();
        Map<String, Object> record = DeviceRoutes.wirelessRecords.get(uid).get(0);
        assertEquals("a0a1a2a3a4a5a6a7a8a9aaabacadaeaf", record.get("id"));
        assertEquals("1", record.get("type"));
    }
}
