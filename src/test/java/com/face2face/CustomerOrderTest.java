package com.face2face;

import static com.face2face.StaffHomeTest.open;
import static com.face2face.StaffHomeTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.face2face.server.OrderRoutes;
import com.renbenix.plugin.substitute.base.MyOrderFragment;
import com.renbenix.plugin.substitute.base.OrderDetailFragment;
import com.renbenix.plugin.substitute.fragment.DonationFragment;
import com.renbenix.plugin.substitute.fragment.NewPhoneMain;
import com.renbenix.plugin.substitute.fragment.ShopWebFragment;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The customer's side of the care service: their orders, rating one, the refund and complaint pages, a donation. */
@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.PHONE, oem = ":donation:")
public class CustomerOrderTest {
    /** A customer of the service (their person record is their account's), logged in and on their settings menu. */
    static App customer(App app, String tel, String name) throws Exception {
        Outside.register(tel, "pw");
        OrderRoutes.person(Outside.login(tel, "pw").getPeople_id(), name, tel);
        app.click("tv_first_use_startnow");
        app.type("et_login_tel", tel).type("et_login_passwd", "pw").click("tv_login_confirm");
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(NewPhoneMain.class.getName()), 5000));
        return open(app, "civ_master_contact_myphoto");
    }

    static OrderRoutes.Person staff(String tel) throws Exception {
        Outside.register(tel, "pw");
        return OrderRoutes.hire(tel, "Xu Jing", "Sunshine Care");
    }

    @Test
    public void completedOrderIsShownAndRated() throws Exception {
        App app = App.launch(3000);
        OrderRoutes.Person xu = staff("13800001301");
        customer(app, "13800001302", "Ye Fang");
        OrderRoutes.Person ye = OrderRoutes.people.values().stream().filter(p -> "Ye Fang".equals(p.ppl_name)).findFirst().get();
        OrderRoutes.Order bath = OrderRoutes.dispatch(ye, xu, "Bath help", 30);
        bath.order_status = 3;
        OrderRoutes.dispatch(ye, xu, "Meal delivery", 12);
        open(app, "rl_mastersetting_order");
        assertTrue(app.texts(), app.until(() -> app.texts().contains(bath.order_no), 3000));
        assertTrue(app.texts(), app.texts().contains("Taken") && app.texts().contains("Complete"));
        row(app, bath.order_no);
        assertEquals(OrderDetailFragment.class.getName(), app.fragmentTag());
        assertTrue(app.texts(), app.texts().contains("Bath help"));
        // no completion time on record: its row is hidden, label and all
        assertFalse(app.texts(), app.texts().contains("Completed:"));
        open(app, "iv_back");
        app.clickText("Rate").click("iv_good").click("btn_send_evaluate");
        assertTrue(app.until(() -> Integer.valueOf(1).equals(bath.service_evaluation), 3000));
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Sent"), 3000));
    }

    @Test
    public void refundAndComplaintPagesAreTheServersForTheOrder() throws Exception {
        App app = App.launch(3000);
        OrderRoutes.Person xu = staff("13800001311");
        customer(app, "13800001312", "Cao Min");
        OrderRoutes.Person cao = OrderRoutes.people.values().stream().filter(p -> "Cao Min".equals(p.ppl_name)).findFirst().get();
        OrderRoutes.Order rice = OrderRoutes.dispatch(cao, xu, "Rice 5kg", 25);
        rice.order_status = 3;
        open(app, "rl_mastersetting_order");
        assertTrue(app.texts(), app.until(() -> app.texts().contains(rice.order_no), 3000));
        open(app, "tv_tk");
        assertEquals(ShopWebFragment.class.getName(), app.fragmentTag());
        String refund = WebEngine.PAGES.keySet().stream().filter(u -> u.endsWith("/entry/orderrefund/refundadd?order_id=" + rice.id)).findFirst().orElseThrow(AssertionError::new);
        assertTrue(WebEngine.PAGES.get(refund), WebEngine.PAGES.get(refund).contains("13800001312"));
        open(app, "iv_back");
        assertEquals(MyOrderFragment.class.getName(), app.fragmentTag());
        open(app, "tv_ts");
        assertTrue(WebEngine.PAGES.keySet().stream().anyMatch(u -> u.endsWith("/entry/ordercomplaint/complaintadd?order_id=" + rice.id)));
    }

    @Test
    public void donationEndsUnpaidWithoutAPaymentService() throws Exception {
        App app = App.launch(3000);
        customer(app, "13800001321", "Du Wen");
        open(app, "rl_mastersetting_donation");
        app.type("et_money", "20").click("btn_ok");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Failed"), 3000));
        assertTrue(OrderRoutes.payments.stream().anyMatch(p -> p.people_id == 111 && p.trans_amount == 20));
        assertEquals(DonationFragment.class.getName(), app.fragmentTag());
    }
}
