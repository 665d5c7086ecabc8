package com.face2face;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.face2face.server.FriendRoutes;
import com.obtenix.qmsdk.mqtt.MqttUtil;
import com.renbenix.common.Notification;
import com.renbenix.common.c2c.BindQRInfo;
import com.renbenix.plugin.substitute.entity.NewBindReqNotification;
import com.renbenix.plugin.substitute.entity.NewPhoneNum;
import com.renbenix.util.JsonUtils;
import com.renbenix.common.bean.RelationInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugin.substitute.fragment.NewPhoneMain;
import com.renbenix.plugincommon.HostInterfaceManager;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.PHONE)
public class PhoneFriendTest {
    @Test
    public void addAFriendByIdWhoAcceptsThenTheyAreInTheList() throws Exception {
        App app = App.launch(3000);
        Outside.register("13810000001", "pw1");
        Outside.register("13810000002", "pw2");
        Outside.Peer bob = new Outside.Peer("13810000002", "pw2");
        bob.http.post("/app/user/update", "userinfo", named(bob.me, "Bob"));
        logIn(app, "13810000001", "pw1");
        pause();
        app.click("tv_master_itemadd_add");
        app.clickText("Enter " + app.app.getString(R.string.DEVICE_NAME) + " ID");
        app.type("et_master_bindbyid_id", String.valueOf(bob.me.getId()));
        app.click("tv_master_bindbyid_bind");
        app.run(500);
        assertNotNull(bob.await(4, 5000));
        // Bob's copy of the app accepts the request
        RelationInfo accept = new RelationInfo();
        accept.setFriend_id(HostInterfaceManager.getHostApplicationItf().get_me().getId());
        bob.http.post("/app/relation/addfriend", "relationinfo", accept);
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Bob"), 5000));
        bob.close();
    }

    @Test
    public void aRequestIsAcceptedThenTheFriendIsRenamedAndRemoved() throws Exception {
        App app = App.launch(3000);
        Outside.register("13810000003", "pw3");
        Outside.register("13810000004", "pw4");
        Outside.Peer carol = new Outside.Peer("13810000004", "pw4");
        carol.http.post("/app/user/update", "userinfo", named(carol.me, "Carol"));
        logIn(app, "13810000003", "pw3");
        RelationInfo ask = new RelationInfo();
        ask.setFriend_id(HostInterfaceManager.getHostApplicationItf().get_me().getId());
        carol.http.post("/app/relation/addfriend", "relationinfo", ask);
        // the request notification (4) brings the new-friend tip
        assertTrue(app.until(() -> app.view("iv_master_contact_message").isShown(), 5000));
        pause();
        app.click("iv_master_contact_message");
        assertTrue(app.texts(), app.texts().contains("Carol"));
        app.click("tv_newfriend_pass");
        assertNotNull(carol.await(5, 5000));
        pause();
        app.click("iv_back");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Carol"), 5000));

        // rename her from her page
        pause();
        app.click("civ_master_itemcontact_photo");
        pause();
        app.click("iv_history_more");
        pause();
        app.click("rl_master_history_more_name");
        app.type("et_modifyname_newname", "Aunt Carol");
        app.click("tv_modifyname_save");
        assertTrue(app.until(() -> !app.fragmentTag().contains("ModFriendName"), 5000));
        while (!app.fragmentTag().equals(NewPhoneMain.class.getName())) {
            pause();
            app.click("iv_back");
        }
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Aunt Carol"), 3000));

        // then remove her: she is told and her list no longer holds this account
        pause();
        app.click("pov_master_itemcontact_option");
        app.clickText("Remove");
        app.click("btn_ok");
        assertNotNull(carol.await(7, 5000));
        assertTrue(app.until(() -> !app.texts().contains("Carol"), 5000));
        carol.close();
    }

    @Test
    public void scanTheQrOfADeviceThatAcceptsTheBind() throws Exception {
        App app = App.launch(3000);
        Outside.register("13810000005", "pw5");
        Outside.register("13810000006", "pw6");
        Outside.Peer device = new Outside.Peer("13810000006", "pw6");
        device.http.post("/app/user/update", "userinfo", named(device.me, "Grandma's screen"));
        logIn(app, "13810000005", "pw5");
        app.click("tv_master_itemadd_add");
        app.clickText("Scan qr code");
        BindQRInfo qr = new BindQRInfo();
        qr.setTopic(device.me.getTopic_tome());
        app.cameraSees("preview_view", JsonUtils.objectToJson(qr), 1000);
        app.clickText("OK");
        // the device's copy of the app binds the phone that asked and answers it (1009)
        NewBindReqNotification req = (NewBindReqNotification) JsonUtils.jsonToBean(device.await(1007, 5000), NewBindReqNotification.class);
        NewPhoneNum bind = new NewPhoneNum();
        bind.setPhonenum(req.getPhoneNum());
        device.http.post("/app/user/bindphone", "bindinfo", bind);
        Notification ok = new Notification();
        ok.setNotify_type(1009);
        device.send(req.getTopic(), ok);
        // the message bar says the bind succeeded
        assertTrue(app.texts(), app.until(() -> app.texts().matches("(?s).*Bind for.*Success.*"), 5000));
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Grandma's screen"), 5000));
        device.close();
    }

    @Test
    public void aNewUserSeesTheDemoContactWhichRefusesMessages() throws Exception {
        App app = App.launch(3000);
        Outside.register("13810000007", "pw7");
        Outside.register("13810000008", "pw8");
        FriendRoutes.experience.add(Outside.login("13810000008", "pw8").getId());
        try {
            logIn(app, "13810000007", "pw7");
            assertTrue(app.texts(), app.until(() -> app.texts().contains("Demo"), 5000));
            app.click("civ_master_itemcontact_sendtxt");
            assertTrue(app.texts(), app.until(() -> app.texts().contains("A demo contact can't use this function"), 3000));
        } finally {
            FriendRoutes.experience.clear();
        }
    }

    private static UserInfo named(UserInfo u, String name) {
        u.setUser_name(name);
        return u;
    }

    private static void logIn(App app, String tel, String pwd) {
        app.click("tv_first_use_startnow");
        app.type("et_login_tel", tel);
        app.type("et_login_passwd", pwd);
        app.click("tv_login_confirm");
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(NewPhoneMain.class.getName()), 5000));
        assertTrue(app.until(() -> MqttUtil.getInst() != null && MqttUtil.getInst().isConnected(), 5000));
        // the list is loaded once the app is online; a person looks at it for a moment
        app.until(() -> false, 1500);
    }

    /** A person takes a moment before the next screen (the app drops a screen change within 500 ms of the last one). */
    private static void pause() {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
