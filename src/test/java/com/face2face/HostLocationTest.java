package com.face2face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import com.face2face.server.LocationRoutes;
import com.face2face.server.Servers;
import com.renbenix.plugin.substitute.fragment.ContactFragment;
import com.renbenix.plugincommon.HostInterfaceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.PHONE, oem = ":oldapp:")
public class HostLocationTest {
    @Test
    public void theContactsScreenUploadsWhereThePhoneIs() throws Exception {
        Servers.start();
        Outside.register("13800000031", "pw1234");
        ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        gps.setLocationEnabled(true);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        App app = App.launch(3000);
        app.click("tv_first_use_startnow").type("et_login_tel", "13800000031").type("et_login_passwd", "pw1234").click("tv_login_confirm");
        assertTrue(app.until(() -> app.fragmentTag().equals(ContactFragment.class.getName()), 5000));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.25);
        here.setLongitude(121.5);
        gps.simulateLocation(here);
        long me = HostInterfaceManager.getHostApplicationItf().get_me().getId();
        assertTrue(app.until(() -> LocationRoutes.of(me) != null, 3000));
        assertEquals("31.25;121.5", LocationRoutes.of(me));
    }
}
