package com.face2face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;
import com.face2face.server.AppServer;
import com.face2face.server.OrderRoutes;
import com.renbenix.plugin.substitute.fragment.PayForFragment;
import com.renbenix.plugin.substitute.fragment.ServiceStaffFragment;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The care-service staff's home (the old app's order pages): orders by state, accept, the new-order form. */
@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.PHONE, oem = ":serviceapp:oldapp:")
public class StaffHomeTest {
    static App started() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        return App.launch(3000);
    }

    /** Waits for the login screen: the app starts on threads of its own, in real time. */
    static void loginScreen(App app) {
        // waits first: while the start screens hand over, no activity may be on top yet
        boolean shown = app.until(() -> {
            try {
                return app.view("et_login_tel").isShown();
            } catch (AssertionError | NullPointerException none) {
                return false;
            }
        }, 5000);
        assertTrue(app.texts(), shown);
    }

    static App logIn(App app, String tel) {
        loginScreen(app);
        app.type("et_login_tel", tel).type("et_login_passwd", "pw").click("tv_login_confirm");
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(ServiceStaffFragment.class.getName()), 5000));
        return app;
    }

    /** The person's card is held to the phone: Android hands the tag to the activity through its foreground dispatch. */
    static void tap(App app, byte[] id) throws Exception {
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(app.app);
        shadowOf(nfc).getIntent().send(app.app, 0, new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, id));
        app.run(300);
    }

    /** Taps the list row (or grid cell, menu entry, tick box) showing this text, topmost window first. */
    static App row(App app, String text) {
        pause();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.top().getWindowManager())).getViews();
        View v = null;
        for (int i = windows.size() - 1; i >= 0 && v == null; i--) if (windows.get(i).isShown()) v = find(windows.get(i), text);
        for (; v != null; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView && !v.hasOnClickListeners() && !(v instanceof CompoundButton)) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int at = list.getPositionForView(v);
                list.performItemClick(v, at, list.getItemIdAtPosition(at));
                return app.run(200);
            }
            if (v.hasOnClickListeners() || v instanceof CompoundButton) {
                v.performClick();
                return app.run(200);
            }
        }
        throw new AssertionError("no row \"" + text + "\":\n" + app.texts());
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Screens switch at most every 500 ms (of real time): a person takes that long between taps anyway. */
    static void pause() {
        try {
            Thread.sleep(520);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static App open(App app, String id) {
        pause();
        return app.click(id).run(300);
    }

    @Test
    public void dispatchedOrderIsAcceptedAndANewOrderIsPlacedForTheCardHolder() throws Exception {
        App app = started();
        Outside.register("13800001101", "pw");
        OrderRoutes.Person staff = OrderRoutes.hire("13800001101", "Wang Fang", "Sunshine Care");
        OrderRoutes.Person li = OrderRoutes.person(0, "Li Hua", "13900001101").card("0A0B0C01", "NO.1101", "123456");
        li.ppl_trans_summary.balance = 80;
        OrderRoutes.Order bath = OrderRoutes.dispatch(li, staff, "Bath help", 30);
        logIn(app, "13800001101");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Bath help"), 3000));
        assertTrue(app.texts(), app.texts().contains("Li Hua"));
        app.click("iv_qr");
        assertTrue(app.until(() -> bath.dispatch_accept_status == 1 && app.view("iv_yqr").isShown(), 5000));

        OrderRoutes.product("Rice 5kg", "25.00", "Food");
        OrderRoutes.ServicePackage massage = OrderRoutes.servicePackage(li, "Foot massage", "Care package A");
        app.click("tv_addOrder").run(300);
        tap(app, new byte[] {0x0a, 0x0b, 0x0c, 0x01});
        assertTrue(app.texts(), app.until(() -> app.texts().contains("NO.1101"), 3000));
        open(app, "add_goods");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Rice 5kg"), 3000));
        row(app, "Rice 5kg").click("btn_ok");
        open(app, "add_service");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Foot massage"), 3000));
        row(app, "Foot massage").click("btn_ok");
        assertTrue(app.texts(), app.texts().contains("Rice 5kg") && app.texts().contains("Foot massage"));
        app.click("btn_addOrder");
        assertTrue(app.until(() -> OrderRoutes.orders.values().stream().filter(o -> o.ppl_id == li.id).count() == 3, 5000));
        OrderRoutes.Order goods = OrderRoutes.orders.values().stream().filter(o -> "Rice 5kg".equals(o.product_name)).findFirst().get();
        assertEquals(25.0, goods.amount, 0.001);
        assertEquals((Long) staff.id, goods.service_personnel_id);
        // the package's service is now an order, paid with the package
        assertTrue(!OrderRoutes.packages.containsKey(massage.id));
        // back on the dispatched list, with the new orders
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Rice 5kg") && app.texts().contains("Foot massage"), 3000));
    }

    @Test
    public void orderIsPaidByCardAfterTheRightPassword() throws Exception {
        App app = started();
        Outside.register("13800001102", "pw");
        OrderRoutes.Person staff = OrderRoutes.hire("13800001102", "Zhao Lei", "Sunshine Care");
        OrderRoutes.Person li = OrderRoutes.person(0, "Li Ming", "13900001102").card("0A0B0C02", "NO.1102", "654321");
        li.ppl_trans_summary.balance = 100;
        OrderRoutes.Order meal = OrderRoutes.dispatch(li, staff, "Meal delivery", 30);
        meal.orderDispatchAcceptEnableConfig = 2;
        logIn(app, "13800001102");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Meal delivery"), 3000));
        row(app, "Meal delivery");
        open(app, "btn_info_order_pay_1");
        app.type("et_input_word", "Lunch delivered");
        // a photo of the delivered lunch goes with the order
        app.click("rl_picture");
        app.click("btn_pay").click("btn_right");
        // the photo is uploaded before the payment is asked for
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Service card"), 3000));
        open(app, "ll_nfcpay");
        tap(app, new byte[] {0x0a, 0x0b, 0x0c, 0x02});
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Li Ming"), 3000));
        pause();
        app.click("btn_confrim");
        // the card has a password of its own: the person types it
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(PayForFragment.class.getName()), 3000));
        // a wrong one is refused: the field is emptied for another try, on the same screen
        app.type("ppe_pwd", "111111");
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(PayForFragment.class.getName())
                && ((TextView) app.view("ppe_pwd")).length() == 0, 3000));
        assertEquals(2, meal.order_status);
        app.type("ppe_pwd", "654321");
        assertTrue(app.texts(), app.until(() -> meal.order_status == 3, 3000));
        assertEquals(70, li.ppl_trans_summary.balance, 0.001);
        assertEquals("Lunch delivered", meal.order_text);
        // the photo went to the image server with the order
        assertTrue(meal.order_images_file != null);
        java.net.HttpURLConnection photo = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + AppServer.PORT + meal.order_images_file).openConnection();
        assertEquals(200, photo.getResponseCode());
        assertTrue(app.until(() -> app.fragmentTag().equals(ServiceStaffFragment.class.getName()) && app.texts().contains("Meal delivery"), 3000));
    }

    @Test
    public void aGoodLeftAfterAnotherIsDeletedStaysOnTheFormWhenAServiceIsAdded() throws Exception {
        App app = started();
        Outside.register("13800001103", "pw");
        OrderRoutes.Person staff = OrderRoutes.hire("13800001103", "Sun Yue", "Sunshine Care");
        OrderRoutes.Person li = OrderRoutes.person(0, "Li Na", "13900001103").card("0A0B0C03", "NO.1103", "112233");
        OrderRoutes.product("Milk 1L", "8.00", "Food");
        OrderRoutes.product("Eggs 12", "12.00", "Food");
        OrderRoutes.servicePackage(li, "Hair cut", "Care package B");
        logIn(app, "13800001103");
        app.click("tv_addOrder").run(300);
        tap(app, new byte[] {0x0a, 0x0b, 0x0c, 0x03});
        assertTrue(app.texts(), app.until(() -> app.texts().contains("NO.1103"), 3000));
        for (String good : new String[] {"Milk 1L", "Eggs 12"}) {
            open(app, "add_goods");
            assertTrue(app.texts(), app.until(() -> app.texts().contains(good), 3000));
            row(app, good).click("btn_ok");
        }
        // the first good is taken off the form again
        app.click("iv_del").run(300);
        assertTrue(app.texts(), !app.texts().contains("Milk 1L") && app.texts().contains("Eggs 12"));
        open(app, "add_service");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Hair cut"), 3000));
        row(app, "Hair cut").click("btn_ok");
        assertTrue(app.texts(), app.texts().contains("Eggs 12") && app.texts().contains("Hair cut"));
        app.click("btn_addOrder");
        assertTrue(app.until(() -> OrderRoutes.orders.values().stream().filter(o -> o.ppl_id == li.id).count() == 2, 5000));
        assertTrue(OrderRoutes.orders.values().stream().anyMatch(o -> "Eggs 12".equals(o.product_name) && o.ppl_id == li.id));
    }
}
