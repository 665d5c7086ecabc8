package com.face2face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import com.renbenix.plugin.substitute.fragment.sub.bluetooth.TimerHandler;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.DEVICE, oem = ":usbdev:")
@Config(shadows = UsbBoard.class)
public class UsbDevTest {
    /** n seconds of the app's 1 Hz timer at once. */
    static void seconds(App app, int n) {
        Handler timer = TimerHandler.getTimerHandler();
        for (int i = 0; i < n; i++) {
            timer.sendMessage(Message.obtain(timer, 0, System.currentTimeMillis()));
            app.run(0);
        }
    }

    @Test
    public void boardPluggedInIsOpenedShownAndGetsTheHeartbeat() {
        App app = App.launch(1000);
        UsbBoard.plugIn(true);
        assertTrue(app.until(() -> UsbBoard.cable != null, 2000));
        byte[] type = new byte[16];
        type[15] = '1';
        UsbBoard.send(Box.frame('F', type));
        // the shadow's pipe wakes its reader within a second of real time
        assertTrue(app.until(() -> app.view("iv_usb_xjb").getVisibility() == View.VISIBLE, 5000));
        seconds(app, 16);
        String written = new String(UsbBoard.written(), StandardCharsets.ISO_8859_1);
        assertTrue(written, written.startsWith("$b"));
    }
}
