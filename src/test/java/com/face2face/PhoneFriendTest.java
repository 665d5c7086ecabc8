package com.face2face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import com.face2face.server.FriendRoutes;
import com.obtenix.qmsdk.mqtt.MqttUtil;
import com.renbenix.common.Notification;
import com.renbenix.common.c2c.BindQRInfo;
import com.renbenix.plugin.substitute.entity.NewBindReqNotification;
import com.renbenix.plugin.substitute.entity.NewPhoneNum;
import com.renbenix.util.JsonUtils;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.RelationInfo;
import com.renbenix.common.c2c.GetFriendNotification;
import com.renbenix.common.c2c.MngFriendNotification;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugin.substitute.fragment.InviteFriendFragment;
import com.renbenix.plugin.substitute.fragment.MasterInviteFragment;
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
        // the scanner's thread decodes the frame, then the result is asked to be confirmed
        assertTrue(app.texts(), app.until(() -> app.texts().contains("OK"), 5000));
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

    @Test
    public void theOwnerRenamesAndStopsAutoAnswerAndSharingForHisDevicesFamily() throws Exception {
        App app = App.launch(3000);
        Outside.Peer device = PhoneRemoteTest.loggedInWithDevice(app);
        app.click("pov_master_itemcontact_option");
        app.clickText(app.app.getString(R.string.share_to_family_friends));
        // the phone asks the device for its family (1030); the device answers with its owner and the son it is shared with
        assertNotNull(device.await(app, 1030, 5000));
        FriendInfo owner = relative(PhoneRemoteTest.me().getId(), PhoneRemoteTest.me().getUser_tel()), son = relative(4242, "13810000020");
        family(device, 1031, owner, son);
        assertTrue(app.texts(), app.until(() -> app.texts().contains("13810000020"), 3000));
        // rename him: the device gets the new name (1027) and answers with its list (1028)
        sonSheet(app, R.string.update_remark);
        app.type("et_modifyname_newname", "Little Li");
        app.click("tv_modifyname_save");
        FriendInfo renamed = ((MngFriendNotification) JsonUtils.jsonToBean(device.await(app, 1027, 5000), MngFriendNotification.class)).getFriendInfo();
        assertEquals("Little Li", renamed.getFriend_alias_name());
        son.setFriend_alias_name("Little Li");
        family(device, 1028, owner, son);
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Little Li"), 3000));
        // auto-answer off for him (flag 11)
        sonSheet(app, R.string.cancel_automatically_switched_on);
        assertEquals(11, ((MngFriendNotification) JsonUtils.jsonToBean(device.await(app, 1027, 5000), MngFriendNotification.class)).getFriendInfo().getFriend_flag() & 0x3F);
        son.setFriend_flag(11);
        family(device, 1028, owner, son);
        // stop sharing with him (1026): he leaves the list
        sonSheet(app, R.string.stop_sharing);
        assertEquals(4242, ((MngFriendNotification) JsonUtils.jsonToBean(device.await(app, 1026, 5000), MngFriendNotification.class)).getFriendInfo().getFriend_id());
        family(device, 1028, owner);
        assertTrue(app.texts(), app.until(() -> !app.texts().contains("Little Li"), 3000));
        device.close();
    }

    @Test
    public void theOwnerInvitesSomeoneFromHisPhonesContactsToHisDevicesFamily() throws Exception {
        App app = App.launch(3000);
        Outside.register("13810000021", "pw21");
        Outside.Peer device = PhoneRemoteTest.loggedInWithDevice(app);
        app.click("pov_master_itemcontact_option");
        app.clickText(app.app.getString(R.string.share_to_family_friends));
        assertNotNull(device.await(app, 1030, 5000));
        family(device, 1031, relative(PhoneRemoteTest.me().getId(), PhoneRemoteTest.me().getUser_tel()));
        assertTrue(app.until(() -> app.fragmentTag().equals(MasterInviteFragment.class.getName()), 3000));
        pause();
        app.click("tv_master_invite_invite");
        // with no WeChat on the phone, sharing there is refused
        app.click("iv_master_inv1_bywx");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("WeChat is not installed"), 2000));
        pause();
        app.click("iv_master_inv1_byphone");
        AddressBook.add("Daughter", "138 1000 0021");
        app.click("tv_mater_cellphone_contact");
        assertTrue(app.texts(), app.texts().contains("13810000021"));
        app.click("tv_master_inv2_ok");
        // the server finds the account with that number
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(InviteFriendFragment.class.getName()) && app.texts().contains("13810000021"), 3000));
        app.clickText("Invite");
        FriendInfo invited = ((MngFriendNotification) JsonUtils.jsonToBean(device.await(app, 1025, 5000), MngFriendNotification.class)).getFriendInfo();
        assertEquals("13810000021", invited.getUser_tel());
        device.close();
    }

    @Test
    public void aFriendWhoLogsOutShowsOffline() throws Exception {
        App app = App.launch(3000);
        Outside.Peer device = PhoneRemoteTest.loggedInWithDevice(app);
        assertTrue(app.view("iv_master_contact_online").isShown());
        // the device's app logs out: the server tells its friends (3)
        device.http.post("/app/logout", "userinfo", device.me);
        assertTrue(app.until(() -> !app.view("iv_master_contact_online").isShown(), 3000));
        device.close();
    }

    private static FriendInfo relative(long id, String tel) {
        FriendInfo f = new FriendInfo();
        f.setFriend_id(id);
        f.setUser_tel(tel);
        f.setFriend_flag(10);
        return f;
    }

    /** The device's app sends its family list to the phone. */
    private static void family(Outside.Peer device, int type, FriendInfo... list) throws Exception {
        GetFriendNotification n = new GetFriendNotification();
        n.setNotify_type(type);
        n.setFriendInfoList(java.util.Arrays.asList(list));
        device.send(PhoneRemoteTest.me().getTopic_tome(), n);
    }

    /** Opens the son's sheet on the family screen (once the waiting screen has gone) and picks the entry. */
    private static void sonSheet(App app, int entry) {
        assertTrue(app.until(() -> app.fragmentTag().equals(MasterInviteFragment.class.getName()), 3000));
        pause();
        app.run(100);
        ((ListView) app.view("lv_master_invite_list")).getChildAt(0).findViewById(R.id.iv_newfriend_opt).performClick();
        app.run(100);
        app.clickText(app.app.getString(entry));
    }

    private static UserInfo named(UserInfo u, String name) {
        u.setUser_name(name);
        return u;
    }

    private static void logIn(App app, String tel, String pwd) {
        // a cold start takes a while to bring up the first screen
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(com.renbenix.plugin.substitute.base.FirstUseFragment.class.getName()), 5000));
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
