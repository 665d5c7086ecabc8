package com.face2face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import com.renbenix.obtenix.ui.substitute.SafeDLProxyActivity;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugin.substitute.fragment.sub.SubContactFragment;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.DEVICE)
public class DeviceStartTest {
    @Test
    public void launcherShowsTheDeviceHome() {
        App app = App.launch(3000);
        assertTrue(app.top() instanceof SafeDLProxyActivity);
        assertEquals(SubContactFragment.class.getName(), app.fragmentTag());
        // a new device asks for its serial number before it can log in
        assertTrue(app.texts(), app.texts().contains("Enter the device serial number"));
    }

    @Test
    public void aCallWakeUpTellsTheCallerOnceTheLinkIsUpAndALostLinkShowsTheNetworkTip() throws Exception {
        App app = DeviceSettingsTest.home();
        long me = HostInterfaceManager.getHostApplicationItf().get_me().getId();
        List<String> caller = HostBgCallTest.listen("tome/bgcaller");
        // the wake-up for a call in the background, with the caller's topic
        app.app.sendBroadcast(new Intent("renbenix.action.BGCALL").putExtra("msg", "tome/bgcaller"));
        assertTrue(app.until(() -> caller.stream().anyMatch(m -> m.contains("\"senderUid\":" + me)), 5000));
        assertTrue(app.texts(), app.until(() -> SubContactFragment.class.getName().equals(app.fragmentTag()), 3000));

        ConnectivityManager cm = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(app.texts(), app.until(() -> app.view("tv_network").isShown(), 3000));
    }
}
