/*
 * Stamps outgoing notifications with the current user's id and a per-process serial number,
 * rewrites ICE-server payloads, serializes them to JSON and publishes them over MQTT. The two
 * public entry points differ in addressing: sendmsgbyid treats its topic argument as a numeric
 * friend id and publishes to that friend's topic_tome, while sendmsgbytopic publishes to the given
 * topic string directly. Every method holds the same ReentrantLock, so serial numbers are assigned
 * and messages published one at a time, and the nested call from sendmsgbyid into sendmsgbyid_mqtt
 * re-enters the lock it already holds. Nothing is sent while no user is logged in.
 */
package com.obtenix.qmsdk.net;

import android.util.Log;

import com.renbenix.common.IceServer;
import com.renbenix.common.Notification;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.Tea;
import com.obtenix.qmsdk.common.util.App;
import com.obtenix.qmsdk.mqtt.MqttUtil;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.webrtc.PeerConnection;

public class C2CMessageUtil {
    /**
     * Incremented only while sendLock is held, so each stamped notification gets the next number;
     * it lives only in memory and starts again at 0 with the process, so the first message sent
     * gets 1.
     */
    private static long serialno;
    private static final Lock sendLock = new ReentrantLock();

    /**
     * The topic argument must be a decimal friend id: sendmsgbyid_mqtt parses it with
     * Long.parseLong, and a non-numeric value throws NumberFormatException out of this method
     * after finally has released the lock.
     */
    public static void sendmsgbyid(final String topic, final Notification notification) {
        sendLock.lock();
        try {
            if (null == App.getInst().getUserMe()) {
                return;
            }
            notification.setSenderUid(App.getInst().getUserMe().getId());
            notification.setSerialno(++serialno);
            HostInterfaceManager.getHostApplicationItf().addlog("p:" + notification.getNotify_type() + ":" + topic);
            // ICE server message: replace the encrypted ice servers with decrypted webrtc ones
            if (notification.getNotify_type() == 2001) {
                try {
                    // getDeclaredField searches only the notification's runtime class, not its
                    // superclasses; if the field is absent, the exception is logged and the
                    // notification goes out unchanged.
                    Field iceservers_filed = notification.getClass().getDeclaredField("iceServers");
                    iceservers_filed.setAccessible(true);
                    LinkedList<IceServer> iceServers = (LinkedList<IceServer>) iceservers_filed.get(notification);
                    List<PeerConnection.IceServer> peerIceServers = new LinkedList<PeerConnection.IceServer>();
                    if (iceServers != null) {
                        for (IceServer iceServer : iceServers) {
                            // Only the username and password are Tea-decrypted, while the uri is
                            // copied as is; after the set below, the field holds
                            // PeerConnection.IceServer objects, and those are what JsonUtils
                            // serializes. A null list leaves the field untouched.
                            peerIceServers.add(new PeerConnection.IceServer(iceServer.getUri(), Tea.decrypt(iceServer.getUsername()), Tea.decrypt(iceServer.getPassword())));
                        }
                        iceservers_filed.set(notification, peerIceServers);
                    }
                } catch (NoSuchFieldException e) {
                    Log.d("main", "NoSuchFieldException");
                } catch (IllegalAccessException e) {
                    Log.d("main", "IllegalAccessException");
                }
            }
            sendmsgbyid_mqtt(topic, JsonUtils.objectToJson(notification));
        } finally {
            sendLock.unlock();
        }
    }

    private static void sendmsgbyid_mqtt(final String friendId, final String jsonStringObject) {
        sendLock.lock();
        try {
            // An unknown friend id is logged and the message dropped, with no error reported to
            // the caller.
            FriendInfo friendInfo = App.getInst().getFriendById(Long.parseLong(friendId));
            if (null == friendInfo) {
                HostInterfaceManager.getHostApplicationItf().addlog("sendmsgbyid_mqtt:friendInfo null!");
                return;
            }
            MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication()).publish(friendInfo.getTopic_tome(), jsonStringObject);
        } finally {
            sendLock.unlock();
        }
    }

    public static void sendmsgbytopic(final String topic, final Notification notification) {
        sendLock.lock();
        try {
            if (null == App.getInst().getUserMe()) {
                return;
            }
            if (null == topic || topic.length() == 0) {
                HostInterfaceManager.getHostApplicationItf().addlog("sendmsgbytopic:topic null!");
                return;
            }
            notification.setSenderUid(App.getInst().getUserMe().getId());
            notification.setSerialno(++serialno);//内存中缓存
            // heartbeat
            if (notification.getNotify_type() == 1014) {
                HostInterfaceManager.getHostApplicationItf().addlog("h:send");
            } else {
                // Logs only the second '/'-separated segment: "a/b/c" logs "b", while "abc" splits
                // into a single element and the whole topic is logged.
                String[] tp = topic.split("/");
                String tppp = null;
                if (tp == null || tp.length < 2) {
                    tppp = topic;
                } else {
                    tppp = tp[1];
                }
                HostInterfaceManager.getHostApplicationItf().addlog("p:" + notification.getNotify_type() + ":" + tppp);
            }
            // ICE server message: replace the encrypted ice servers with decrypted webrtc ones
            if (notification.getNotify_type() == 2001) {
                try {
                    Field iceservers_filed = notification.getClass().getDeclaredField("iceServers");
                    iceservers_filed.setAccessible(true);
                    LinkedList<IceServer> iceServers = (LinkedList<IceServer>) iceservers_filed.get(notification);
                    List<PeerConnection.IceServer> peerIceServers = new LinkedList<PeerConnection.IceServer>();
                    if (iceServers != null) {
                        for (IceServer iceServer : iceServers) {
                            peerIceServers.add(new PeerConnection.IceServer(iceServer.getUri(), Tea.decrypt(iceServer.getUsername()), Tea.decrypt(iceServer.getPassword())));
                        }
                        iceservers_filed.set(notification, peerIceServers);
                    }
                } catch (NoSuchFieldException e) {
                    Log.d("main", "NoSuchFieldException");
                } catch (IllegalAccessException e) {
                    Log.d("main", "IllegalAccessException");
                }
            }
            // Unlike sendmsgbyid, this publishes straight to the given topic with no friend
            // lookup.
            MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication()).publish(topic, JsonUtils.objectToJson(notification));
        } finally {
            sendLock.unlock();
        }
    }
}
