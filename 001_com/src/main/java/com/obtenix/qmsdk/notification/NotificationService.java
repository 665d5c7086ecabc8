/*
 * Receives notification packets as JSON strings and drops repeats and any packet that arrives
 * while MQTT is not connected. Each remaining packet goes to every processor registered for its
 * notify type. Registration and dispatch both hold notifyLock over the list of (type, processor)
 * pairs. Each handled packet is stored per sender uid, so that a later packet with the same serial
 * number can be recognised as a repeat. Processors run on the handler passed to setProcessor if
 * one is set, otherwise on a main-looper handler created by the constructor, which also registers
 * one processor for type 3000.
 */
package com.obtenix.qmsdk.notification;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renbenix.common.IceServer;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.Tea;
import com.renbenix.common.WebRtcIIExpNotification;
import com.obtenix.qmsdk.common.util.App;
import com.obtenix.qmsdk.mqtt.MqttUtil;
import com.obtenix.qmsdk.notification.impl.UploadLogNotificationProc;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NotificationService {
	
	private static NotificationService inst = null;
	/**
	 * Registered (type, processor) pairs; the list is read and changed only while notifyLock is
	 * held.
	 */
	List<NotificationItem> notifyLst = null;	
	Lock notifyLock = new ReentrantLock();
	/**
	 * Last accepted notification for each sender, keyed by the sender uid turned into a string.
	 */
	Map<String, com.renbenix.common.Notification> lastpacketList = new ConcurrentHashMap<>();
	Handler handerMessage=null;
	
	/**
	 * Becomes READY only after startService returns; processMessage ignores every packet until
	 * then.
	 */
	int status=1;// init
	private static final int STATUS_NOTIFICATION_SERVICE_INIT=1;
	private static final int STATUS_NOTIFICATION_SERVICE_START=2;
	private static final int STATUS_NOTIFICATION_SERVICE_READY=3;
		
	
	public NotificationService(){
		status=STATUS_NOTIFICATION_SERVICE_START;
		notifyLst = new ArrayList<>();
		startService();
		status=STATUS_NOTIFICATION_SERVICE_READY;
	}
	
	/**
	 * The first call builds the shared instance, which also creates the handler and registers the
	 * built-in processor.
	 */
	public static NotificationService instance(){
		if(inst==null)
			inst = new NotificationService();
		return inst;
	}
	
	private void startService(){
		// Fallback dispatcher, used when no callback handler is set; each message's obj is a
		// NotificationProcessItem to run.
		handerMessage = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				((NotificationProcessItem)msg.obj).process();
				
				// Returning false lets Handler go on to its own handleMessage, which is not
				// overridden here.
				return false;
			}
		});
		addNotificationProcessor(3000, new
				UploadLogNotificationProc());
	}
	
	/**
	 * Skips registration when a processor of the same class name already exists for that type, so
	 * a second instance of one class is ignored. Processors of different classes may share a type,
	 * and each of them receives the packet.
	 */
	public void addNotificationProcessor(int notificationType,NotificationProcessItf processor){
		notifyLock.lock();
		try {
		for(NotificationItem item:notifyLst)
		{
			// The early return still releases the lock through the finally block.
			if(item.notificationType==notificationType&&item.processor.getClass().getName().equals(processor.getClass().getName()))
				return;
		}
		
		NotificationItem item = new NotificationItem();
		item.notificationType = notificationType;
		item.processor = processor;
		
		notifyLst.add(item);
		} finally {
			notifyLock.unlock();
		}
	}
	
	/**
	 * 收到通知包时回调
	 * 
	 * @param msg
	 */
	public void processMessage(String msg) {
		if(status!=STATUS_NOTIFICATION_SERVICE_READY)
			return;
		
		notifyLock.lock();
		try {
			//add lastrevpacket time
			MqttUtil.setLastRevPacketTick(System.currentTimeMillis());	
			App.getInst().setHeartbeat(false);
			MqttUtil.cancelCheck();
			com.renbenix.common.Notification notification = JsonUtils
					.jsonToBean(msg, com.renbenix.common.Notification.class);
			// A serial number equal to the last one from the same sender marks a repeat. It is
			// logged and dropped, except for types 1013, 1012 and 1104, which are processed again.
			com.renbenix.common.Notification n2 = lastpacketList.get(""+notification.getSenderUid());
			if (n2 != null && n2.getSerialno() == notification.getSerialno()) {
				HostInterfaceManager.getHostApplicationItf().addlog("double r:"+notification.getNotify_type());
				if (notification.getNotify_type() == 1013
						||notification.getNotify_type() == 1012
						||notification.getNotify_type() == 1104) {
				}else {
					return;
				}
				
			}
			// This runs before the packet is stored, so a packet received while disconnected never
			// becomes its sender's last packet.
			if (MqttUtil.getInst()==null||!MqttUtil.getInst().isConnected()) {
				HostInterfaceManager.getHostApplicationItf().addlog("mqtt disconnect,but rev package!");
				return;
			}
			lastpacketList.put(""+notification.getSenderUid(), notification);
			if (notification.getNotify_type() == 1014) {
				HostInterfaceManager.getHostApplicationItf().addlog("h:ok");
				
			}else {
				HostInterfaceManager.getHostApplicationItf().addlog("r:"+notification.getNotify_type()+":"+notification.getSenderUid());
			}
			
			
			// For type 2001 the packet is parsed again with ICE server fields. Each server's
			// username and password are replaced by Tea.encrypt output, and msg is rebuilt from
			// that object so processors see the changed credentials.
			if(notification.getNotify_type()==2001)
			{
				WebRtcIIExpNotification tNotification = JsonUtils
						.jsonToBean(msg, WebRtcIIExpNotification.class);
				LinkedList<IceServer> iceserverList = new LinkedList<>();
				List iceServers = tNotification.getIceServers();
				if (iceServers != null) {
					for (IceServer iceServer : (List<IceServer>) iceServers) {
						iceserverList.add(new IceServer(iceServer.uri,Tea.encrypt(iceServer.username),Tea.encrypt(iceServer.password)));
					}
					tNotification.setIceServers(iceserverList);
				}

				msg = JsonUtils.objectToJson(tNotification);
			}
					
			// The loop only schedules work; process() runs later on the handler's thread, after
			// the lock is released.
			for(NotificationItem item:notifyLst)
			{
				if(item.notificationType==notification.getNotify_type()){
					NotificationProcessItem noti = new NotificationProcessItem();
					noti.item = item;
					noti.msg = new String(msg);
					
					// A handler set through setProcessor takes precedence over the main-looper
					// handler.
					if (callbackHandler!=null) {
						callbackHandler.post(new Runnable() {
							
							@Override
							public void run() {
								noti.process();
								
							}
						});
					}else {
						Message message = new Message();
						message.obj = noti;
						
						handerMessage.sendMessage(message);
					}
				}
			}
			
		} finally{
			notifyLock.unlock();
		}
	}
	
	private class NotificationItem{
		int notificationType;
		NotificationProcessItf processor;
	}
	
	/**
	 * Carries one processor and the message it must handle; process() clears msg after passing it
	 * on.
	 */
	private class NotificationProcessItem{
		NotificationItem item;
		String msg;
		
		public void process(){
			item.processor.process(msg);
			msg = null;
		}
	}
	
	/**
	 * Read at each dispatch, so a change takes effect for the next packet.
	 */
	Handler callbackHandler=null;
	public void setProcessor(Handler handler){
		this.callbackHandler = handler;
	}
	
}
