package com.velladex.udp;

import android.util.Log;

import com.renbenix.common.UdpClient;
import com.velladex.service.VelladexService;
import com.velladex.util.AESOperator;
import com.velladex.util.ByteToHexUtil;
import com.velladex.util.ByteToIntUtil;
import com.renbenix.util.JsonUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class UdpSocket extends DatagramSocket{
	
	static final String TAG=UdpSocket.class.getSimpleName();
	VelladexService service;
	public UdpSocket(VelladexService _service) throws SocketException {
		super();
		service = _service;
	}
	InetAddress targetAddr;
	int  targetPort;
	@Override
	public void connect(InetAddress address, int port) {
		super.connect(address, port);
		targetAddr = address;
		targetPort = port;
		sendConnect();
	}
	
	
	
	public void sendAck(int nonce) {
		byte[] data=new byte[8];
		System.arraycopy(ByteToIntUtil.intToByteArray(nonce), 0, data, 0, 4);
		System.arraycopy(ByteToIntUtil.intToByteArray(service.getClientId()), 0, data, 4, 4);
		sendData((byte)2, data);
	}

	public void sendConnect() {
		try {
			UdpClient client = new UdpClient();
			client.setClientid(service.getClientId());
			byte[] datas = AESOperator.encrypt(JsonUtils.objectToJson(client)).getBytes();
			sendData((byte) (1), datas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void sendData(byte msgtype, byte[] data) {
		Log.i(TAG,"enter sendData:"+msgtype+":"+ByteToHexUtil.byte2hex(data));
		if(msgtype!=(byte)1) {
			if(service.getStatus()==VelladexService.SOCKET_STATUS_CONNECTING) {
				return;
			}
		}
		byte[] combinedData;
		if (data != null) {
			combinedData = new byte[data.length + 1];
			System.arraycopy(data, 0, combinedData, 1, data.length);
		} else {
			combinedData = new byte[1];
		}
		combinedData[0] = msgtype;
		DatagramPacket datagramPacket = new DatagramPacket(combinedData, 0, combinedData.length, targetAddr, targetPort);
		for (int i = 0; i < 3; i++) {
			try {
				send(datagramPacket);
				break;
			} catch (IOException e) {
				Log.i(TAG,"sendData:"+e.getMessage());
				if (i < 2) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e1) {
						
						e1.printStackTrace();
					}
				}else {
					service.reConnect();
				}
			}
		}
		
		Log.i(TAG,"end sendData:"+msgtype);
	}
	

	@Override
	public void close() {
		super.close();
	}

	public void sendHeartOK() {
		byte[] data=new byte[4];
		System.arraycopy(ByteToIntUtil.intToByteArray(service.getClientId()), 0, data, 0, 4);
		sendData((byte)6, data);
	}
}
