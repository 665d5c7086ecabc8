package com.face2face;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import com.face2face.server.UpdateRoutes;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class HostUpdateTest {
    @Test
    public void checkingForUpdatesInSettingsDownloadsTheNewerAppAndOpensTheInstaller() throws Exception {
        App app = App.launch(3000);
        int version = app.app.getPackageManager().getPackageInfo(app.app.getPackageName(), 0).versionCode;
        byte[] apk = new byte[300000];
        new Random(1).nextBytes(apk);
        UpdateRoutes.publishApp(version + 1, "face2face.apk", apk);
        app.click("iv_subcontact_set").click("rl_master_setting_checkupdate");
        assertTrue(app.until(() -> installer(app) != null, 5000));
        Intent install = installer(app);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // the download's progress dialog has closed
        app.run(200);
        assertTrue(ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // its bar ran across the dialog, filled as the download went on
        ProgressBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.update_progress);
        assertFalse(bar.isIndeterminate());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, bar.getLayoutParams().width);
        assertEquals(100, bar.getMax());
        assertEquals(100, bar.getProgress());
    }

    @Test
    public void aNewerAppWhoseDownloadFailsOpensNoInstaller() throws Exception {
        App app = App.launch(3000);
        int version = app.app.getPackageManager().getPackageInfo(app.app.getPackageName(), 0).versionCode;
        // the server looks its files up by path alone, so this link's download answers 404
        UpdateRoutes.publishApp(version + 1, "face2face.apk?v=2", new byte[300000]);
        // a moment after the home screen came up, as a person would (the app drops a screen change within 500 ms of the last)
        DeviceSettingsTest.open(app, "iv_subcontact_set").click("rl_master_setting_checkupdate");
        assertFalse("an installer opened on the failed download", app.until(() -> installer(app) != null, 5000));
        // the download's dialog has closed
        assertTrue(ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static Intent installer(App app) {
        for (Intent i : app.systemScreens) if (Intent.ACTION_VIEW.equals(i.getAction())) return i;
        return null;
    }
}
