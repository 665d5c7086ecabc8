package com.face2face;

import static org.junit.Assert.assertTrue;

import com.face2face.server.OrderRoutes;
import com.renbenix.plugin.substitute.fragment.sub.SubLedFragment;
import com.renbenix.plugincommon.HostInterfaceManager;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The care service's notices on its resident's device. */
@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.DEVICE)
public class DeviceOrderTest {
    @Test
    public void anOrderDispatchedForTheResidentShowsOnTheLedClock() throws Exception {
        App app = DeviceSettingsTest.home();
        Outside.register("13800001271", "pw");
        OrderRoutes.Person staff = OrderRoutes.hire("13800001271", "Ren Jie", "Sunshine Care");
        OrderRoutes.Person resident = OrderRoutes.person(HostInterfaceManager.getHostApplicationItf().get_me().getPeople_id(), "Kong Lan", null);
        OrderRoutes.dispatch(resident, staff, "Foot massage", 30);
        assertTrue(app.texts(), app.until(() -> SubLedFragment.class.getName().equals(app.fragmentTag())
                && app.texts().contains("The order of Foot massage has been assigned"), 5000));
    }
}
