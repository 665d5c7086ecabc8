package com.face2face;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import com.face2face.server.OrderRoutes;
import com.renbenix.plugin.substitute.fragment.ServiceStaffFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

/** The service staff's phone reads a person's NFC card on the order page. */
@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.PHONE, oem = ":serviceapp:oldapp:")
public class NfcCardTest {
    @Test
    public void cardTappedOnTheOrderPageShowsItsHolder() throws Exception {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // the service issued this card to Li Hua (its operators enter cards on the server)
        OrderRoutes.person(0, "Li Hua", "13900000031").card("04A21F33", "NO.0001", "123456");
        App app = App.launch(3000);
        Outside.register("13800000031", "pw31");
        app.type("et_login_tel", "13800000031").type("et_login_passwd", "pw31").click("tv_login_confirm");
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(ServiceStaffFragment.class.getName()), 5000));
        app.click("tv_addOrder");
        // Android hands the tag to the activity through its foreground dispatch
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(app.app);
        shadowOf(nfc).getIntent().send(app.app, 0, new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, new byte[] {4, (byte) 0xa2, 0x1f, 0x33}));
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Li Hua"), 3000));
        assertTrue(app.texts(), app.texts().contains("NO.0001"));
    }
}
