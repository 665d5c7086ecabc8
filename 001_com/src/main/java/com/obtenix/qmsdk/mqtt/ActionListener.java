/*
 * Receives the outcome of each MQTT operation from the Paho client and turns it into
 * connection-status changes, reconnects, log lines and report messages. Each listener is built for
 * one Action and the clientId of the client that started the operation. onSuccess and onFailure
 * switch on that Action to a private handler for it. Successes are acted on only when clientId
 * matches the current MqttUtil client, while failures are handled for any client. The static
 * sub_type is shared by all listeners and decides whether a subscribe success also runs the
 * resubscribe follow-up.
 */
package com.obtenix.qmsdk.mqtt;

import android.content.Context;
import android.util.Log;

import com.renbenix.common.Notification;
import com.renbenix.common.c2c.ReportLogNotification;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.obtenix.qmsdk.common.util.App;
import com.obtenix.qmsdk.common.util.ToastPopupwindow;
import com.obtenix.qmsdk.net.C2CMessageUtil;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * <p>Description:  mqtt操作结果回调的处理逻辑, 监听各种成功与错误回调</p>
 */
class ActionListener implements IMqttActionListener {
    enum Action {CONNECT, DISCONNECT, SUBSCRIBE, PUBLISH;}

    public static int SUB_TYPE_NOMORL = 1;
    public static int SUB_TYPE_RESUB = 2;
    public static int SUB_TYPE_UNSUB = 3;
    /**
     * Shared by every instance and read on subscribe success; only SUB_TYPE_RESUB triggers extra
     * work, and the other two values do nothing here.
     */
    public static int sub_type = SUB_TYPE_NOMORL;
    private Action action;
    private Context context;
    private String clientId;

    /**
     * @param action   action
     * @param clientId 发起操作的mqttclient的clientId
     */
    public ActionListener(Action action, String clientId) {
        this.context = context;
        this.action = action;
        this.clientId = clientId;
    }


    // 各个状态下的处理
    private void connect() {
        // The status is set to CONNECTED before resubscribe is called, and then a "connected!"
        // report goes to the performance log topic.
        MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication()).changeConnectionStatus(Connection.ConnectionStatus.CONNECTED);
        MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication()).resubscribe();
        ReportLogNotification notification = new ReportLogNotification();
        notification.setError("connected!");
        C2CMessageUtil.sendmsgbytopic("performance_log_topic_obtenix", notification);
    }

    private void disconnect() {
        Log.i("mqtt", "disconnected!");
        if (!MqttUtil.isStart()){
        }
    }

    private void subscribe() {
        Log.i("mqtt", "subscribe success!");
        // After a resubscribe, the user's status is force-refreshed and a notification of type
        // 1024 is sent to the user's own topic, followed by a "resub!" report.
        if(sub_type == SUB_TYPE_RESUB){
            HostInterfaceManager.getHostApplicationItf().addlog("resub ok!");
            ToastPopupwindow.getInstance().notify(0);
            App.getInst().refreshMystatusforce();
            Notification notification = new Notification();
            notification.setNotify_type(1024);
            C2CMessageUtil.sendmsgbytopic(App.getInst().getUserMe().getTopic_tome(), notification);
            ReportLogNotification reportLogNotification = new ReportLogNotification();
            reportLogNotification.setError("resub!");
            C2CMessageUtil.sendmsgbytopic("performance_log_topic_obtenix", reportLogNotification);
        }

    }

    private void publish() {
        Log.i("mqtt", "publish success!");
    }

    /**
     * 回调各个环节的失败情况,
     * 在connect/disconnect/publish/subscribe的失败处理方法中根据Throwable对象处理
     *
     * @param asyncActionToken token
     * @param exception        exception
     */
    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        // Failures are dispatched without the clientId check that onSuccess applies, so a failure
        // from another client can also change the connection status and start a reconnect.
        switch (action) {
            case CONNECT:
                connect(exception);
                break;
            case DISCONNECT:
                disconnect(exception);
                break;
            case SUBSCRIBE:
                subscribe(exception);
                break;
            case PUBLISH:
                publish(exception);
                break;
        }
    }

    @Override
    public void onSuccess(final IMqttToken iMqttToken) {

        // A callback from a client that is not MqttUtil's current one, or one that arrives when
        // there is no instance, is only logged and otherwise ignored.
        if(MqttUtil.getInst() != null && clientId.equals(MqttUtil.getInst().getClientId())) {
            switch (action) {
                /** 连接成功*/
                case CONNECT:
                    this.connect();
                    break;

                /** 断开连接成功*/
                case DISCONNECT:
                    this.disconnect();
                    break;

                /** 订阅成功*/
                case SUBSCRIBE:
                    this.subscribe();
                    break;

                /** 发布成功*/
                case PUBLISH:
                    this.publish();
                    break;
            }
        } else {
            HostInterfaceManager.getHostApplicationItf().addlog("onSuccess clientId error!");// 回调不属于当前的mqttclient
        }
    }

    private void publish(Throwable exception) {
        Log.e("mqtt", "publish failed!");
        HostInterfaceManager.getHostApplicationItf().addlog("pub fail:" + (exception == null ? "null" : exception.getMessage()));
        // Only a failure with no exception marks the link disconnected and restarts the reconnect;
        // a failure that carries an exception is just logged.
        if (exception == null) {
            MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication()).changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
            MqttUtil.startReconnect(false);

        }
    }

    private void disconnect(Throwable exception) {
        HostInterfaceManager.getHostApplicationItf().addlog("dis fail:" + (exception == null ? "null" : exception.getMessage()));
    }

    private void connect(Throwable exception) {
        // Every connect failure, with or without an exception, marks the link disconnected and
        // starts a reconnect before it is logged.
        MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication()).changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
        MqttUtil.startReconnect(false);
        HostInterfaceManager.getHostApplicationItf().addlog("con fail:" + (exception == null ? "null" : exception.getMessage()));
        if (exception != null) {
            exception.printStackTrace();
        }
    }

    private void subscribe(Throwable exception) {
        // A subscribe failure is handled as a lost link: the status goes to DISCONNECTED and a
        // reconnect starts after the log line.
        MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication()).changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
        HostInterfaceManager.getHostApplicationItf().addlog("sub fail:" + (exception == null ? "null" : exception.getMessage()));
        MqttUtil.startReconnect(false);
    }
}
