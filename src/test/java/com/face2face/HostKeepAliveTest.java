package com.face2face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import com.renbenix.obtenix.service.DaemonService;
import com.renbenix.obtenix.ui.LogoActivity;
import com.renbenix.plugin.substitute.fragment.sub.SubContactFragment;
import com.renbenix.plugincommon.HostInterfaceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowProcess;

@RunWith(AppTestRunner.class)
public class HostKeepAliveTest {
    @Test
    public void theDeviceStartsOnBootAndItsDaemonReopensItUnlessItWasExited() {
        App app = App.boot(3000);
        assertEquals(SubContactFragment.class.getName(), app.fragmentTag());
        // the plug-in's timer keeps the daemon process bound (TimerHandler)
        HostInterfaceManager.getHostApplicationItf().keepDeamonService();
        app.run(100);
        DaemonService daemon = (DaemonService) AndroidHost.service(DaemonService.class);
        // the app's process dies: the daemon's binding drops, and it opens the app again
        daemon.onUnbind(new Intent(app.app, DaemonService.class));
        assertEquals(LogoActivity.class.getName(), shadowOf(app.app).peekNextStartedActivity().getComponent().getClassName());
        app.run(3000);
        assertEquals(SubContactFragment.class.getName(), app.fragmentTag());

        app.click("iv_subcontact_set").click("tv_subsetting_exit");
        assertTrue(app.until(() -> ShadowProcess.wasKilled(android.os.Process.myPid()), 3000));
        // exited on purpose, the app stays closed
        daemon.onUnbind(new Intent(app.app, DaemonService.class));
        assertNull(shadowOf(app.app).peekNextStartedActivity());
    }

    @Test
    public void theWatchdogRestartsTheAppWhenItsMainThreadHangs() throws Exception {
        App app = App.launch(3000);
        AlarmManager alarms = (AlarmManager) app.app.getSystemService(Context.ALARM_SERVICE);
        // the plug-in's timer starts the watchdog and feeds it every 16 seconds
        UsbDevTest.seconds(app, 16);
        rounds(app, 3);
        UsbDevTest.seconds(app, 16);
        rounds(app, 3);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        // the main thread hangs (no ticks): after 90 s the app is closed and set to start again in a second
        rounds(app, 3);
        for (int i = 0; i < 500 && !ShadowProcess.wasKilled(android.os.Process.myPid()); i++) Thread.sleep(20);
        assertEquals(LogoActivity.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        assertTrue(app.until(() -> app.top() == null, 1000));
    }

    /** Rounds of 15 s pass for the watchdog thread: each of its sleeps is cut short. */
    private static void rounds(App app, int n) throws Exception {
        Thread dog = (Thread) field(app, "watchdog_main").get(app.app);
        for (int i = 0; i < n && dog.isAlive(); i++) {
            while (dog.isAlive() && dog.getState() != Thread.State.TIMED_WAITING) Thread.sleep(1);
            int before = field(app, "watchdog_counter").getInt(app.app);
            dog.interrupt();
            while (dog.isAlive() && field(app, "watchdog_counter").getInt(app.app) == before) Thread.sleep(1);
        }
    }

    private static java.lang.reflect.Field field(App app, String name) throws NoSuchFieldException {
        java.lang.reflect.Field f = app.app.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
