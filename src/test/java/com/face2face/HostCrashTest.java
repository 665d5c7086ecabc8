package com.face2face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import com.face2face.server.UpdateRoutes;
import com.renbenix.obtenix.MyApplication;
import com.renbenix.obtenix.ui.LogoActivity;
import com.renbenix.plugin.substitute.fragment.sub.SubContactFragment;
import com.renbenix.plugincommon.HostApplicationItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowProcess;

@RunWith(AppTestRunner.class)
public class HostCrashTest {
    @Test
    public void pluginUpdatesAreInstalledAndOneThatKeepsCrashingIsRolledBack() throws Exception {
        App app = App.launch(3000);
        int version = (int) host().getGlobalMap().get("plugin_verion");
        install(app, version + 1, version);
        for (int i = 1; i <= 4; i++) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash " + i));
            restarted(app);
            // the fourth crash within ten minutes of its install sends it back to the plug-in before it
            assertEquals(i < 4 ? version + 1 : version, host().getGlobalMap().get("plugin_verion"));
        }
        String log = new String(Files.readAllBytes(new File(((MyApplication) host().getApplication()).getLogFileDir(), new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log").toPath()));
        assertTrue(log.contains("handleException:crash 4"));
        assertEquals(SubContactFragment.class.getName(), app.fragmentTag());
    }

    /** Publishes a plug-in of this version for this app; the app downloads it and restarts with it. */
    private static void install(App app, int version, int appVersion) throws Exception {
        UpdateRoutes.publishPlugin(version, appVersion, "plugin.apk", pluginApk(version));
        // the device's timer asks every five minutes (TimerHandler): here at once
        host().hostMethod("check_plugin_update", null, null);
        restarted(app);
        assertEquals(version, host().getGlobalMap().get("plugin_verion"));
    }

    /** The app has set its restart and ended its process: Android opens the launcher when the alarm goes off. */
    private static void restarted(App app) {
        assertTrue(app.until(() -> restart() != null && ShadowProcess.wasKilled(android.os.Process.myPid()), 5000));
        ShadowProcess.clearKilledProcesses();
        shadowOf(alarms()).fireAlarm(restart());
        app.run(3000);
    }

    private static HostApplicationItf host() {
        return HostInterfaceManager.getHostApplicationItf();
    }

    private static AlarmManager alarms() {
        return (AlarmManager) host().getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /** The alarm that opens the launcher again (a restart), or null. */
    private static ShadowAlarmManager.ScheduledAlarm restart() {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms()).getScheduledAlarms()) {
            ShadowPendingIntent pi = a.operation == null ? null : shadowOf(a.operation);
            if (pi != null && pi.isActivityIntent() && pi.getSavedIntent().getComponent().getClassName().equals(LogoActivity.class.getName())) return a;
        }
        return null;
    }

    /** A plug-in apk of this version (its manifest only), made with the build's aapt. */
    private static byte[] pluginApk(int version) throws Exception {
        Properties build = new Properties();
        try (FileReader r = new FileReader("target/aapt/variant.properties")) {
            build.load(r);
        }
        Matcher framework = Pattern.compile("-I \"([^\"]+)\"").matcher(build.getProperty("line"));
        framework.find();
        File dir = Files.createTempDirectory("plugin").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.face2face\""
                + " android:versionCode=\"" + version + "\" android:versionName=\"" + version + "\" />");
        File apk = new File(dir, "plugin.apk");
        Process p = new ProcessBuilder(build.getProperty("aapt"), "package", "-M", manifest.getPath(), "-I", framework.group(1), "-F", apk.getPath())
                .inheritIO().start();
        assertEquals(0, p.waitFor());
        return Files.readAllBytes(apk.toPath());
    }
}
