package com.face2face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import com.face2face.server.SettingRoutes;
import com.renbenix.obtenix.service.PlayMedicationService;
import com.renbenix.plugin.substitute.fragment.sub.SubLedFragment;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.PreferenceUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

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

    @Test
    public void aMedicationDueNowShowsOnTheLedScreenWithItsTone() {
        App app = DeviceSettingsTest.home();
        long me = HostInterfaceManager.getHostApplicationItf().get_me().getId();
        // the device's clock is set an hour on (another time zone): the reminder is due this minute or the next
        int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000 + 60;
        TimeZone zone = TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60));
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        hm.setTimeZone(zone);
        app.run(1500);
        long now = System.currentTimeMillis();
        SettingRoutes.addMedication(me, "Aspirin", "1 tablet", "after meals", hm.format(new Date(now)), hm.format(new Date(now + 60000)));
        assertTrue(app.until(() -> PreferenceUtil.getInstance().getString("medication_remind", "").contains("Aspirin"), 5000));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        TimeZone before = TimeZone.getDefault();
        try {
            TimeZone.setDefault(zone);
            UsbDevTest.seconds(app, 1);
            assertTrue(app.until(() -> SubLedFragment.class.getName().equals(app.fragmentTag()) && app.texts().contains("Aspirin  1 tablet  after meals"), 3000));
            assertTrue(AndroidHost.service(PlayMedicationService.class) != null);
            assertEquals(DataSource.toDataSource(app.app, Uri.parse("android.resource://" + app.app.getPackageName() + "/" + com.face2face.home.R.raw.tip)), players.get(0).getDataSource());
            assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        } finally {
            TimeZone.setDefault(before);
        }
    }

    private static long batteryPrompts(App app) {
        return app.systemScreens.stream().filter(i -> Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.equals(i.getAction())).count();
    }
}
