package com.face2face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ListView;
import com.face2face.server.DeviceRoutes;
import com.renbenix.plugin.substitute.fragment.sub.SubContactFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubtituteSettingFragment;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.PreferenceUtil;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;

@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.DEVICE, oem = ":electricquantity:", oemInfo = "face2face,electricquantity:20")
public class DeviceHardwareTest {
    private final Box box = new Box("12345678ABCD");

    /** The battery as Android tells it (a sticky broadcast; the app counts one a minute). */
    private static void battery(int percent, int status) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    /** Starts the app with Bluetooth on; the box is picked in the search dialog, connects and tells its serial. */
    private App connected() {
        Box.adapterOn();
        App app = App.launch(1000);
        assertTrue(app.texts(), app.texts().contains("It connects by itself in 5 seconds"));
        box.advertise();
        app.run(100);
        ListView list = (ListView) app.view("search_devices");
        assertEquals(1, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(app.until(box::connected, 10000));
        assertTrue(app.until(() -> !box.received('0').isEmpty(), 3000));
        box.sendSerial();
        assertTrue(app.until(() -> "12345678ABCD".equals(PreferenceUtil.getInstance().getDevSN()), 3000));
        return app;
    }

    @Test
    public void bluetoothBoxConnectsTheDeviceAccountKeepsItsBatteryAndReportsLowBattery() throws Exception {
        App app = connected();
        // the box's serial is the device's account: registered and logged in
        assertTrue(app.until(() -> HostInterfaceManager.getHostApplicationItf().get_me() != null, 5000));
        long uid = HostInterfaceManager.getHostApplicationItf().get_me().getId();
        // below the build's 20 %: the box is told to charge, the alarm goes to the server, the low battery tip shows
        battery(10, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertTrue(app.until(() -> !box.received('4').isEmpty(), 2000));
        assertEquals("12345678ABCD1", Box.body(box.received('4').get(0)));
        assertTrue(app.until(() -> DeviceRoutes.alarms.containsKey(uid), 3000));
        Map<String, Object> alarm = DeviceRoutes.alarms.get(uid).get(0);
        assertEquals("11", alarm.get("type"));
        assertEquals("10", alarm.get("wda_detail"));
        assertEquals("12345678ABCD", alarm.get("id"));
        assertTrue(app.until(() -> app.view("tv_lowbattery").getVisibility() == View.VISIBLE, 11000));
        // the heartbeat asks for the serial again; at 15 % its battery check shows the medium battery tip instead
        battery(15, BatteryManager.BATTERY_STATUS_DISCHARGING);
        int asked = box.received('0').size();
        UsbDevTest.seconds(app, 16);
        assertEquals(asked + 1, box.received('0').size());
        assertTrue(app.until(() -> app.view("tv_battery").isShown() && !app.view("tv_lowbattery").isShown(), 2000));
        // a short press on the box's main button takes the screen back
        DeviceSettingsTest.open(app, "iv_subcontact_set");
        assertEquals(SubtituteSettingFragment.class.getName(), app.fragmentTag());
        box.send('7', new byte[] {'1'});
        app.run(100);
        box.send('7', new byte[] {'0'});
        assertTrue(app.until(() -> app.fragmentTag().equals(SubContactFragment.class.getName()), 2000));
        // held for two seconds, it raises the emergency call (this device has no one-key call contacts yet)
        box.send('7', new byte[] {'1'});
        app.run(100);
        Thread.sleep(2100);
        assertTrue(app.until(() -> app.view("tv_showmsg").isShown() && "没有设置一键呼叫对象".equals(PhoneSettingsTest.text(app, "tv_showmsg")), 5000));
        // out of range, the box is lost and looked for again
        box.outOfRange();
        assertTrue(app.until(() -> app.texts().contains("Bluetooth lost; retrying in 10 seconds"), 2000));
    }

    @Test
    public void lightSensorSwitchesTheLedInAdaptiveMode() {
        CameraManager cm = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(cc).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cm).addCamera("0", cc);
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sm).addSensor(light);
        App app = App.launch(1000);
        DeviceSettingsTest.open(app, "iv_subcontact_set");
        DeviceSettingsTest.open(app, "rl_subsetting_led");
        app.click("rl_led_adaptive").click("tv_ok").clickText("OK");
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] {2}).build());
        assertTrue(shadowOf(cm).getTorchMode("0"));
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] {300}).build());
        assertFalse(shadowOf(cm).getTorchMode("0"));
    }
}
