/*
 * Drives a CH34x USB-to-serial adapter. openUsbSerial opens the device and configures it for 9600
 * baud, 8 data bits, 1 stop bit and parity 0. It marks the shared connection state as 8, injects a
 * serial-connected frame into MessageReadCommon, and starts a background reader. The reader
 * buffers bytes, cuts frames delimited by 0xFD and 0xDF, and passes each frame's body to
 * MessageReadCommon in a frame with head 63.
 */
package com.renbenix.plugin.substitute.usb;

import android.content.Context;
import android.hardware.usb.UsbManager;

import cn.wch.ch34xuartdriver.CH34xUARTDriver;

import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.bluetooth.connect.BluetoothConnectManager;
import com.renbenix.plugin.substitute.common.MessageReadCommon;
import com.renbenix.plugin.substitute.common.str_fm_t;
import com.renbenix.plugin.substitute.fragment.sub.AddEmergencyToolFragment;
import com.renbenix.plugincommon.HostInterfaceManager;

import java.util.Arrays;

public class UsbSerialController {
	CH34xUARTDriver serial;
	private Context context;
	private static UsbSerialController instance;
	private boolean connected = false;

	/**
	 * serial is left null when the USB host API is unsupported or construction throws, which makes
	 * getInstance build a new controller on its next call.
	 */
	public UsbSerialController() {
		context = FragmentController.getInstance().getOwner();
		try {		
			serial = new CH34xUARTDriver( (UsbManager) context.getSystemService( Context.USB_SERVICE) , context,"");
			if (!serial.UsbFeatureSupported() ) {
				log( "No Support USB host API");
				serial = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * This only acts when the device is not already connected and the permission call returns 0. A
	 * list or init failure closes the device and nulls serial. Exceptions, including a null
	 * serial, are caught and printed.
	 */
	private void openUsbDevice() {
		try {
			if (!serial.isConnected()) {
				log("New instance : " + serial);
				if (serial.ResumeUsbPermission() == 0) {
					int i = serial.ResumeUsbList();
					if (i != 0) {
						if (i == -1) {
							log("Open failed!");
						} else {
							log("no more devices found ");
						}
						serial.CloseDevice();
						serial = null;
					} else if (serial.mDeviceConnection != null) {
						if (!serial.UartInit()) {
							log("Initialization failed!");
							serial.CloseDevice();
							serial = null;
						} else {
							log("Device opened");
						}
					} else {
						log("Open failed!");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns how many bytes the caller may drop. If there is no 0xFD, it returns maxLen and the
	 * whole buffer is discarded. If the body fills before 0xDF, it returns the bytes scanned so
	 * far. If 0xDF is not found, it returns 0, meaning wait for more data. Example: [00 FD 41 42
	 * DF 00] with maxLen 6 gives head index 1, body 41 42, and tail at 4. The last body byte
	 * becomes 0x3d, and the method returns 5.
	 */
	private int parseFrame(byte []data,int maxLen){
		int nFrame = 0;

		// 帧头
		str_fm_t fm = new str_fm_t();
		fm.head = 63;

		// 查找帧头
		for (int i = nFrame; i < maxLen; i++) {
			int eee = (data[i] & 0xff);
			if (eee == 0xfd) {
				break;
			}
			nFrame++;
		}
		if(nFrame>=maxLen){
			return nFrame;
		}
		++nFrame;
		int realLen = 0 ;
		int k=0;
		//查找帧尾,然后把中间的数据包括线号拷贝到结构中
		for ( k=nFrame; k<maxLen; ++k) {
			int ttt = (data[k] & 0xff);
			if (ttt != 0xdf) {
				if(realLen >= fm.body.length)
					return nFrame;
				fm.body[realLen] = data[k];
				++nFrame;
				++realLen;
			}else{
				break;
			}
		}
		if(nFrame >= maxLen){
			return 0 ;
		}
		fm.body[realLen-1] = 0x3d;
		log("getData:"+Arrays.toString(fm.body));
		MessageReadCommon.getInst().readMsg(fm.toByteArray(),1);
		// 帧头和帧尾算两个长度
		return ++nFrame;
	}

	/**
	 * There is no locking, so concurrent first calls may each create an instance.
	 */
	public static UsbSerialController getInstance() {
		if (instance == null || instance.serial == null) { // none open (an empty port at the start): look again
			instance = new UsbSerialController();
		}
		return instance;
	}

	/**
	 * Runs on its own thread while connected is true. Read bytes pass through a StringBuffer as
	 * chars 0–255, so each byte value survives. Exceptions are swallowed and the loop keeps going.
	 */
	private void readLoop() {
		byte[] cachebuf = new byte[512];
		byte[] buffer = new byte[512];
		int bytesRead;
		// 未解析完的数据长度，跨多次读取保留
		int leftDataLen = 0;
		
		StringBuffer sb = new StringBuffer();
		outer:
		while (connected) {
			try {
				sb.setLength(0);
				if(serial == null){
					return;
				}
				bytesRead = serial.ReadData(buffer, 512);
				if (bytesRead > 0) {
					for (int i= 0; i <bytesRead; i++){
						sb.append((char) (buffer[i]&0xff));
					}
					log("mSerial.ReadData:"+bytesRead);
					
					int newLen = Math.min(sb.length(), cachebuf.length);
					// Example: 500 bytes pending plus 30 new gives an overflow of 18. The oldest
					// 18 bytes are shifted out, leaving 482, and the 30 new bytes then fill the
					// 512-byte cache.
					int overflow = leftDataLen + newLen - cachebuf.length;
					if (overflow > 0) {
						// 缓存不足时丢弃最早的未解析数据
						leftDataLen -= overflow;
						System.arraycopy(cachebuf, overflow, cachebuf, 0, leftDataLen);
					}
					for (int i = 0; i < newLen; i++) {
						cachebuf[leftDataLen] = (byte)sb.charAt(i) ;
						leftDataLen ++;
					}
					
					// 处理数据
					while (true) {
						int dataLen = parseFrame(cachebuf, leftDataLen);
						log("dataLen:"+dataLen);
						// Once the cache is emptied, the next parse sees length 0 and returns 0,
						// which ends this inner loop.
						if (dataLen <= 0) {
							// 需要的数据不完整继续接收
							Thread.sleep(100);
							continue outer;
						} else if (dataLen < leftDataLen) {
							// 解析成功，后续遍历
							leftDataLen -= dataLen;
							System.arraycopy(cachebuf, dataLen, cachebuf, 0, leftDataLen);
						} else {
							// 所有数据解析完毕
							leftDataLen = 0;
						}
					}

				}else{
					Thread.sleep(100);
				}

			} catch (Exception e) {
			}

		}
	}

	/**
	 * The serial line is set up only if the open succeeded. If the state is already 8, connected
	 * is reset and no second reader is started. Whatever the outcome, the emergency-tool USB view
	 * is refreshed.
	 */
	public void openUsbSerial() {
		log("Enter  openUsbSerial");

		openUsbDevice(); // 如果已经存在了实例，不开机
		if(serial == null ){
			return ;
		}
		if (serial.isConnected()) {
			int baudrate = 9600 ;
			byte databit = 8;
			byte stopbit = 1;
			byte parity = 0;
			boolean ok = serial.SetConfig(baudrate, databit, stopbit, parity, (byte) 0);
			if (ok) {
				connected = true;
				log("usb connected.");
				if (BluetoothConnectManager.getInstance().getConnectionState() != 8) {
					BluetoothConnectManager.getInstance().setConnectionState(8);
					str_fm_t fm = new str_fm_t();
					fm.head =0x46;
					fm.body[15] = 0x31; //串口连接
					MessageReadCommon.getInst().readMsg(fm.toByteArray(),1);
					startReading();
				}else{
					connected = false;                                    
				}
			}

		} else {
			connected = false;
			BluetoothConnectManager.getInstance().setConnectionState(6);
			log("usb not find...");
		}
		
		try {
			if(FragmentController.getInstance().currentTag!=null && 
					FragmentController.getInstance().currentTag.equals(AddEmergencyToolFragment.class.getName())){
				AddEmergencyToolFragment f = (AddEmergencyToolFragment) FragmentController.getInstance()
						.getFragmentByTag(AddEmergencyToolFragment.class.getName());
				f.refreshUsbview();
			}	
		} catch (Exception e) {
		}
		log("Leave openUsbSerial");
	}

	/**
	 * This needs connected to be true already, or the new thread's loop exits at once.
	 */
	public void startReading() {
		if (serial == null || !serial.isConnected()) {
			return;
		}
		log("enter readUsbDate()");

		new Thread(new Runnable() {
			@Override
			public void run() {
				UsbSerialController.this.readLoop();
			}
		}).start();

	}

	/**
	 * Each line is sent to the host log with a usb: prefix.
	 */
	public void log(String s) {
		HostInterfaceManager.getHostApplicationItf().addlog("usb:"+s);
	}
}
