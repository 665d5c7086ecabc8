package com.face2face;

import static com.face2face.StaffHomeTest.open;
import static com.face2face.StaffHomeTest.row;
import static com.face2face.StaffWorkOrderTest.workOrders;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.face2face.server.OrderRoutes;
import com.obtenix.qmsdk.apprtc.CallUtils;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugin.substitute.fragment.ExecuteOrderFragment;
import com.renbenix.plugincommon.HostInterfaceManager;
import java.io.InputStream;
import java.net.URL;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The care-service staff's work order: calling the person's family, a voice note with the order's report. */
@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.PHONE, oem = ":serviceapp:recharge:")
@Config(shadows = PhoneMessageTest.Microphone.class)
public class StaffOrderExtrasTest {
    @Test
    public void familyChosenInTheWorkOrderIsCalledAsAServiceCall() throws Exception {
        App app = App.launch(3000);
        for (String tel : new String[] {"13800001271", "13900001271", "13900001272"}) Outside.register(tel, "pw");
        OrderRoutes.Person me = OrderRoutes.hire("13800001271", "Bai Yun", "Sunshine Care");
        OrderRoutes.Person xie = OrderRoutes.person(0, "Xie Hong", "13900001270");
        OrderRoutes.family("13900001271", xie);
        OrderRoutes.family("13900001272", xie);
        Outside.Peer son = new Outside.Peer("13900001272", "pw");
        OrderRoutes.dispatch(xie, me, "Home visit", 30);
        workOrders(app, "13800001271");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Home visit"), 3000));
        row(app, "Home visit");
        assertTrue(app.texts(), app.until(() -> app.view("iv_sphj").isShown(), 3000));
        open(app, "iv_sphj");
        row(app, "13900001272(13900001272)");
        app.click("btn_ok");
        String offer = Calls.await(app, son, "offer", 5000);
        assertTrue(app.texts(), offer != null && app.fragmentTag().equals("call_out"));
        JSONObject msg = new JSONObject(Calls.msg(offer));
        assertEquals("true", msg.optString("serivcecall"));
        UserInfo staff = HostInterfaceManager.getHostApplicationItf().get_me();
        Calls.answer(son, staff.getTopic_tome(), msg.getString("groupId"));
        assertTrue(app.until(() -> CallUtils.getInst().isInVideoCall(), 5000));
        Calls.bye(son, staff.getTopic_tome());
        assertTrue(app.texts(), app.until(() -> !app.fragmentTag().equals("call_out"), 5000));
    }

    @Test
    public void voiceNoteRecordedForTheOrderIsUploadedWithItsReport() throws Exception {
        App app = App.launch(3000);
        Outside.register("13800001281", "pw");
        OrderRoutes.Person me = OrderRoutes.hire("13800001281", "Kong Jie", "Sunshine Care");
        OrderRoutes.Order bath = OrderRoutes.dispatch(OrderRoutes.person(0, "Pan Yue", "13900001281"), me, "Bath help", 0);
        bath.orderDispatchAcceptEnableConfig = 2;
        bath.pay_status = 2;
        workOrders(app, "13800001281");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Bath help"), 3000));
        row(app, "Bath help");
        open(app, "btn_info_order_pay_1");
        app.type("et_input_word", "Bathed and dressed");
        open(app, "tv_voice");
        PhoneMessageTest.hold(app, "iv_sendvoice_record_btn", 2500);
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(ExecuteOrderFragment.class.getName()) && app.view("btn_play").isShown(), 3000));
        app.click("btn_pay").click("btn_right");
        assertTrue(app.texts(), app.until(() -> bath.order_status == 3, 5000));
        assertEquals("Bathed and dressed", bath.order_text);
        try (InputStream in = new URL("http://" + HostInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip() + bath.order_audio_file).openStream()) {
            assertArrayEquals(PhoneMessageTest.Microphone.VOICE, in.readAllBytes());
        }
    }
}
