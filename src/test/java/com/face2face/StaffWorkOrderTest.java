package com.face2face;

import static com.face2face.StaffHomeTest.open;
import static com.face2face.StaffHomeTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import com.face2face.server.OrderRoutes;
import com.renbenix.common.c2s.LoginInfo;
import com.renbenix.plugin.substitute.base.MasterNotifyFragment;
import com.renbenix.plugin.substitute.common.PeopleBase;
import com.renbenix.plugin.substitute.fragment.ExecuteOrderFragment;
import com.renbenix.plugin.substitute.fragment.MasterSettingFragment;
import com.renbenix.plugin.substitute.fragment.NfcStartFragment;
import com.renbenix.plugin.substitute.fragment.NewPhoneMain;
import com.renbenix.plugin.substitute.fragment.RechargeFragment;
import com.renbenix.plugin.substitute.fragment.ShowOldMenFragment;
import com.renbenix.plugin.substitute.fragment.WorkOrderFragment;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The care-service staff's work orders (the app's current pages): reassign, execute, take payment, look a person up. */
@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.PHONE, oem = ":serviceapp:recharge:")
public class StaffWorkOrderTest {
    static App logIn(App app, String tel) {
        StaffHomeTest.loginScreen(app);
        app.type("et_login_tel", tel).type("et_login_passwd", "pw").click("tv_login_confirm");
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(NewPhoneMain.class.getName()), 5000));
        return app;
    }

    static App workOrders(App app, String tel) {
        logIn(app, tel);
        open(app, "tv_more");
        row(app, "Work orders");
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(WorkOrderFragment.class.getName()), 3000));
        return app;
    }

    static LoginInfo login(String tel) {
        LoginInfo info = new LoginInfo("1.0", "1.0", "phone-" + tel);
        info.setUser_tel(tel);
        info.setUser_pwd("pw");
        info.setUser_type(7);
        return info;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void orderIsReassignedToAStaffMemberWhoIsNotBusy() throws Exception {
        App app = App.launch(3000);
        Outside.register("13800001201", "pw");
        Outside.register("13800001202", "pw");
        Outside.register("13800001203", "pw");
        OrderRoutes.Person me = OrderRoutes.hire("13800001201", "Sun Li", "Sunshine Care");
        OrderRoutes.Person other = OrderRoutes.hire("13800001202", "Zhou Min", "Sunshine Care");
        OrderRoutes.hire("13800001203", "Wu Gang", "Sunshine Care");
        OrderRoutes.Person zhang = OrderRoutes.person(0, "Zhang Wei", "13900001201");
        OrderRoutes.Order cleaning = OrderRoutes.dispatch(zhang, me, "House cleaning", 40);
        OrderRoutes.dispatch(zhang, me, "Meal delivery", 20);
        workOrders(app, "13800001201");
        // on a phone's screen the list has the room under the tabs: both orders show, and only as rows
        assertTrue(app.texts(), app.until(() -> app.texts().contains("House cleaning") && app.texts().contains("Meal delivery"), 3000));
        assertTrue(app.texts(), !app.texts().contains("Item order") && !app.texts().contains("Item service"));
        // the tabs name the states of the orders they list
        assertEquals("Dispatched", PhoneSettingsTest.text(app, "tv_had_send_order"));
        assertEquals("Complete", PhoneSettingsTest.text(app, "tv_had_complete"));
        assertEquals("Cancelled", PhoneSettingsTest.text(app, "tv_had_undo"));
        row(app, "House cleaning");
        // Wu Gang logged out of his phone: he is busy
        Outside.Copy wu = new Outside.Copy();
        wu.post("/app/login", "logininfo", login("13800001203"));
        PeopleBase busy = new PeopleBase();
        busy.setPpl_busy_status(1);
        wu.post("/app/user/updateStatus", "statusParam", busy);
        open(app, "btn_gp_order");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Zhou Min"), 3000));
        assertTrue(app.texts(), !app.texts().contains("Wu Gang") && !app.texts().contains("Sun Li"));
        row(app, "Zhou Min");
        app.type("ed_reason", "Sun Li is ill");
        app.click("btn_ok");
        assertTrue(app.until(() -> ((Long) other.id).equals(cleaning.service_personnel_id), 3000));
        assertEquals("Sun Li is ill", cleaning.order_note);
        assertTrue(app.until(() -> app.fragmentTag().equals(WorkOrderFragment.class.getName()), 3000));
    }

    @Test
    public void anOrderDispatchedToTheStaffMemberIsOnTheNoticesUntilTheWorkOrdersAreOpened() throws Exception {
        App app = App.launch(3000);
        Outside.register("13800001291", "pw");
        OrderRoutes.Person me = OrderRoutes.hire("13800001291", "Tang Li", "Sunshine Care");
        logIn(app, "13800001291");
        OrderRoutes.dispatch(OrderRoutes.person(0, "Gao Lan", "13900001291"), me, "Hair cut", 20);
        assertTrue(app.texts(), app.until(() -> app.view("iv_master_contact_message").isShown(), 5000));
        open(app, "iv_master_contact_message");
        assertTrue(app.texts(), app.texts().contains("A new order of Hair cut was assigned to you"));
        open(app, "tv_has_order");
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(WorkOrderFragment.class.getName()) && app.texts().contains("Hair cut"), 3000));
        open(app, "iv_back");
        assertEquals(MasterNotifyFragment.class.getName(), app.fragmentTag());
        assertFalse(app.texts(), app.view("tv_has_order").isShown());
    }

    @Test
    public void changedPriceIsPaidWithTheSmsCodeTheCustomerReadsOut() throws Exception {
        Outside.watchSms();
        App app = App.launch(3000);
        Outside.register("13800001211", "pw");
        OrderRoutes.Person me = OrderRoutes.hire("13800001211", "Qian Yu", "Sunshine Care");
        OrderRoutes.Person chen = OrderRoutes.person(0, "Chen Jie", "13900001211");
        chen.ppl_trans_summary.balance = 100;
        OrderRoutes.Order garden = OrderRoutes.dispatch(chen, me, "Garden work", 40);
        garden.orderDispatchAcceptEnableConfig = 2;
        workOrders(app, "13800001211");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Garden work"), 3000));
        row(app, "Garden work");
        open(app, "btn_info_order_pay_1");
        app.type("tv_account", "35.00").type("tv_notes", "Shorter visit");
        app.click("btn_pay").click("btn_right");
        open(app, "ll_fuwuma");
        app.click("tv_resetpwd_getverifycode");
        assertTrue(app.until(() -> Outside.smsCode("13900001211") != null, 3000));
        // a wrong code is refused
        app.type("et_resetpwd_verifycode", "000000").click("tv_resetpwd_finish");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Payment failed"), 3000));
        assertEquals(2, garden.order_status);
        app.type("et_resetpwd_verifycode", Outside.smsCode("13900001211")).click("tv_resetpwd_finish");
        assertTrue(app.texts(), app.until(() -> garden.order_status == 3, 3000));
        assertEquals(65, chen.ppl_trans_summary.balance, 0.001);
        assertEquals(35, garden.changed_amount, 0.001);
        assertEquals("Shorter visit", garden.change_amount_reason);
        assertTrue(app.until(() -> app.fragmentTag().equals(NewPhoneMain.class.getName()), 3000));
    }

    @Test
    public void personIsLookedUpByTheirQrCode() throws Exception {
        App app = App.launch(3000);
        Outside.register("13800001221", "pw");
        OrderRoutes.hire("13800001221", "Lin Tao", "Sunshine Care");
        OrderRoutes.Person huang = OrderRoutes.person(0, "Huang Lan", "13900001221");
        huang.qr = "PPL-1221";
        huang.ppl_IDnumber = "110101194001011234";
        logIn(app, "13800001221");
        open(app, "civ_master_contact_myphoto");
        open(app, "rl_mastersetting_saoma");
        app.cameraSees("preview_view", "NOT-A-PERSON", 100);
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Could not find the person"), 3000));
        assertEquals(MasterSettingFragment.class.getName(), app.fragmentTag());
        open(app, "rl_mastersetting_saoma");
        app.cameraSees("preview_view", "PPL-1221", 100);
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(ShowOldMenFragment.class.getName()), 3000));
        assertTrue(app.texts(), app.texts().contains("Huang Lan") && app.texts().contains("11010119400101****"));
    }

    @Test
    public void orderIsPaidByScanningTheCustomersCodeOnly() throws Exception {
        App app = App.launch(3000);
        Outside.register("13800001231", "pw");
        OrderRoutes.Person me = OrderRoutes.hire("13800001231", "He Ping", "Sunshine Care");
        OrderRoutes.Person gao = OrderRoutes.person(0, "Gao Yan", "13900001231");
        gao.qr = "PPL-1231";
        gao.ppl_trans_summary.balance = 50;
        OrderRoutes.person(0, "Ma Jun", "13900001232").qr = "PPL-1232";
        OrderRoutes.Order shopping = OrderRoutes.dispatch(gao, me, "Shopping", 20);
        shopping.orderDispatchAcceptEnableConfig = 2;
        workOrders(app, "13800001231");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Shopping"), 3000));
        row(app, "Shopping");
        open(app, "btn_info_order_pay_1");
        // the report's count comes back when its text is cleared
        app.type("et_input_word", "a").type("et_input_word", "");
        assertEquals("剩余100字", PhoneSettingsTest.text(app, "tv_word_number"));
        // a changed amount without a note is put back as it was shown; a note alone changes no amount
        app.type("tv_account", "25").click("btn_pay");
        assertEquals("20.00", PhoneSettingsTest.text(app, "tv_account"));
        app.type("tv_notes", "Paid at the door").click("btn_pay").click("btn_right");
        open(app, "ll_saoma");
        // someone else's code does not pay this order
        app.cameraSees("preview_view", "PPL-1232", 100);
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Payment failed"), 3000));
        assertEquals(2, shopping.order_status);
        app.click("btn_pay").click("btn_right");
        open(app, "ll_saoma");
        app.cameraSees("preview_view", "PPL-1231", 100);
        assertTrue(app.until(() -> shopping.order_status == 3, 3000));
        assertEquals(30, gao.ppl_trans_summary.balance, 0.001);
        assertNull(shopping.changed_amount);
    }

    @Test
    public void cardTopUpEndsUnpaidWithoutAPaymentService() throws Exception {
        App app = App.launch(3000);
        Outside.register("13800001241", "pw");
        OrderRoutes.Person me = OrderRoutes.hire("13800001241", "Tang Hui", "Sunshine Care");
        OrderRoutes.Person luo = OrderRoutes.person(0, "Luo Qing", "13900001241");
        luo.ppl_trans_summary.balance = 5;
        OrderRoutes.dispatch(luo, me, "Meal delivery", 10);
        logIn(app, "13800001241");
        open(app, "civ_master_contact_myphoto");
        open(app, "rl_mastersetting_cz");
        app.click("ll_name");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Luo Qing"), 3000));
        row(app, "Luo Qing");
        app.type("ed_money", "50").click("btn_next").click("btn_ok");
        // the payment is asked for, then the payment service (none here) answers that it was not paid
        assertTrue(app.texts(), app.until(() -> app.texts().contains("支付失败,请稍候重试~"), 3000));
        OrderRoutes.Payment asked = OrderRoutes.payments.stream().filter(p -> p.people_id == luo.id).findFirst().get();
        assertEquals(50, asked.trans_amount, 0.001);
        assertEquals(5, luo.ppl_trans_summary.balance, 0.001);
        assertEquals(RechargeFragment.class.getName(), app.fragmentTag());
    }
    @Test
    public void longCareOrderStartsOnThePersonsCardWithTheChosenPlanItems() throws Exception {
        App app = StaffHomeTest.started();
        Outside.register("13800001251", "pw");
        OrderRoutes.Person me = OrderRoutes.hire("13800001251", "Xu Lei", "Sunshine Care");
        OrderRoutes.Person yang = OrderRoutes.person(0, "Yang Fei", "13900001251").card("0A0B0C51", "NO.1251", "123456");
        for (String name : new String[] {"Bathing", "Feeding", "Massage"}) {
            OrderRoutes.Item item = new OrderRoutes.Item();
            item.id = 1251 + yang.plan.size();
            item.item_name = name;
            yang.plan.add(item);
        }
        OrderRoutes.Order care = OrderRoutes.dispatch(yang, me, "Long-term care", 0);
        care.order_type = 4;
        care.orderDispatchAcceptEnableConfig = 2;
        workOrders(app, "13800001251");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Long-term care"), 3000));
        row(app, "Long-term care");
        open(app, "btn_info_order_pay_1");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Feeding"), 3000));
        row(app, "Bathing");
        row(app, "Massage");
        open(app, "btn_ok");
        assertEquals(NfcStartFragment.class.getName(), app.fragmentTag());
        StaffHomeTest.tap(app, new byte[] {0x0a, 0x0b, 0x0c, 0x51});
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(ExecuteOrderFragment.class.getName()), 3000));
        assertTrue(care.service_start_time_str != null && app.texts().contains(care.service_start_time_str.substring(0, 16)));
        assertEquals(Set.of("Bathing", "Massage"), care.itemList.stream().map(i -> i.item_name).collect(Collectors.toSet()));
    }
    @Test
    public void specialOrderIsDoneWithTheChosenCareItemsAndCareWorker() throws Exception {
        App app = StaffHomeTest.started();
        Outside.register("13800001261", "pw");
        Outside.register("13800001262", "pw");
        OrderRoutes.Person me = OrderRoutes.hire("13800001261", "Deng Hao", "Sunshine Care");
        OrderRoutes.hire("13800001262", "Fang Yu", "Sunshine Care");
        OrderRoutes.Person cao = OrderRoutes.person(0, "Cao Min", "13900001261");
        OrderRoutes.Card card = new OrderRoutes.Card();
        card.nfc_internal_id = "0A0B0C61";
        card.nfc_card_number = "NO.1261";
        OrderRoutes.blankCards.put(card.nfc_internal_id, card);
        String[] tree = {"Daily care", "Hygiene", "Bathing", "Hair washing"};
        for (int i = 0; i < tree.length; i++) {
            OrderRoutes.Item item = new OrderRoutes.Item();
            item.id = 1261 + i;
            item.pid = i == 0 ? 0 : 1261 + Math.min(i - 1, 1);
            item.item_name = tree[i];
            OrderRoutes.careItems.put(item.id, item);
        }
        OrderRoutes.Order plan = OrderRoutes.dispatch(cao, me, "Care plan", 0);
        plan.order_type = 3;
        plan.orderDispatchAcceptEnableConfig = 2;
        workOrders(app, "13800001261");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Care plan"), 3000));
        row(app, "Care plan");
        open(app, "btn_info_order_pay_1");
        // the person has no service card yet: one is issued, with a password of theirs
        assertTrue(app.texts(), app.until(() -> app.texts().contains("No service card yet"), 3000));
        open(app, "tv_no_card");
        StaffHomeTest.tap(app, new byte[] {0x0a, 0x0b, 0x0c, 0x61});
        assertTrue(app.texts(), app.until(() -> app.texts().contains("NO.1261"), 3000));
        app.click("btn_set_pwd").type("ed_pwd", "246810").type("ed_pwd_2", "246810").click("btn_ok_2");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("已开卡,卡号:NO.1261"), 3000));
        assertEquals("246810", cao.ppl_nfccard.nfc_pass_word);
        open(app, "ll_fwxm");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Hair washing"), 3000));
        row(app, "Bathing");
        open(app, "btn_ok");
        open(app, "ll_fwry");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Fang Yu"), 3000));
        row(app, "Fang Yu");
        app.click("btn_ok");
        assertTrue(app.texts(), app.texts().contains("Bathing") && app.texts().contains("Fang Yu"));
        // the care times: Mondays (the first row) from 08:30 to 10:00
        open(app, "ll_fwtime");
        app.view("ck_time").performClick();
        // a day ticked without its times is not taken
        app.click("btn_ok");
        assertTrue(app.texts(), app.texts().contains("您的开始时间或结束时间没有选择完整~") && app.view("ll_startTime").isShown());
        app.click("ll_startTime");
        pick(app, 8, 30);
        app.click("ll_endTime");
        pick(app, 10, 0);
        assertTrue(app.texts(), app.texts().contains("08:30") && app.texts().contains("10:00"));
        open(app, "btn_ok");
        open(app, "btn_pay");
        assertTrue(app.texts(), app.until(() -> plan.order_status == 3, 3000));
        assertEquals("Fang Yu", plan.service_personnel_name);
        assertEquals(Set.of("Bathing"), cao.plan.stream().map(i -> i.item_name).collect(Collectors.toSet()));
        assertEquals(Map.of("lcp_time_1", "08:30-10:00"), cao.planTimes);
    }

    /** Turns the time wheels of the picker dialog on top to the time and confirms it. */
    static void pick(App app, int hour, int minute) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.top().getWindowManager())).getViews();
        List<NumberPicker> wheels = new ArrayList<>();
        wheels(windows.get(windows.size() - 1), wheels);
        wheels.get(3).setValue(hour);
        wheels.get(4).setValue(minute);
        app.clickText("OK");
    }

    private static void wheels(View v, List<NumberPicker> found) {
        if (v instanceof NumberPicker) found.add((NumberPicker) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) wheels(((ViewGroup) v).getChildAt(i), found);
    }
}
