package com.velladex.udp;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class ReceiveThread extends Thread {
	
	DatagramSocket mSocket;
	Handler mHandler;
	public ReceiveThread(DatagramSocket socket,Handler handler){
		mSocket = socket;
		mHandler = handler;
	}
	
	@Override
	public void run() {
		super.run();
		if (mSocket != null && !mSocket.isClosed()) {
			try {
				byte[] data = new byte[512];
				DatagramPacket pack = new DatagramPacket(data,512);
				mSocket.receive(pack);
				data = pack.getData();
				Log.e("ReceiveThread","receive msg data is:" + data.length);
				mHandler.sendMessage(mHandler.obtainMessage(2, data));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
