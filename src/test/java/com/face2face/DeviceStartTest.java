package com.face2face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renbenix.obtenix.ui.substitute.SafeDLProxyActivity;
import com.renbenix.plugin.substitute.fragment.sub.SubContactFragment;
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
}
