package com.face2face;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import com.renbenix.plugincommon.HostInterfaceManager;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The desk launcher installed beside the app: its info provider tells which of its pages shows. */
@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.DEVICE)
public class DeskLauncherTest {
    /** The desk's provider of content://com.qm.desktop.provider/info: rows of key and value. */
    public static class DeskInfo extends ContentProvider {
        static final Map<String, String> info = new ConcurrentHashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "key", "value"});
            if ("key=?".equals(selection) && info.containsKey(args[0])) c.addRow(new Object[] {1, args[0], info.get(args[0])});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void installDesk() {
        ProviderInfo pi = new ProviderInfo();
        pi.authority = "com.qm.desktop.provider";
        pi.name = DeskInfo.class.getName();
        pi.packageName = "com.qm.desktop";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(pi);
        Robolectric.setupContentProvider(DeskInfo.class, pi.authority);
    }

    @Test
    public void appLeftBehindTheDeskMainPageComesBackAfterAnHour() {
        installDesk();
        DeskInfo.info.put("curAct", "main");
        App app = App.launch(1000);
        app.home();
        assertTrue(HostInterfaceManager.getHostApplicationItf().isBackground());
        // 240 watchdog rounds of 16 s with the desk on its main page
        UsbDevTest.seconds(app, 16 * 241);
        assertFalse(HostInterfaceManager.getHostApplicationItf().isBackground());
    }
}
