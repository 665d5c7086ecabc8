/*
 * Keeps one process-wide MQTT client connected over SSL to the server address stored on the
 * current user. It tracks the connection status under a lock and reports each change to an
 * optional Handler. startReconnect is the recovery entry point. While connected, it sends a
 * heartbeat notification and arms a 10-second check that marks the link disconnected if the
 * heartbeat flag is still set. Otherwise it runs a reconnect timer every second that retries init
 * a few times and then asks the server for a fresh address. getInstance must run before init or
 * startReconnect, and finish tears everything down and clears the singleton.
 */
package com.obtenix.qmsdk.mqtt;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.renbenix.common.Notification;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.FileUtils;
import com.obtenix.qmsdk.QMCoreApi;
import com.obtenix.qmsdk.common.util.App;
import com.obtenix.qmsdk.common.util.DumpExceptionUtil;
import com.obtenix.qmsdk.handler.ResultHandler;
import com.obtenix.qmsdk.net.C2CMessageUtil;
import com.obtenix.qmsdk.net.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONObject;

/**
 * 监控mqtt连接状态并完成重连处理和超时时间以及网络变化定时器处理
 */
public class MqttUtil {
    /**
     * Empty arrays used only as monitors: startLock serializes startReconnect and
     * cancelReconnect(Timer), and checklock guards cancelling the heartbeat check timer.
     */
    private static final int[] startLock = new int[0];
    private static final int[] checklock = new int[0];
    /**
     * Non-null while a reconnect loop is scheduled; isReconnect reports this, and a non-forced
     * startReconnect returns early while it is set.
     */
    private static Timer reconnectTimer;
    /**
     * One-shot heartbeat check; while it is set, startReconnect sends no further heartbeat.
     */
    private static Timer checkTimer;
    /**
     * Counts reconnect ticks spent waiting on a pending connect or address lookup; once it reaches
     * 45 (about 45 s at one tick per second), the loop retries even if that work is still pending.
     */
    private static int timerCount = 0;
    /**
     * Retries since the count was last reset: below 3 the loop reconnects to the stored address,
     * from 3 on it requests a new address, and it wraps to 0 after passing 60.
     */
    private static int retrycount = 0;
    /**
     * Millisecond timestamp written through setLastRevPacketTick; a heartbeat is skipped if this
     * is less than 5 s old.
     */
    private static long lastRevPacketTick;
    public static final int NETWORK_STATUS_CLOSE = 0;
    public static final int NETWORK_STATUS_WIFI = 1;
    public static final int NETWORK_STATUS_OTHER = 2;
    /**
     * Sampled once when the singleton is created and public so others can update it; the reconnect
     * loop stops itself while it is NETWORK_STATUS_CLOSE.
     */
    public static int network_status;
    public static final int MQTT_UNKNOW_STATUS = 0;
    public static final int MQTT_CLOSED = 1;
    public static final int MQTT_STARTED = 2;
    /**
     * Stays MQTT_UNKNOW_STATUS until the first getInstance sets MQTT_STARTED; finish sets
     * MQTT_CLOSED.
     */
    public static int mqtt_start;
    private static MqttUtil inst = null;
    /**
     * True while an address lookup is in flight; both callbacks of mqttIPHandler clear it so the
     * reconnect loop can continue.
     */
    private static boolean isRetrieveMqtt = false;

    /**
     * Current connection wrapper; createAndConnect disconnects and replaces it on each attempt.
     */
    private Connection c;
    private String clientId;
    /**
     * This object's own copy of the status, read by isConnected, isConnecting and isDisconnecting
     * under the lock.
     */
    private Connection.ConnectionStatus connectionStatus = Connection.ConnectionStatus.DISCONNECTED;

    private Context context = null;

    /**
     * Topics the caller asked for; they are kept even while offline so resubscribe can send them
     * all.
     */
    private Set<String> topicLst = new HashSet<String>();

    /**
     * Guards the status, the connection and the topic set; it is reentrant because
     * changeConnectionStatus is called while createAndConnect already holds it.
     */
    private Lock lock = new ReentrantLock();

    private Handler conHandler = null;

    /**
     * Once set, the key store is read from the app assets instead of the copy under the files
     * directory.
     */
    private boolean sslUseAssert = false;

    /**
     * Incremented before each address lookup and saved on mqttIPHandler, so a response to an older
     * lookup no longer matches and is ignored.
     */
    static int mqttHandlerId = 0;
    static int handlerId = 0;
    static boolean logging = false;


    /**
     * Both handlers are created lazily on the first startReconnect and reused afterwards.
     */
    static ResultHandler mqttIPHandler = null;
    static ResultHandler testconnectHandler = null;

    public MqttUtil(Context context) {
        this.context = context;
    }

    /**
     * Called on every status change and by the check task itself, so a pending heartbeat check is
     * dropped whenever the status moves.
     */
    public static void cancelCheck() {
        synchronized (checklock) {
            if (checkTimer != null) {
                checkTimer.cancel();
                checkTimer = null;
            }
        }
    }

    /**
     * With force true, any running reconnect loop is cancelled and a new one is started; with
     * force false, a running loop is left alone.
     */
    public static void startReconnect(boolean force)
    {
        synchronized (startLock) {
            if(testconnectHandler==null)
            {
                // Built on the main looper of App, so these callbacks run on the main thread.
                testconnectHandler = new ResultHandler(App.getInst().getMainLooper()) {
                    @Override
                    public void onError(int errorcode) {
                        // The saved id is unboxed and compared with the current counter; any
                        // mismatch means the response belongs to a superseded request.
                        if ((Integer)testconnectHandler.getSaveobj() != handlerId) {
                            HostInterfaceManager.getHostApplicationItf().addlog("saveid!=handlerId");
                            return;
                        }

                        HostInterfaceManager.getHostApplicationItf().addlog("testconnectHandler mqtt retry error!");
                        // isConnecting is also true when CONNECTED, so either state is demoted to
                        // DISCONNECTED here.
                        if ((inst != null) && inst.isConnecting())
                            inst.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
                    }

                    @Override
                    public void processMessage(String data) {
                        if ((Integer)testconnectHandler.getSaveobj() != handlerId)
                        {
                            HostInterfaceManager.getHostApplicationItf().addlog("saveid!=handlerId");
                            return;
                        }
                        // A successful probe reconnects under a fresh random client id and counts
                        // as one retry.
                        inst.init(UUID.randomUUID().toString());
                        retrycount++;
                    }
                };
            }

            if(mqttIPHandler==null)
            {
                mqttIPHandler = new ResultHandler(App.getInst().getMainLooper()) {
                    @Override
                    public void onError(int errorcode) {

                        // Same stale-response filter as above, keyed on mqttHandlerId.
                        if ((Integer)mqttIPHandler.getSaveobj() != mqttHandlerId)
                        {
                            HostInterfaceManager.getHostApplicationItf().addlog("saveid!=handlerId");
                            return;
                        }

                        isRetrieveMqtt = false;
                        HostInterfaceManager.getHostApplicationItf().addlog("mqtt retry error!");
                        if ((inst != null) && inst.isConnecting())
                            inst.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
                    }

                    @Override
                    public void processMessage(String data) {
                        Log.e("sub", "mqtt data=" + data);
                        if ((Integer)mqttIPHandler.getSaveobj() != mqttHandlerId)
                        {
                            HostInterfaceManager.getHostApplicationItf().addlog("saveid!=handlerId");
                            return;
                        }

                        // Cleared before parsing, so a bad reply still frees the reconnect loop.
                        isRetrieveMqtt = false;

                        try {
                            // Expects an object with "ip" and "port"; both are stored on the user
                            // before init reads them back to build the URL.
                            JSONObject jsonObject = new JSONObject(data);
                            App.getInst().getUserMe().setMqtt_rsa_server_ip(jsonObject.get("ip").toString());
                            App.getInst().getUserMe().setMqtt_rsa_port(jsonObject.getInt("port"));
                            inst.init(UUID.randomUUID().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            HostInterfaceManager.getHostApplicationItf().addlog("mqtt retry error! data=" + data);
                            judgementAndRetryLogin();
                            if ((inst != null) && inst.isConnecting())
                                inst.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
                        }
                    }
                };
            }
            HostInterfaceManager.getHostApplicationItf().addlog("enter rcon");
            // With no user record only the address lookup starts; bumping the id first makes any
            // earlier pending reply be discarded.
            if (App.getInst().getUserMe() == null) {
                Log.e("main", "startReconnect:App.getInst().getUserMe() == null");
                mqttHandlerId++;
                mqttIPHandler.setSaveobj(mqttHandlerId);
                Utilities.doPost("/app/user/retrievemqttserver", null, null, mqttIPHandler);
                isRetrieveMqtt = true;
                return;
            }

            // Nothing to reconnect until getInstance has created the singleton.
            if (inst == null) {
                Log.e("main", "inst == null");
                return;
            }
            MqttUtil mqtt = MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication());
            // Re-adds the user's own topic; subscribe ignores it if it is already recorded and
            // only records it while offline.
            mqtt.subscribe(App.getInst().getUserMe().getTopic_tome());

            if (force) {
                if (reconnectTimer != null) {
                    cancelReconnect();
                }
            } else {
                if (reconnectTimer != null)
                    return;
            }

            // When already connected, the link is probed instead of rebuilt; for example, a packet
            // seen 3 s ago gives 3000 < 5000, and no heartbeat is sent.
            if (inst.isConnected()) {
                if (checkTimer != null)
                    return;
                if (System.currentTimeMillis() - lastRevPacketTick < 5 * 1000)
                    return;
                checkTimer = new Timer();
                Notification notification = new Notification();
                // heartbeat notification
                notification.setNotify_type(1014);
                C2CMessageUtil.sendmsgbytopic(App.getInst().getUserMe().getTopic_tome(), notification);

                // The check below treats the flag still being true after 10 s as a failed
                // heartbeat.
                App.getInst().setHeartbeat(true);
                checkTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Cleared first so a later startReconnect can arm a new check.
                        cancelCheck();
                        if (App.getInst().isHeartbeat()) {
                            HostInterfaceManager.getHostApplicationItf().addlog("mqtt heartbeat failed!");
                            if (inst == null)
                                return;
                            inst.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
                            // Non-forced, so a reconnect loop that is already running is kept.
                            startReconnect(false);
                        }

                    }
                }, 10 * 1000);
                return;
            }

            HostInterfaceManager.getHostApplicationItf().addlog("reconnectTimer start");
            // The task captures its own timer so it cancels itself even if a forced restart has
            // already replaced reconnectTimer.
            final Timer timer = new Timer();
            reconnectTimer = timer;
            // Runs at once and then every 1000 ms until it cancels itself.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        Log.i("main", "enter reconnectTimer:" + network_status + ":" + inst.isConnected() + ":" + inst.isConnecting() + ":" + inst.isDisconnecting());
                        // With no network the loop ends, and a later startReconnect must start a
                        // new one.
                        if (network_status == NETWORK_STATUS_CLOSE) {
                            cancelReconnect(timer);
                            return;
                        }

                        if (inst.isConnected()) {
                            cancelReconnect(timer);
                            return;
                        }

                        // While a disconnect is in progress, the tick is skipped without counting.
                        if (inst.isDisconnecting()) {
                            return;
                        }

                        if (App.getInst().getUserMe() == null)
                            return;

                        // Below 45 ticks the loop only waits while a connect is active or a lookup
                        // is pending; otherwise, or after 45 waiting ticks, it falls through and
                        // retries.
                        if ((timerCount < 45)) {
                            timerCount++;
                            if ((inst != null)&&inst.isConnecting())
                                return;

                            if (isRetrieveMqtt)
                                return;
                        }
                        timerCount = 0;
                        retrycount++;
                        // Trace: a count of 60 becomes 61, is reset to 0, then 0 < 3 takes the
                        // init branch.
                        if (retrycount > 60) {
                            HostInterfaceManager.getHostApplicationItf().addlog("retrycount > 10,restart!");
                            retrycount = 0;
                        }
                        if (retrycount < 3)
                            inst.init(UUID.randomUUID().toString());
                        else {

                            // From the third retry on, the stored address is refreshed through
                            // mqttIPHandler, whose reply calls init.
                            mqttHandlerId++;
                            mqttIPHandler.setSaveobj(mqttHandlerId);

                            Utilities.doPost("/app/user/retrievemqttserver", null, null, mqttIPHandler);
                            isRetrieveMqtt = true;
                        }
                    } catch (Exception ex) {
                        HostInterfaceManager.getHostApplicationItf().addlog("reconnectTimer:" + ex.getMessage());
                    }
                }
            }, 0, 1000);
        }

    }

    /**
     * Returns null before getInstance and after finish.
     */
    public static MqttUtil getInst() {
        return inst;
    }

    /**
     * Creates the singleton only on the first call; later calls ignore c and return the existing
     * instance.
     */
    public static MqttUtil getInstance(Context c) {
        if (inst == null) {
            inst = new MqttUtil(c);

            mqtt_start = MqttUtil.MQTT_STARTED;

            ConnectivityManager connMgr =
                    (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // Any available network that is not Wi-Fi counts as NETWORK_STATUS_OTHER.
            if (networkInfo != null && networkInfo.isAvailable()) {
                network_status = MqttUtil.NETWORK_STATUS_OTHER;

                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    network_status = MqttUtil.NETWORK_STATUS_WIFI;
                }
            } else {
                network_status = MqttUtil.NETWORK_STATUS_CLOSE;
            }
        }

        return inst;
    }

    public static int getRetrycount() {
        return retrycount;
    }

    public static void setRetrycount(int retrycount) {
        MqttUtil.retrycount = retrycount;
    }

    public static boolean isStart() {
        return mqtt_start == MqttUtil.MQTT_STARTED;
    }

    public static boolean isClosed() {
        return mqtt_start == MqttUtil.MQTT_CLOSED;
    }

    public static boolean isReconnect() {
        return reconnectTimer != null;
    }

    public void enablePahoLogging() {
    }

    public void disablePahoLogging() {
    }


    public static long getLastRevPacketTick() {
        return lastRevPacketTick;
    }

    public static void setLastRevPacketTick(long lastRevPacketTick) {
        MqttUtil.lastRevPacketTick = lastRevPacketTick;
    }

    /**
     * Always acts on the singleton, not on this, so inst must be set.
     */
    public void init(String clientId) {
        inst.createAndConnect(clientId);
    }

    /**
     * Runs entirely under the lock; the connect itself is asynchronous, and only its start is done
     * here.
     */
    private void createAndConnect(String clientId) {

        this.lock.lock();
        try {
            // A live link is kept, so repeated init calls are harmless while connected.
            if (this.isConnected()) {
                return;
            }
            // QMCoreApi.ctx is needed for the asset fallback and the copy below.
            if (QMCoreApi.ctx == null) {
                HostInterfaceManager.getHostApplicationItf().addlog("QMCoreApi.ctx is null");
                return;
            }

            this.clientId = clientId;

            // Connect using SSL
            try {
                // The old client is disconnected and released before it is replaced; failures are
                // only logged so they cannot block the new client.
                if (this.c != null)
                    this.c.getClient().disconnect();
            } catch (Exception e) {
                HostInterfaceManager.getHostApplicationItf().addlog("c.getClient().disconnect():error:" + e.getMessage());
            }
            try {
                if (this.c != null) {
                    this.c.getClient().unregisterResources();
                }
            } catch (Exception e) {
                HostInterfaceManager.getHostApplicationItf().addlog("c.getClient().unregisterResources():error:" + e.getMessage());
            }
            String ip = App.getInst().getUserMe().getMqtt_rsa_server_ip();
            int port = App.getInst().getUserMe().getMqtt_rsa_port();
            String url = "ssl://" + ip + ":" + port;
            android.util.Log.d("main", "Doing an SSL Connect" + url);
            MqttAndroidClient client = new MqttAndroidClient(this.context, url, clientId);
            this.c = new Connection(clientId, ip, port, client, true);

            // Set before connecting, so the reconnect loop waits instead of starting a second
            // attempt.
            this.changeConnectionStatus(Connection.ConnectionStatus.CONNECTING);
            // connect client
            MqttConnectOptions options = new MqttConnectOptions();
            InputStream ins = null;
            try {
                if (sslUseAssert) {
                    ins = QMCoreApi.ctx.getAssets().open("nginx.crt.bks");
                } else {
                    File file = new File(context.getFilesDir().getAbsolutePath() + "/ssl/nginx.crt.bks");
                    // A missing file is thrown as an IOException so it takes the same recovery
                    // path as an unreadable one.
                    if (!file.exists()) {
                        android.util.Log.e("sub", "sslfile no exists");
                        throw new IOException("sslfile no exists");
                    }
                    ins = new FileInputStream(file);
                }

                options.setSocketFactory(client.getSSLSocketFactory(ins, "KEYSTORE_PASSWORD"));
            } catch (Exception e) {
                // the ssl key store could not be used: copy it again from the assets
                try {
                    HostInterfaceManager.getHostApplicationItf().addlog("mqtt ssl file error,recopy");
                    DumpExceptionUtil.DumpToLog(e);
                    // The copy is deleted and copied again; this attempt still ends DISCONNECTED,
                    // so a later reconnect tick retries with the new file.
                    File file = new File(context.getFilesDir().getAbsolutePath() + "/ssl/nginx.crt.bks");
                    if (file.exists())
                        file.delete();
                    FileUtils.copyAssetFileToFiles(QMCoreApi.ctx, "nginx.crt.bks", context.getFilesDir().getAbsolutePath() + "/ssl/nginx.crt.bks");
                } catch (IOException ex) {
                    HostInterfaceManager.getHostApplicationItf().addlog("mqtt ssl file copy error,use assert");
                    // If the copy itself fails, later attempts read the key store straight from
                    // the assets.
                    sslUseAssert = true;
                    DumpExceptionUtil.DumpToLog(ex);
                }
                this.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
                return;
            } finally {
                // Closes the stream on every path, including the early return from the catch
                // block.
                if (ins != null) {
                    try {
                        ins.close();
                    } catch (IOException e) {
                        DumpExceptionUtil.DumpToLog(e);
                    }
                }
            }

            // true:清除之前离线发送的消息
            options.setCleanSession(true);
            // 设置连接超时时间
            options.setConnectionTimeout(10);
            // 设置会话心跳时间 心跳间隔
            options.setKeepAliveInterval(60);
            // 设置回调
            client.setCallback(new MqttCallbackHandler(clientId));
            try {
                android.util.Log.e("sub", "client=" + clientId);
                // A failure to attach the trace callback is logged and does not stop the connect.
                client.setTraceCallback(new MqttTraceCallback());
            } catch (Exception e) {
                HostInterfaceManager.getHostApplicationItf().addlog("setTraceCallback error:" + e.getMessage());
            }

            try {
                // The outcome arrives later through the listener; only a synchronous MqttException
                // resets the status here.
                client.connect(options, null, new ActionListener(ActionListener.Action.CONNECT, clientId));
            } catch (MqttException e) {
                HostInterfaceManager.getHostApplicationItf().addlog("client.connect error:" + e.getMessage());
                this.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
            }

        } catch (Exception e) {
            HostInterfaceManager.getHostApplicationItf().addlog("mcon fail:" + e.getMessage());
            this.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
        } finally {
            this.lock.unlock();
        }
    }

    public Handler getConHandler() {
        return this.conHandler;
    }

    /**
     * Empty string before the first connect attempt.
     */
    public String getClientId() {
        if (this.clientId != null) {
            return this.clientId;
        } else {
            return "";
        }
    }

    public boolean isConnected() {
        this.lock.lock();
        try {
            return this.connectionStatus == Connection.ConnectionStatus.CONNECTED;
        } finally {
            this.lock.unlock();
        }
    }

    private boolean isDisconnecting() {
        this.lock.lock();
        try {
            return this.connectionStatus == Connection.ConnectionStatus.DISCONNECTING;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Also true when CONNECTED, so callers treat an established link as busy and do not start a
     * new connect.
     */
    private boolean isConnecting() {
        this.lock.lock();
        try {
            return this.connectionStatus == Connection.ConnectionStatus.CONNECTING || this.connectionStatus == Connection.ConnectionStatus.CONNECTED;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Sends at QoS 0, not retained, using the platform default charset; with no live connection
     * the message is dropped, and a non-forced reconnect starts after the lock is released.
     */
    public void publish(String topic, String message) {

        boolean reconnect = false;
        this.lock.lock();
        try {
            if (this.c != null && this.c.isConnected()) {

                String action = topic + ";qos:0;retained:false";//主题和qos,
                String b = "publishing " + message;
                Log.i("mqtt", b);
                try {
                    c.getClient().publish(topic, message.getBytes(), 0, false, context, new ActionListener(ActionListener.Action.PUBLISH, this.getClientId()));
                } catch (Exception e) {
                    HostInterfaceManager.getHostApplicationItf().addlog("mpub fail:" + e.getMessage());
                }

            } else {
                reconnect = true;
            }
        } finally {
            this.lock.unlock();
        }
        if (reconnect)
            startReconnect(false);
    }

    //订阅主题
    public void subscribe(String topic) {
        this.lock.lock();
        try {
            // Duplicate, null and empty topics are ignored; a new topic is recorded before the
            // connection check, so an offline subscribe is only stored.
            if (topicLst.contains(topic) || (topic == null) || topic.isEmpty()) {
                return;
            }
            topicLst.add(topic);
            if (this.c == null || !this.c.isConnected()) {
                return;
            }
            // Marks the request kind in a static field shared with ActionListener, so it must be
            // set before the subscribe call.
            ActionListener.sub_type = ActionListener.SUB_TYPE_NOMORL;
            String[] topicFilters = new String[1];
            topicFilters[0] = topic;
            int[] qos = new int[1];
            qos[0] = 0;

            try {
                c.getClient().subscribe(topicFilters, qos, this.context, new ActionListener(ActionListener.Action.SUBSCRIBE, this.getClientId()));
            } catch (Exception e) {
                HostInterfaceManager.getHostApplicationItf().addlog("msub fail:" + e.getMessage());
            }
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Removes the topic from the set even while offline, so it is not sent by a later resubscribe.
     */
    public void unsubscribe(String topic) {
        this.lock.lock();
        ActionListener.sub_type = ActionListener.SUB_TYPE_UNSUB;
        try {
            if (!topicLst.contains(topic) || (topic == null) || topic.isEmpty()) {
                return;
            }
            topicLst.remove(topic);
            if (this.c == null || !this.c.isConnected()) {
                return;
            }
            String[] topicFilters = new String[1];
            topicFilters[0] = topic;
            try {
                c.getClient().unsubscribe(topicFilters);
            } catch (Exception e) {
                HostInterfaceManager.getHostApplicationItf().addlog("msub fail:" + e.getMessage());
            }
        } finally {
            this.lock.unlock();
        }
    }

    //重新订阅主题
    public void resubscribe() {
        this.lock.lock();
        try {
            if (this.c == null || !this.c.isConnected()) {
                return;
            }
            ActionListener.sub_type = ActionListener.SUB_TYPE_RESUB;
            String[] topicFilters = new String[topicLst.size()];
            int[] qos = new int[topicLst.size()];

            int i = 0;
            for (Iterator<String> it = topicLst.iterator(); it.hasNext(); ) {
                String topic = it.next();
                topicFilters[i] = topic;
                qos[i] = 0;
                i++;
            }

            try {
                c.getClient().subscribe(topicFilters, qos, this.context, new ActionListener(ActionListener.Action.SUBSCRIBE, this.getClientId()));
            } catch (Exception e) {
                HostInterfaceManager.getHostApplicationItf().addlog("mresub fail:" + e.getMessage());
            }
        } finally {
            this.lock.unlock();
        }

    }

    public void setConHandler(Handler conHandler) {
        this.conHandler = conHandler;
    }

    /**
     * Cancels the reconnect loop before taking the lock, then clears the topics, marks the state
     * closed and disconnects; if disconnect throws, the remaining steps, including clearing inst,
     * are skipped and only logged.
     */
    public void finish() {
        Timer timer = reconnectTimer;
        if (timer != null)
            cancelReconnect(timer);
        this.lock.lock();
        try {
            this.topicLst.clear();
            MqttUtil.mqtt_start = MqttUtil.MQTT_CLOSED;
            if (this.c != null) {
                this.c.getClient().disconnect();
                this.c.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
            }
            HostInterfaceManager.getHostApplicationItf().addlog("Mqtt finish!");
            MqttUtil.inst = null;
        } catch (Exception e) {
            HostInterfaceManager.getHostApplicationItf().addlog("Mqtt finish error!");
        } finally {
            this.lock.unlock();
        }

    }

    /**
     * Only acts on a live link; the status stays DISCONNECTING until the listener reports back,
     * and the reconnect loop skips its ticks meanwhile.
     */
    public void disconnect() {
        this.lock.lock();
        try {
            if (this.c == null || !this.c.isConnected()) {
                return;
            }

            try {
                c.getClient().disconnect(null, new ActionListener(ActionListener.Action.DISCONNECT, this.getClientId()));
                this.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTING);
            } catch (Exception e) {
                HostInterfaceManager.getHostApplicationItf().addlog("mdis fail:" + e.getMessage());
            }

        } finally {
            this.lock.unlock();
        }

    }

    /**
     * Mirrors the status onto the connection, drops any heartbeat check and sends the Handler a
     * code: 1 connecting, 2 connected, 3 disconnecting, 4 disconnected, 5 error, 6 none.
     */
    public void changeConnectionStatus(Connection.ConnectionStatus connectionStatus) {
        this.lock.lock();
        try {
            if (this.c != null)
                this.c.changeConnectionStatus(connectionStatus);
            cancelCheck();
            this.connectionStatus = connectionStatus;
            if (this.conHandler != null) {
                switch (connectionStatus) {
                    case CONNECTED:
                        this.conHandler.sendEmptyMessage(2);
                        break;
                    case CONNECTING:
                        this.conHandler.sendEmptyMessage(1);
                        break;
                    case DISCONNECTING:
                        this.conHandler.sendEmptyMessage(3);
                        break;
                    case DISCONNECTED:
                        this.conHandler.sendEmptyMessage(4);
                        break;
                    case ERROR:
                        this.conHandler.sendEmptyMessage(5);
                        break;
                    case NONE:
                        this.conHandler.sendEmptyMessage(6);
                        break;
                }
            }
        } finally {
            this.lock.unlock();
        }

    }

    /**
     * The caller must hold startLock and must have checked that reconnectTimer is non-null.
     */
    private static void cancelReconnect() {
        reconnectTimer.cancel();
        reconnectTimer = null;
    }

    /**
     * Clears the field only if it still points to this timer, so a stale task cannot cancel the
     * loop that replaced it.
     */
    private static void cancelReconnect(Timer timer) {
        synchronized (startLock) {
            timer.cancel();
            if (reconnectTimer == timer)
                reconnectTimer = null;
        }
    }


}
