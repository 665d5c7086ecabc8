package com.face2face;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import com.face2face.server.LocalFtp;
import com.face2face.server.Servers;
import com.renbenix.obtenix.MyApplication;
import com.renbenix.plugincommon.HostInterfaceManager;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class HostFtpTest {
    @Test
    public void tappingTheBackgroundFourTimesUploadsTheDaysLogByFtp() throws Exception {
        File old = new File(MyApplication.application.getLogFileDir(), new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 4 * 86400000L)) + ".log");
        old.createNewFile();
        App app = App.launch(3000);
        // a log older than three days is gone
        assertFalse(old.exists());
        for (int i = 0; i < 4; i++) app.click("tv_subcontact_bg");
        assertTrue(app.until(() -> uploaded(".log") != null && uploaded("qm.ini") != null, 5000));
        File log = uploaded(".log");
        assertTrue(log.getName(), log.getName().matches("U_[^_]*_1\\.2_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "\\.log"));
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("logo act finish"));
    }

    @Test
    public void aLogTheServerRefusesIsNotShownAsUploaded() throws Exception {
        App app = App.launch(3000);
        for (int i = 0; i < 4; i++) app.click("tv_subcontact_bg");
        assertTrue(app.until(() -> app.texts().contains("Logs uploaded"), 5000));
        // the server can no longer store the day's log: a folder stands under its name
        File log = uploaded(".log");
        assertTrue(log.delete() && log.mkdir());
        try {
            assertTrue(uploaded("qm.ini").delete());
            for (int i = 0; i < 4; i++) app.click("tv_subcontact_bg");
            assertTrue(app.until(() -> uploaded("qm.ini") != null, 5000));
            app.run(1000);
            assertFalse(app.texts(), app.texts().contains("Logs uploaded"));
        } finally {
            log.delete();
        }
    }

    @Test
    public void aRecordedCallsVideoIsUploadedThenDeleted() throws Exception {
        Servers.start();
        File video = new File(Environment.getExternalStorageDirectory(), "renbenix/video/Video_1.mp4");
        video.getParentFile().mkdirs();
        byte[] data = new byte[100000];
        new Random(2).nextBytes(data);
        Files.write(video.toPath(), data);
        // as the call screen does when a recorded call ends
        HostInterfaceManager.getHostApplicationItf().uploadRecordVideo();
        for (int i = 0; i < 100 && video.exists(); i++) Thread.sleep(50);
        assertArrayEquals(data, Files.readAllBytes(LocalFtp.files("home/renbenix/appserver/video")[0].toPath()));
        assertFalse(video.exists());
    }

    private static File uploaded(String suffix) {
        for (File f : LocalFtp.files("/")) if (f.getName().startsWith("U_") && f.getName().endsWith(suffix)) return f;
        return null;
    }
}
