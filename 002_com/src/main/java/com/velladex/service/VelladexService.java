package com.velladex.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.face2face.home.R;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.obtenix.ui.substitute.SafeDLProxyActivity;
import com.velladex.udp.ActionListener;
import com.velladex.udp.UdpSocket;
import com.velladex.util.ByteToIntUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VelladexService extends Service{
	private Handler mHandler;
	private VelladexServiceBinder velladexServiceBinder;
	UdpSocket mSocket;
	
	private final String TAG="upushservice";
	public static final int SOCKET_STATUS_CLOSE = 0;//未连接
	public static final int SOCKET_STATUS_CONNECTING = 1;//连接中
	public static final int SOCKET_STATUS_CONNECTED = 2;//已连接
	int status = SOCKET_STATUS_CLOSE;
	
	private Object conLock = new Object();
	private String mIP;
	private int mPort;
	private int clientId;
	private InetAddress mAddress;
	private ActionListener listener ;
	private PendingIntent pendingIntent=null;
	private long schedule_interval=10*1000;
	private AlarmReceiver alarmReceiver=null;
	private PowerManager.WakeLock  wakelock=null;
	private final String wakeLockTag = "upushservice:" + System.currentTimeMillis();
	private static final ExecutorService pool = Executors.newCachedThreadPool();
	
	static final int MSG_TYPE_RECIEVE_DATA = 2;
	static final int MSG_TYPE_ALARM = 3;

	@Override
	public void onCreate() {
		super.onCreate();
		status = SOCKET_STATUS_CLOSE;
		velladexServiceBinder = new VelladexServiceBinder(this);
		mHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);	
				acquireWakeLock();
				Log.i("service","hanlder start");
				switch (msg.what) {
				case MSG_TYPE_RECIEVE_DATA: {
					if (status == SOCKET_STATUS_CLOSE) {
						Log.i("service","msocket closed");
					} else {
						byte[] data = (byte[]) msg.obj;
						int nonce = ByteToIntUtil.byteArrayToInt(data, 1);
						Log.i("service", "recieve:" + data[0] + ":" + nonce);
						mSocket.sendAck(nonce);
						startRecieveData();
						if (data[0] == (byte)3) {
							int interval = ByteToIntUtil.byteArrayToInt(data, 5);
							Log.i("service", "interval:" + interval);
							schedule_interval = interval * 1000 + 5000;
							if (status == SOCKET_STATUS_CONNECTING) {
								status = SOCKET_STATUS_CONNECTED;
							}
							schedule(schedule_interval);
						} else {
							listener.onMessage(data);
						}
					}
					break;
				}
				case MSG_TYPE_ALARM: {
					if (schedule_time < (System.currentTimeMillis() + 5000)) {
						status = SOCKET_STATUS_CLOSE;
						reConnect();
						schedule(schedule_interval);
					}
					break;
				}
				default:
					break;
				}
				Log.i("service","hanlder end");
				releaseWakeLock();
			}
		};
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Build.VERSION.SDK_INT >= 18) {
			NotificationManager nmManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE); 
			Intent nfIntent = new Intent(getApplicationContext(), SafeDLProxyActivity.class);
			PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, nfIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			Notification notification = new Notification.Builder(this)
					.setAutoCancel(true).setContentTitle("")
					.setContentText(getResources().getString(R.string.app_name))
					.setSmallIcon(getApplication().getApplicationInfo().icon).setContentIntent(pIntent)
					.setWhen(System.currentTimeMillis()).setOngoing(true).build();
			startForeground(1, notification);
		} else {
			Notification notification = new Notification();
			startForeground(1, notification);
		}
		return START_STICKY;
	}

	public VelladexService() {
		super();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return velladexServiceBinder;
	}
	
	public void close(int clientId) {
		synchronized (conLock) {
			status =SOCKET_STATUS_CLOSE;
			if (mSocket != null && !mSocket.isClosed()) {
				mSocket.close();
				mSocket = null;
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (velladexServiceBinder != null) {
			velladexServiceBinder = null;
		}
	}

	public void connect(String uri, int clientId, ActionListener listener) {
		Log.i(TAG,"enter connect:"+status+":"+this);
		if(status==SOCKET_STATUS_CONNECTING) {
			return;
		}
		schedule_interval = 10 * 1000;
		close(this.clientId);
		status = SOCKET_STATUS_CONNECTING;
		
		String[] split = uri.split(":");
		mIP = split[0];
		mAddress=null;
		mPort = Integer.parseInt(split[1]);
		this.clientId = clientId;
		this.listener = listener;
		pool.execute(new Runnable() {
			@Override
			public void run() {
				doConnect();
				schedule_interval = 10 * 1000;
			}
		});
		startHeartBeatMonit();
	}

	public void reConnect() {
		Log.i(TAG,"enter reConnect");
		if(status==SOCKET_STATUS_CONNECTING) {
			return;
		}
		schedule_interval = 10 * 1000;
		close(this.clientId);
		status = SOCKET_STATUS_CONNECTING;
		pool.execute(new Runnable() {
			@Override
			public void run() {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE); 
				PowerManager.WakeLock wakelock=pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "upushconnect:" + System.currentTimeMillis());
				wakelock.acquire();
				doConnect();
				schedule_interval = 10 * 1000;
				wakelock.release();
			}
		});
		startHeartBeatMonit();
	}

	private void doConnect() {
		synchronized (conLock) {
			try {
				Log.i(TAG,"enter doConnect");
				mSocket = new UdpSocket(VelladexService.this);
				if (mAddress == null) {
					for (int i = 0; i < 3; i++) {
						try {
							mAddress = InetAddress.getByName(mIP);
							break;
						} catch (UnknownHostException e) {
							HostInterfaceManager.getHostApplicationItf().addlog("velladex addr error:"+e);
							try {
								Thread.sleep(100);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
						}
					}
				}
				if(mAddress!=null) {
					mSocket.connect(mAddress, mPort);
					startRecieveData();
				}else {
					listener.onError(3, new Exception("addr error"));
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				if (listener != null) {
					listener.onError(3, e);
				}
			} 
		}
	}

	private void startRecieveData() {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				if (mSocket != null && !mSocket.isClosed()) {
					try {
						byte[] data = new byte[512];
						DatagramPacket pack = new DatagramPacket(data,512);
						mSocket.receive(pack);
						data = pack.getData();
						Log.e("ReceiveThread","receive msg data is:" + data.length);
						mHandler.sendMessage(mHandler.obtainMessage(MSG_TYPE_RECIEVE_DATA, data));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	public int getClientId() {
		return clientId;
	}
	
	
	public void finish(int clientID) {
		stopHeartBeatMonit();
		close(clientID);
		stopSelf();
	}
	
	public void startHeartBeatMonit() {
		if(alarmReceiver!=null) {
			return;
		}
		String AlarmAction = ("HEART_BEAT_FAILED" + ":"	+ System.currentTimeMillis());
		alarmReceiver = new AlarmReceiver();
		registerReceiver(alarmReceiver, new IntentFilter(AlarmAction));
		Intent intent = new Intent(AlarmAction);
		pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		schedule( schedule_interval);
	}

	public void stopHeartBeatMonit() {
		if (pendingIntent != null) {
			Log.i("service", "stopHeartBeatMonit");
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
			try {
				unregisterReceiver(alarmReceiver);
			} catch (IllegalArgumentException e) {
				
			}
			alarmReceiver = null;
		}
	}
	
	long schedule_time;
	class AlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "alarm at:" + System.currentTimeMillis());
			mHandler.sendEmptyMessage(MSG_TYPE_ALARM);
		}
	}
	
	private void scheduleAt(long triggerAt) {
		if(alarmReceiver==null) {
			Log.i(TAG, "heart beat stopped");
			return;
		}
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		 long now = System.currentTimeMillis();
		 Log.i(TAG, "Schedule next alarm at "+ triggerAt);
		 if (Build.VERSION.SDK_INT >= 21) {
				alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAt, pendingIntent), pendingIntent);
		} else if (Build.VERSION.SDK_INT >= 19) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
		}
		Log.i(TAG, "Schedule next alarm end ");
	}
	
	private void schedule(long delayInMilliseconds) {
		if(alarmReceiver==null) {
			Log.i(TAG, "heart beat stopped");
			return;
		}
		schedule_time = System.currentTimeMillis() + delayInMilliseconds;
		scheduleAt(schedule_time);
	}
	
	private void acquireWakeLock() {
		releaseWakeLock();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE); 
		wakelock=pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
		wakelock.acquire();
	}

	private void releaseWakeLock() {
		if(wakelock!=null && wakelock.isHeld()) {
			wakelock.release();
		}
		wakelock=null;
	}

	public int getStatus() {
		return status;
	}

	public boolean isConnected(int clientID) {
		return false;
	}
}
