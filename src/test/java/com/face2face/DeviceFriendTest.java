package com.face2face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.face2face.server.FriendRoutes;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obtenix.qmsdk.mqtt.MqttUtil;
import com.renbenix.common.Notification;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.RelationInfo;
import com.renbenix.common.c2c.MngFriendNotification;
import com.renbenix.common.c2c.BindQRInfo;
import com.renbenix.plugin.substitute.entity.NewBindReqNotification;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.DEVICE)
public class DeviceFriendTest {
    @Test
    public void thePhoneThatScansTheDevicesQrBecomesItsOwner() throws Exception {
        App app = start("B1B2C3D4E5F6");
        Outside.register("13820000001", "pw1");
        Outside.Peer owner = bind(app, "13820000001", "pw1");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("13820000001"), 5000));
        owner.close();
    }

    @Test
    public void requestsAreAcceptedOrRefusedOnTheDeviceThenItIsUnboundBackToItsQr() throws Exception {
        App app = start("C1B2C3D4E5F6");
        Outside.register("13820000002", "pw2");
        Outside.register("13820000003", "pw3");
        Outside.register("13820000004", "pw4");
        Outside.Peer owner = bind(app, "13820000002", "pw2");
        Outside.Peer son = new Outside.Peer("13820000003", "pw3"), stranger = new Outside.Peer("13820000004", "pw4");
        RelationInfo ask = new RelationInfo();
        ask.setFriend_id(HostInterfaceManager.getHostApplicationItf().get_me().getId());
        son.http.post("/app/relation/addfriend", "relationinfo", ask);
        stranger.http.post("/app/relation/addfriend", "relationinfo", ask);
        // the new-friends badge counts both requests
        assertTrue(app.texts(), app.until(() -> app.view("tv_sub_add_friend").isShown() && "2".equals(PhoneSettingsTest.text(app, "tv_sub_add_friend")), 8000));
        app.click("rl_sub_add_friend");
        ListView requests = (ListView) app.view("lv_new_friend");
        assertEquals(2, requests.getAdapter().getCount());
        for (int left = 1; left >= 0; left--) {
            View row = requests.getAdapter().getView(0, null, requests);
            boolean isSon = "13820000003".contentEquals(((TextView) row.findViewById(R.id.tv_sub_friend_linkman)).getText());
            row.findViewById(isSon ? R.id.tv_sub_newfriend_pass : R.id.tv_sub_newfriend_nopass).performClick();
            // the request leaves the list once the server took the answer
            int n = left;
            assertTrue(app.until(() -> requests.getAdapter().getCount() == n, 5000));
        }
        assertNotNull(son.await(app, 5, 5000));
        assertNotNull(stranger.await(app, 7, 5000));

        // unbinding with the owner's number leaves the device unbound, showing its QR again; the owner is told
        pause();
        app.click("iv_back");
        pause();
        app.click("iv_subcontact_set");
        pause();
        app.click("tv_subsetting_unbind");
        app.type("et_subunbind_phonenum", "13820000002");
        app.click("tv_subunbind_ok");
        assertNotNull(owner.await(app, 7, 5000));
        assertTrue(app.texts(), app.until(() -> app.view("im_sub_firstuse_qr").isShown(), 8000));
        owner.close();
        son.close();
        stranger.close();
    }

    @Test
    public void addAFriendByPhoneNumberFromTheDevice() throws Exception {
        App app = start("D1B2C3D4E5F6");
        Outside.register("13820000005", "pw5");
        Outside.register("13820000006", "pw6");
        Outside.Peer owner = bind(app, "13820000005", "pw5");
        Outside.Peer daughter = new Outside.Peer("13820000006", "pw6");
        pause();
        app.click("rl_sub_add_friend");
        app.type("et_mater_inv2_phonenum", "13820000006");
        app.click("tv_master_inv2_ok");
        // the server finds the account with that number
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(com.renbenix.plugin.substitute.fragment.InviteFriendFragment.class.getName()) && app.texts().contains("13820000006"), 5000));
        app.clickText("Invite");
        assertNotNull(daughter.await(app, 4, 5000));
        owner.close();
        daughter.close();
    }

    @Test
    public void theUnboundDeviceScansItsServiceProvidersCode() throws Exception {
        FriendRoutes.providerCodes.put("SP-7001-ELDERCARE", 7001);
        App app = start("E1B2C3D4E5F6");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertTrue(app.until(() -> app.view("im_sub_firstuse_qr").isShown(), 5000));
        app.click("btn_bind_yl");
        app.cameraSees("preview_view", "SP-7001-ELDERCARE", 1000);
        // the scanner's thread decodes the frame, then the result is asked to be confirmed
        assertTrue(app.texts(), app.until(() -> app.texts().contains("OK"), 5000));
        app.clickText("OK");
        assertTrue(app.until(() -> HostInterfaceManager.getHostApplicationItf().get_me() != null && HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag() == 7001, 5000));
        assertTrue(app.texts(), app.until(() -> !app.view("im_sub_firstuse_qr").isShown(), 5000));
        app.until(() -> false, 1000);
    }

    @Test
    public void aWrongTypedProviderCodeLeavesTheDeviceUnbound() {
        App app = start("F1B2C3D4E5F6");
        assertTrue(app.until(() -> app.view("im_sub_firstuse_qr").isShown(), 5000));
        app.click("btn_bind_yl");
        app.type("old_man_id", "NO-SUCH-CODE");
        app.click("btn_confrim");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Bind fail"), 5000));
        assertEquals(0, HostInterfaceManager.getHostApplicationItf().get_me().getBind_type());
        app.until(() -> false, 1000);
    }

    @Test
    public void theOwnerSharesTheDeviceThenRenamesSetsAutoAnswerAndStopsSharing() throws Exception {
        App app = start("A2B2C3D4E5F6");
        Outside.register("13820000007", "pw7");
        Outside.register("13820000008", "pw8");
        Outside.Peer owner = bind(app, "13820000007", "pw7");
        Outside.Peer son = new Outside.Peer("13820000008", "pw8");
        String device = HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome();
        long deviceId = HostInterfaceManager.getHostApplicationItf().get_me().getId();
        // the owner shares the device with his son (1025), who accepts the request the device sent
        FriendInfo sonInfo = new FriendInfo();
        sonInfo.setFriend_id(son.me.getId());
        sonInfo.setUser_tel(son.me.getUser_tel());
        owner.send(device, manage(1025, sonInfo));
        assertNotNull(owner.await(app, 1028, 5000));
        assertNotNull(son.await(app, 4, 5000));
        RelationInfo accept = new RelationInfo();
        accept.setFriend_id(deviceId);
        son.http.post("/app/relation/addfriend", "relationinfo", accept);
        assertTrue(app.texts(), app.until(() -> app.texts().contains("13820000008"), 5000));

        // the owner renames him and turns auto-answer on: the device stores both and answers with its list
        sonInfo.setFriend_alias_name("Little Li");
        sonInfo.setFriend_flag(10);
        owner.send(device, manage(0x0403, sonInfo));
        assertTrue(owner.await(app, 1028, 5000).contains("Little Li"));
        sonInfo.setFriend_flag(11);
        owner.send(device, manage(0x0403, sonInfo));
        assertTrue(owner.await(app, 1028, 5000).contains("\"friend_flag\":11"));
        Notification ask = new Notification();
        ask.setNotify_type(1030);
        owner.send(device, ask);
        String family = owner.await(app, 1031, 5000);
        assertTrue(family, family.contains("Little Li"));
        // as a person would, the owner waits until the device has its list back after the renames (each answer makes
        // it check on the son, 1012), and a moment more
        while (son.await(app, 1012, 1500) != null) {
        }
        pause();

        // then stops sharing: the son is told and leaves the device's list
        owner.send(device, manage(0x0402, sonInfo));
        assertNotNull(son.await(app, 7, 5000));
        assertTrue(app.texts(), app.until(() -> !app.texts().contains("Little Li"), 5000));
        owner.close();
        son.close();
    }

    private static MngFriendNotification manage(int type, FriendInfo friend) {
        MngFriendNotification n = new MngFriendNotification();
        n.setNotify_type(type);
        n.setFriendInfo(friend);
        return n;
    }

    /** The unbound device shows its QR; the owner's phone reads it and sends its bind request there; the device binds it. */
    private static Outside.Peer bind(App app, String tel, String pwd) throws Exception {
        Outside.Peer owner = new Outside.Peer(tel, pwd);
        assertTrue(app.until(() -> app.view("im_sub_firstuse_qr").isShown(), 5000));
        BindQRInfo qr = (BindQRInfo) JsonUtils.jsonToBean(readQr((ImageView) app.view("im_sub_firstuse_qr")), BindQRInfo.class);
        NewBindReqNotification req = new NewBindReqNotification();
        req.setNotify_type(1007);
        req.setPhoneNum(tel);
        req.setTopic(owner.me.getTopic_tome());
        owner.send(qr.getTopic(), req);
        assertNotNull(owner.await(app, 1009, 5000));
        assertTrue(app.until(() -> tel.equals(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel()), 8000));
        app.until(() -> false, 1500);
        return owner;
    }

    /** A person takes a moment before the next screen (the app drops a screen change within 500 ms of the last one). */
    private static void pause() {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The device starts for the first time: the person types its serial number, it registers and comes online. */
    private static App start(String serial) {
        App app = App.launch(3000);
        app.type("xjb_s_n", serial);
        app.click("btn_confrim");
        assertTrue(app.texts(), app.until(() -> MqttUtil.getInst() != null && MqttUtil.getInst().isConnected(), 8000));
        app.until(() -> false, 1500);
        return app;
    }

    /** What a phone's camera reads from the QR code on the screen. */
    private static String readQr(ImageView v) throws Exception {
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }
}
