package com.face2face;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The receiver board on the USB serial port (CH34x, "fyusbdev") plugged in after the app has started: Android
 * announces it and the app opens it. In a class of its own: the app keeps the open board in statics, so a test
 * before it in the same process would leave it open.
 */
@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.DEVICE, oem = ":fyusbdev:")
@Config(shadows = UsbBoard.class)
public class UsbSerialPlugTest {
    @Test
    public void receiverPluggedInAfterTheStartIsOpenedWhenAndroidAnnouncesIt() {
        // the device has a USB host port, empty at the start
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        App app = App.launch(1000);
        assertTrue(UsbBoard.cable == null);
        assertTrue(app.view("iv_usb_xjb").getVisibility() != View.VISIBLE);
        // the receiver is plugged in: Android announces it, the app opens it, sets its line and shows its icon
        UsbBoard.plugIn(true);
        assertTrue(app.until(() -> UsbBoard.cable != null, 2000));
        assertTrue(app.until(() -> app.view("iv_usb_xjb").getVisibility() == View.VISIBLE, 5000));
    }
}
