package com.face2face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obtenix.qmsdk.mqtt.MqttUtil;
import com.renbenix.common.Notification;
import com.renbenix.common.bean.MsgInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugin.substitute.entity.NewBindReqNotification;
import com.renbenix.plugin.substitute.fragment.sub.SubLedFragment;
import com.renbenix.plugincommon.HostInterfaceManager;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Messages on the device: a family member's text on the LED clock; the MQTT link back after an exit and a new start. */
@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.DEVICE)
public class DeviceMessageTest {
    @Test
    public void aTextFromTheFamilyShowsOnTheLedClock() throws Exception {
        App app = DeviceSettingsTest.home();
        Outside.register("13900000061", "pw");
        Outside.Peer phone = new Outside.Peer("13900000061", "pw");
        // the family phone binds the device (1007), as its owner
        NewBindReqNotification ask = new NewBindReqNotification();
        ask.setNotify_type(1007);
        ask.setPhoneNum("13900000061");
        ask.setTopic(phone.me.getTopic_tome());
        assertTrue(app.until(() -> Boolean.TRUE.equals(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBindViewShow")), 3000));
        phone.send(me().getTopic_tome(), ask);
        assertTrue(app.until(() -> "13900000061".equals(me().getUser_tel()), 5000));

        MsgInfo m = new MsgInfo();
        m.setMsg_type(1);
        m.setMsg_content("Take your pills at noon");
        m.setTime("2024-05-01 11:00:00");
        m.setReceiver_uid(me().getId());
        phone.http.post("/app/user/pushmsg", "pushinfo", m);
        Notification n = new Notification();
        n.setNotify_type(1024);
        phone.send(me().getTopic_tome(), n);
        assertTrue(app.texts(), app.until(() -> SubLedFragment.class.getName().equals(app.fragmentTag())
                && app.texts().contains("Take your pills at noon"), 5000));
    }

    @Test
    public void exitingFromTheSettingsThenStartingAgainComesBackOnline() {
        App app = DeviceSettingsTest.home();
        DeviceSettingsTest.open(app, "iv_subcontact_set");
        app.click("tv_subsetting_exit");
        assertTrue(app.until(() -> app.top() == null, 3000));
        assertNull(MqttUtil.getInst());
        // started again, its old session gets it logged in again: over HTTP and on the MQTT link
        App again = App.launch(3000);
        assertTrue(again.texts(), again.until(() -> MqttUtil.getInst() != null && MqttUtil.getInst().isConnected(), 8000));
        assertEquals(2, me().getUser_online());
    }

    private static UserInfo me() {
        return HostInterfaceManager.getHostApplicationItf().get_me();
    }
}
