package com.obtenix.qmsdk.mqtt;

import com.renbenix.plugincommon.HostInterfaceManager;
import com.obtenix.qmsdk.notification.NotificationService;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * MQTT 客户端回调: 收到的消息交给 NotificationService 分发; 当前客户端断线时标记断开并开始重连.
 */
public class MqttCallbackHandler implements MqttCallback {
    private final String clientId;

    public MqttCallbackHandler(String clientId) {
        this.clientId = clientId;
    }

    @Override
    public void connectionLost(Throwable cause) {
        HostInterfaceManager.getHostApplicationItf().addlog("mqtt lost:" + (cause == null ? "null" : cause.getMessage()));
        // A replaced client may still report its loss; only the current one changes the state.
        if (MqttUtil.getInst() == null || !clientId.equals(MqttUtil.getInst().getClientId())) {
            return;
        }
        MqttUtil.getInst().changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
        MqttUtil.startReconnect(false);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        NotificationService.instance().processMessage(new String(message.getPayload()));
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
