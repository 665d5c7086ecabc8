package com.face2face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.PowerManager;
import android.provider.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(AppTestRunner.class)
public class HostStatusTest {
    @Test
    public void theDeviceHoldsItsScreenOnAndAsksOnceToBeExemptFromBatteryOptimisation() {
        App app = App.launch(3000);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertEquals("bright", shadowOf(lock).getTag());
        assertEquals(1, batteryPrompts(app));
        // the person allowed it: started again, the app does not ask
        app.top().finish();
        assertEquals(0, batteryPrompts(App.launch(3000)));
    }

    private static long batteryPrompts(App app) {
        return app.systemScreens.stream().filter(i -> Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.equals(i.getAction())).count();
    }
}
