/*
 * Opens an encrypted session with the server and then hands off to a subclass. initSession loads
 * the server public key and client private key from preferences, falling back to a bundled asset.
 * It wraps the app's IV and key with them and posts the request with this handler as the reply
 * target. The inherited ResultHandler reply path then calls processMessage, which ignores the
 * payload and runs afterInitSession; server failures reach onError, while missing keys are only
 * logged.
 */
package com.obtenix.qmsdk.handler;

import com.renbenix.common.c2s.InitSession;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.CipherUtil;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.LocalFilePreference;
import com.renbenix.util.PreferenceUtil;
import com.obtenix.qmsdk.QMCoreApi;
import com.obtenix.qmsdk.common.util.App;
import com.obtenix.qmsdk.net.Utilities;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * 初始化session通用handler，初始化完成后调用afterInitSession方法 如果initsession失败，则调用onError
 */
public abstract class InitSessionBaseHandler extends ResultHandler {

	@Override
	public void processMessage(String msg) {
		afterInitSession();
	}

	/**
	 * 在initsession后执行的事件
	 */
	protected abstract void afterInitSession();

	/**
	 * 开始initsession
	 */
	public void initSession() {
		// An empty string means the key is missing; both must be present before a request is
		// built.
		String server_public_key = PreferenceUtil.getInstance().getString("server_public_key", "");
		String client_private_key = PreferenceUtil.getInstance().getString("client_private_key", "");
		if (server_public_key.equals("") || client_private_key.equals("")) {
			// 公钥或私钥为空时，就重新从文件获取和保存一次
			try {
				InputStream inputStream = QMCoreApi.ctx.getResources().getAssets().open("qmkey.txt");
				int length = inputStream.available();
				byte [] buffer = new byte[length];
				inputStream.read(buffer);
				inputStream.close();
				// The asset holds a JSON object with both keys; once read they are saved to
				// preferences, so later calls skip the file.
				String s = new String(buffer,"UTF-8").trim();
				JSONObject jsonObject = new JSONObject(s);
				server_public_key =  jsonObject.getString("server_public_key");
				client_private_key =  jsonObject.getString("client_private_key");
				PreferenceUtil.getInstance().setString("server_public_key", server_public_key);
				PreferenceUtil.getInstance().setString("client_private_key", client_private_key);
			} catch (Exception e) {
				e.printStackTrace();
				HostInterfaceManager.getHostApplicationItf().addlog("get qmkey fail");
			}
		}

		if (!server_public_key.equals("") && !client_private_key.equals("")) {
			InitSession is = new InitSession();
			is.setEncrypt_type(1);

			// If wrapping the IV returns null, LocalFilePreference.decrept() is called, both keys
			// are re-read from preferences and the IV wrap is tried once more; the key wrap below
			// uses whichever pair is current.
			String iv = CipherUtil.makeRSABlock(App.getInst().getIv(), server_public_key, client_private_key);
			if (iv == null) {
				LocalFilePreference.decrept();
				server_public_key = PreferenceUtil.getInstance()
						.getString("server_public_key", "");
				client_private_key = PreferenceUtil.getInstance()
						.getString("client_private_key", "");
				iv = CipherUtil.makeRSABlock(App.getInst().getIv(), server_public_key,
						client_private_key);
			}
			is.setIv(iv);

			is.setKey(CipherUtil.makeRSABlock(App.getInst().getKey(), server_public_key, client_private_key));

			// Passing this as the handler routes the reply through ResultHandler.handleMessage,
			// which leads to afterInitSession or onError.
			Utilities.initSession(JsonUtils.objectToJson(is), this);
		} else {
			HostInterfaceManager.getHostApplicationItf().addlog("server_public_key or client_private_key isnul");
		}
	}
}
