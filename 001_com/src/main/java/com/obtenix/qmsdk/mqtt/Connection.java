package com.obtenix.qmsdk.mqtt;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.renbenix.plugincommon.HostInterfaceManager;
import com.obtenix.qmsdk.common.util.App;
import com.obtenix.qmsdk.common.util.ToastPopupwindow;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

/**
 * <p>Description: mqtt链接封装</p>
 */
public class Connection {
    /**
     * client id
     */
    private String clientId = null;
    /**
     * host
     */
    private String host = null;

    /**
     * port
     */
    private int port = 0;

    /**
     * status
     */
    private ConnectionStatus status = Connection.ConnectionStatus.NONE;

    /**
     * 日志
     */
    private ArrayList<String> history = new ArrayList<String>();

    /**
     * MQTT Android 客户端
     */
    private MqttAndroidClient client = null;
    private MqttConnectOptions conOpt;
    private ArrayList<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();
    private Context context = null;
    private boolean sslConnection = false;

    /**
     * 创建连接对象
     *
     * @param context  Service 上下文
     * @param clientId 客户端Id
     * @param host     主机
     * @param port     端口
     * @return Connection 链接信息
     */
    public static Connection createConnection(String clientId, String host, int port, Context context, boolean sslConnection) {
        String uri;
        if (sslConnection) {
            uri = "ssl://" + host + ":" + port;
            String uriWithId = uri + clientId;
        } else {
            uri = "tcp://" + host + ":" + port;
            String uriWithId = uri + clientId;
        }

        MqttAndroidClient client = new MqttAndroidClient(context, uri, clientId);
        Connection connection = new Connection(clientId, host, port, client, sslConnection);
        return connection;
    }

    /**
     * 构造函数
     *
     * @param clientId 客户端Id
     * @param host     主机
     * @param port     端口
     * @param client   MQTT Android 客户端
     */
    public Connection(String clientId, String host, int port, MqttAndroidClient client, boolean sslConnection) {
        this.clientId = clientId;
        this.host = host;
        this.port = port;
        // The context given to createConnection goes only to the client. This object keeps none.
        this.context = null;
        this.client = client;
        this.sslConnection = sslConnection;

    }

    /**
     * Listeners run in registration order on the calling thread. One registered twice receives the
     * event twice.
     */
    private void notifyListeners(PropertyChangeEvent event) {
        for (PropertyChangeListener listener : listeners) {
            listener.propertyChange(event);
        }
    }

    /**
     * 添加链接配置
     *
     * @param options 链接配置
     */
    public void addConnectionOptions(MqttConnectOptions options) {
        conOpt = options;
    }

    /**
     * The status is always stored and logged. The online-state updates below run only when
     * MqttUtil is started and a current user exists.
     */
    public void changeConnectionStatus(ConnectionStatus connectionStatus) {
        status = connectionStatus;
        HostInterfaceManager.getHostApplicationItf().addlog("c:" + status);

        if (!MqttUtil.isStart()) {
            return;
        }
        if (App.getInst().getUserMe() == null) {
            return;
        }

        // Connected sets user_online to 2, clears the retry count and reports the link up. Any other
        // status sets it to 1 and shows the disconnect toast on every call.
        if (isConnected()) {
            App.getInst().getUserMe().setUser_online(2);
            MqttUtil.setRetrycount(0);
            // the link is up: the plug-in's handler refreshes the lists and hides the network tip
            App.getInst().actionChanged(0);
        } else {
            int pre_online = App.getInst().getUserMe().getUser_online();
            App.getInst().getUserMe().setUser_online(1);
            /**disconnect toast */
            ToastPopupwindow.getInstance().notify(1);
            // The refresh and the report of the lost link happen only on a change from 2.
            // Repeated non-connected reports therefore refresh once.
            if (pre_online == 2) {
                App.getInst().refreshMystatus();
                // the link is lost: the plug-in's handler shows the network tip
                App.getInst().actionChanged(1);
            }

        }

    }


    /**
     * Equality uses clientId alone, which must be non-null on this object.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Connection))
            return false;
        Connection c = (Connection) o;
        return clientId.equals(c.clientId);
    }


    public MqttAndroidClient getClient() {
        return client;
    }


    public MqttConnectOptions getConnectionOptions() {
        return conOpt;
    }


    public String getHostName() {
        return host;
    }


    public String getId() {
        return clientId;
    }


    public int getPort() {
        return port;
    }

    public ConnectionStatus getStatus() {
        return status;
    }

    /**
     * Null entries are skipped, but the array keeps the full list size. Three entries with one
     * null give length 3 with the last slot null.
     */
    public Spanned[] history() {
        Spanned[] result = new Spanned[history.size()];
        int i = 0;
        for (String temp : history) {
            if (temp == null) {
                continue;
            }

            result[i] = Html.fromHtml(temp);
            i++;
        }
        return result;
    }

    public boolean isConnected() {
        return (status == ConnectionStatus.CONNECTED) ? true : false;
    }

    public boolean isConnectedOrConnecting() {
        // CONNECTING counts as well, so a connect already in progress is included.
        return (status == ConnectionStatus.CONNECTED || status == ConnectionStatus.CONNECTING) ? true : false;
    }

    public boolean isDisconnecting() {
        return (status == ConnectionStatus.DISCONNECTING) ? true : false;
    }

    public int isSSL() {//1 is ssl connect, 0 is tcp connect
        return sslConnection == true ? 1 : 0;
    }

    /**
     * True for every status except ERROR, including NONE and DISCONNECTED.
     */
    public boolean noError() {
        return (status != ConnectionStatus.ERROR) ? true : false;
    }

    public void registerChangeListener(PropertyChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Null is ignored. Only the first matching registration is removed.
     */
    public void removeChangeListener(PropertyChangeListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public String toString() {
        // Format is clientId, newline and space, status name, space, host. For example, "id\n
        // CONNECTED h".
        StringBuffer buff = new StringBuffer();
        buff.append(clientId);
        buff.append("\n ");

        switch (status) {
            case CONNECTED:
                buff.append("CONNECTED");
                break;

            case DISCONNECTED:
                buff.append("DISCONNECTED");
                break;

            case NONE:
                buff.append("NONE");
                break;

            case CONNECTING:
                buff.append("CONNECTING");
                break;

            case DISCONNECTING:
                buff.append("DISCONNECTING");
                break;

            case ERROR:
                buff.append("ERROR");
                break;

            default:
                break;
        }
        buff.append(" ");
        buff.append(host);

        return buff.toString();
    }

    /**
     * NONE is the status before any change is reported.
     */
    public static enum ConnectionStatus {
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        DISCONNECTED,
        ERROR,
        NONE
    }
}
