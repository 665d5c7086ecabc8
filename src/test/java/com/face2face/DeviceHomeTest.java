package com.face2face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import com.face2face.server.CallRoutes;
import com.renbenix.common.RemoteEcpNotification;
import com.renbenix.plugin.substitute.entity.EmergencyContactsInfo;
import com.renbenix.plugin.substitute.entity.TurnScreenNotification;
import com.renbenix.plugin.substitute.fragment.sub.SubShop;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/** The device of the SOS build (sosbtn, onebutton, screentrun): its home buttons SOS, "I'm OK", one-key call and shop; the rotation its owner's phone sets. */
@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.DEVICE, oem = ":sosbtn:onebutton:screentrun:")
@Config(shadows = DeviceHomeTest.Sim.class)
public class DeviceHomeTest {
    /** The device's SIM: the subscription its SMS go out on. */
    @Implements(SmsManager.class)
    public static class Sim extends ShadowSmsManager {
        @Implementation
        protected int getSubscriptionId() {
            return 1;
        }
    }

    @Test
    public void sosAndOkReachTheFamilyAndTheOneKeyButtonCallsThem() throws Exception {
        App app = DeviceSettingsTest.home();
        Outside.Peer phone = DeviceRemoteTest.owner(app);
        RemoteEcpNotification setting = DeviceRemoteTest.settings(app, phone);
        setting.getListEcp().add(new EmergencyContactsInfo("Son", "13922223333"));
        setting.setNotify_type(1021);
        phone.send(DeviceRemoteTest.me().getTopic_tome(), setting);
        assertNotNull(PhoneRemoteTest.await(app, phone, 1022));
        String name = DeviceRemoteTest.me().getUser_name();

        app.click("iv_send_sms_to_ecp");
        String sos = "Emergency from " + name + " needs help! (SOS)";
        // an SMS from the device's SIM to the emergency contact, a message and a server SMS to the one-key contact
        assertEquals("13922223333", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(sos, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertNotNull(PhoneRemoteTest.await(app, phone, 1024));
        assertTrue(phone.http.post("/app/user/pullmsg", "x", "").contains(sos));
        assertTrue(app.until(() -> CallRoutes.sms.getOrDefault(phone.me.getUser_tel(), List.of()).contains(sos), 3000));

        app.click("iv_send_sms_to_ok");
        assertNotNull(PhoneRemoteTest.await(app, phone, 1024));
        assertTrue(phone.http.post("/app/user/pullmsg", "x", "").contains("Message from " + name + " is OK"));

        app.click("iv_obk");
        // the call starts with the online check of the one-key contact
        assertNotNull(PhoneRemoteTest.await(app, phone, 1012));
        phone.close();
    }

    @Test
    public void thePhoneTurnsTheDevicesPicture() throws Exception {
        App app = DeviceSettingsTest.home();
        Outside.Peer phone = DeviceRemoteTest.owner(app);
        // the family member taps the rotation button in a call (1036)
        TurnScreenNotification turn = new TurnScreenNotification();
        turn.setNotify_type(1036);
        turn.setDev_rotation("reverse");
        phone.send(DeviceRemoteTest.me().getTopic_tome(), turn);
        app.run(1000);
        DeviceSettingsTest.open(app, "iv_subcontact_set");
        DeviceSettingsTest.open(app, "rl_turn");
        assertTrue(app.view("iv_reverse_rotation").isShown());
        assertFalse(app.view("iv_positive_rotation").isShown());
        phone.close();
    }

    @Test
    public void theShopComesFromTheServer() {
        App app = DeviceSettingsTest.home();
        DeviceSettingsTest.open(app, "ll_shop");
        assertEquals(SubShop.class.getName(), app.fragmentTag());
        String shop = app.app.getString(com.face2face.R.string.store_url) + "?e.service_provider_flag=";
        assertTrue(app.until(() -> WebEngine.PAGES.keySet().stream().anyMatch(u -> u.startsWith(shop)
                && WebEngine.PAGES.get(u).contains("<h1>/shop/catalog/first.html</h1>")), 3000));
    }
}
