/*
 * Sends HTTP requests through one shared OkHttp client and hands each result to a Handler callback
 * as a Message. doGet appends the map as a query string, and both doPost overloads turn the map
 * into a JSON body. All three then pass through exeute, which picks a GET, JSON POST or multipart
 * POST and enqueues it. Completion runs on OkHttp's threads and is forwarded by sendMessage, with
 * the HTTP status in what and the body text in obj.
 */
package com.renbenix.wdmj.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetWork {
	/**
	 * okhttp objcet
	 */
	public static OkHttpClient mOkHttpClient;
	static MediaType JSON;
	public static final int CONNECT_TIMEOUT = 60;
	public static final int READ_TIMEOUT = 100;
	public static final int WRITE_TIMEOUT = 60;
	static {
		// Built once when the class loads and reused by every call, so all requests share one
		// connection pool and these timeouts (60 s connect and write, 100 s read).
		mOkHttpClient = new OkHttpClient.Builder()
				//设置读取超时时间
				.readTimeout(READ_TIMEOUT,TimeUnit.SECONDS)
				//设置写的超时时间
				.writeTimeout(WRITE_TIMEOUT,TimeUnit.SECONDS)
				//设置连接超时时间
				.connectTimeout(CONNECT_TIMEOUT,TimeUnit.SECONDS)
				.build();

		JSON = MediaType.parse("application/json; charset=utf-8");
	}

	/**
	 * The empty array serves only as a monitor. It serialises request building and enqueueing, but
	 * not the asynchronous responses.
	 */
	private static final int[] postLock=new int[]{};

	public static void doGet(String url, Map<String, String> param, final NetCallBack resultHandler) {
		synchronized (postLock){
			String reqStr="";
			if (param!=null) {
				Iterator iter = param.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					// The first entry opens the query with "?" and later ones use "&". For
					// example, {a=1, b=2} gives url + "?a=1&b=2", in the map's iteration order.
					if (reqStr.equals(""))
						reqStr += "?" + entry.getKey() + "=" + entry.getValue();
					else
						reqStr += "&" + entry.getKey() + "=" + entry.getValue();
				}
			}
			url += reqStr;
			// Type 2 with no body or image makes exeute build a plain GET.
			exeute(2,url, null, null,null, resultHandler);
		}
	}

	public static void doPost(String url, Map<String, String> param, File image, NetCallBack resultHandler) {
		synchronized (postLock){
			RequestBody requestBody=null;
			if (param!=null) {
				try {
					// If JSON conversion throws, requestBody stays null and exeute falls back to
					// posting an empty JSON body.
					requestBody=RequestBody.create(JSON, JsonUtils.objectToJson(param));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			exeute(1,url, image, param, requestBody, resultHandler);
		}
	}

	/**
	 * type is 1 for POST and 2 for GET. If an image is given, a multipart form is sent and
	 * requestBody is ignored.
	 */
	private static void exeute(final int type ,final String url, File image, Map<String, String> param,RequestBody requestBody, final NetCallBack resultHandler) {
		try {
			Request request=null;
			if (image!=null) {
				MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
				RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), image);
				builder.addFormDataPart("file", image.getName(), fileBody);
				if (param!=null) {
					for (Map.Entry<String, String> entry : param.entrySet()) {
						builder.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
					}
				}
				request = new Request.Builder().url(url).post(builder.build()).build();
			} else {
				if (requestBody==null) {
					// A POST needs a body in OkHttp, so an empty JSON one is supplied when the
					// caller gave none.
					if (type == 1) {
						RequestBody body = RequestBody.create(JSON, "");
						request = new Request.Builder().url(url).post(body).build();
					} else
						request = new Request.Builder().url(url).build();
				}else
					request = new Request.Builder().url(url).post(requestBody).build();
			}
			HostInterfaceManager.getHostApplicationItf().addlog("enter exeute:" + url);
			mOkHttpClient.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					Log.e("sub", "onFailure=" + e.getMessage());
					e.printStackTrace();
					// A network failure is reported as code 1000 with a null body, so callers can
					// tell it apart from a real HTTP status.
					sendMessage(1000, null, resultHandler);
				}

				@Override
				public void onResponse(Call call, Response response) {
					try {
						String msg = response.body().string();
						Log.e("sub", "response.code()=" + response.code() + ","+url+"=response.body()=" + msg);
						sendMessage(response.code(), msg, resultHandler);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is logged right after enqueueing, before any response has arrived.
		HostInterfaceManager.getHostApplicationItf().addlog("exeute finish");
	}

	private static void sendMessage(int code, String msg, Handler handler) {
		// A null callback means fire-and-forget, and the result is dropped.
		if (handler==null)
			return;
		Message message = new Message();
		message.obj = msg;
		message.what = code;
		handler.sendMessage(message);
	}

	public static void doPost(String subUrl, Map<String, Object> body, NetCallBack resultHandler) {
		
		synchronized (postLock){
			RequestBody requestBody=null;
			if (body!=null) {
				try {
					requestBody=RequestBody.create(JSON, JsonUtils.objectToJson(body));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			exeute(1,subUrl, null, null, requestBody, resultHandler);
		}
	}
}
