package com.velladex.udp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.velladex.service.VelladexService;
import com.velladex.service.VelladexServiceBinder;

public class VelladexClient {
	private static final String SERVICE_NAME = "com.velladex.service.VelladexService";
	private final ActionListener listener;
	private VelladexService velladexService;
	private final MyServiceConnection serviceConnection = new MyServiceConnection();
	private Context myContext = null;
	private final String serverURI;
	private int clientID;

	public VelladexClient(Context anyContext, String serverURI, int clientID, ActionListener listener) {
		this.serverURI = serverURI;
		this.clientID = clientID;
		this.myContext = anyContext;
		this.listener = listener;
	}

	public boolean isConnected() {
		if (clientID != 0 && velladexService != null) {
			return velladexService.isConnected(clientID);
		} else {
			return false;
		}
	}

	public int getClientId() {
		return clientID;
	}

	public String getServerURI() {
		return serverURI;
	}

	public void closeSocket() {
		if (velladexService != null) {
			velladexService.close(clientID);
		}
	}

	public void finish() {
		if(velladexService!=null) {
			velladexService.finish(clientID);
			myContext.unbindService(serviceConnection);
			velladexService = null;
		}
	}

	
	
	public void connect() {
		if (velladexService == null) {
			Intent serviceStartIntent = new Intent();
			serviceStartIntent.setClassName(myContext, SERVICE_NAME);
			if (myContext.startService(serviceStartIntent) == null) {
				if (listener != null) {
					listener.onError(1, null);
				}
			}
			myContext.bindService(serviceStartIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		} else {
			doConnect();
		}
	}

	private void doConnect() {
		try {
			velladexService.connect(serverURI, clientID,listener);
		} catch (Exception e) {
			if (listener != null) {
				listener.onError(2, e);
			}
		}
	}

	public void stopVelladexHeartBeat() {
		if(velladexService==null) {
			Log.e("sub", "velladexService==null");
			return;
		}
		velladexService.stopHeartBeatMonit();
	}
	public void startVelladexHeartBeat() {
		if(velladexService==null) {
			Log.e("sub", "velladexService==null");
			return;
		}
		velladexService.startHeartBeatMonit();
	}
	private final class MyServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			velladexService = ((VelladexServiceBinder) binder).getService();
			doConnect();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.e("sub", "velladexService onServiceDisconnected");
			velladexService = null;
		}
	}
}
