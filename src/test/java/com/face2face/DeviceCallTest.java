package com.face2face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obtenix.qmsdk.apprtc.CallUtils;
import com.obtenix.qmsdk.mqtt.MqttUtil;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.common.c2c.BindQRInfo;
import com.renbenix.common.c2c.VideoCtrl;
import com.renbenix.plugin.substitute.entity.NewBindReqNotification;
import com.renbenix.plugin.substitute.entity.TianMaoNotification;
import com.renbenix.plugin.substitute.fragment.sub.SubContactFragment;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.DEVICE, oem = ":screenrecording:")
public class DeviceCallTest {
    @Test
    public void theDeviceAnswersItsOwnerByItselfAndCallsWhenTheAssistantAsks() throws Exception {
        App app = App.launch(3000);
        Outside.Peer owner = owned(app, "C1B2C3D4E5F6", "13830000001");
        Calls.call(owner, me());
        assertTrue(app.until(() -> app.fragmentTag().equals("call_in"), 5000));
        String answer = Calls.await(app, owner, "answer", 5000);
        assertNotNull(app.texts(), answer);
        assertTrue(app.until(() -> CallUtils.getInst().isInVideoCall(), 3000));
        // the owner turns on the device's torch from the call
        Camera camera = (Camera) HostInterfaceManager.getHostApplicationItf().hostMethod("get_camera", null, null);
        assertNotEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        VideoCtrl torch = new VideoCtrl();
        torch.setNotify_type(2002);
        torch.setCmd(2);
        owner.send(me().getTopic_tome(), torch);
        assertTrue(app.until(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode()), 3000));
        Calls.bye(owner, me().getTopic_tome());
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(SubContactFragment.class.getName()), 5000));
        // with auto-answer on (the operator entry's setting), the owner watches through the device's camera:
        // answered, with no call screen on the device; the second watcher the offer lists is called too
        Outside.register("13830000003", "pw");
        Outside.Peer other = new Outside.Peer("13830000003", "pw");
        PreferenceUtil.getInstance().setString("isASAutoAnswer", "1");
        String group = Calls.call(owner, me(), java.util.List.of(other), "isMcall");
        assertNotNull(app.texts(), Calls.await(app, owner, "answer", 5000));
        assertTrue(app.until(() -> CallUtils.getInst().isInVideoCall(), 3000));
        assertEquals(SubContactFragment.class.getName(), app.fragmentTag());
        String offer = Calls.await(app, other, "offer", 5000);
        assertNotNull(offer);
        assertEquals(group, new JSONObject(Calls.msg(offer)).getString("groupId"));
        Calls.answer(other, me().getTopic_tome(), group);
        // the owner leaves; the second watcher is still connected until it leaves too
        Calls.bye(owner, me().getTopic_tome());
        assertFalse(app.until(() -> !CallUtils.getInst().isInVideoCall(), 2000));
        Calls.bye(other, me().getTopic_tome());
        assertTrue(app.until(() -> !CallUtils.getInst().isInVideoCall(), 3000));
        // the voice assistant asks the device to call its owner
        TianMaoNotification say = new TianMaoNotification();
        say.setNotify_type(15);
        say.setMsg_type("Call");
        say.setMsg_data(new JSONObject().put("contact", "13830000001").put("contactUserId", owner.me.getId()).toString());
        owner.send(me().getTopic_tome(), say);
        assertNotNull(app.texts(), Calls.await(app, owner, "offer", 5000));
        assertEquals("call_out", app.fragmentTag());
        Calls.bye(owner, me().getTopic_tome());
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(SubContactFragment.class.getName()), 5000));
        owner.close();
        other.close();
    }

    @Test
    public void aCallThatAsksForARecordingAsksForTheScreenCaptureConsentAndGoesOn() throws Exception {
        App app = App.launch(3000);
        Outside.Peer owner = owned(app, "C1B2C3D4E5F7", "13830000002");
        Calls.call(owner, me(), "needrecording");
        assertNotNull(app.texts(), Calls.await(app, owner, "answer", 5000));
        // Android's consent screen, answered "allow"; Robolectric has no projection to give (README)
        assertTrue(app.until(() -> app.systemScreens.stream().anyMatch(i -> i.getComponent() != null
                && "com.android.systemui".equals(i.getComponent().getPackageName())), 3000));
        assertTrue(app.until(() -> CallUtils.getInst().isInVideoCall(), 3000));
        Calls.bye(owner, me().getTopic_tome());
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(SubContactFragment.class.getName()), 5000));
        owner.close();
    }

    /** The device starts for the first time with the serial typed in; the phone (tel) scans its QR and owns it. */
    private static Outside.Peer owned(App app, String serial, String tel) throws Exception {
        app.type("xjb_s_n", serial);
        app.click("btn_confrim");
        assertTrue(app.texts(), app.until(() -> MqttUtil.getInst() != null && MqttUtil.getInst().isConnected(), 8000));
        Outside.register(tel, "pw");
        Outside.Peer owner = new Outside.Peer(tel, "pw");
        assertTrue(app.until(() -> app.view("im_sub_firstuse_qr").isShown(), 5000));
        BindQRInfo qr = (BindQRInfo) JsonUtils.jsonToBean(readQr((ImageView) app.view("im_sub_firstuse_qr")), BindQRInfo.class);
        NewBindReqNotification req = new NewBindReqNotification();
        req.setNotify_type(1007);
        req.setPhoneNum(owner.me.getUser_tel());
        req.setTopic(owner.me.getTopic_tome());
        owner.send(qr.getTopic(), req);
        assertNotNull(owner.await(app, 1009, 5000));
        Calls.checkOnline(app, owner);
        return owner;
    }

    private static UserInfo me() {
        return HostInterfaceManager.getHostApplicationItf().get_me();
    }

    /** What a phone's camera reads from the QR code on the screen. */
    private static String readQr(ImageView v) throws Exception {
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }
}
