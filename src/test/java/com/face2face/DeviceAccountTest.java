package com.face2face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obtenix.qmsdk.mqtt.MqttUtil;
import com.renbenix.plugincommon.HostInterfaceManager;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.DEVICE)
public class DeviceAccountTest {
    @Test
    public void theSerialNumberRegistersTheDeviceAndLogsItInOnline() {
        App app = App.launch(3000);
        // the person types the serial number on the device's label into the first-start dialog
        app.type("xjb_s_n", "A1B2C3D4E5F6");
        app.click("btn_confrim");
        assertTrue(app.texts(), app.until(() -> MqttUtil.getInst() != null && MqttUtil.getInst().isConnected(), 8000));
        assertEquals(2, HostInterfaceManager.getHostApplicationItf().get_me().getUser_online());
        assertTrue(app.texts(), app.texts().contains("Add contact"));
    }
}
