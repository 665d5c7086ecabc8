package com.renbenix.obtenix.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.face2face.home.R;
import com.renbenix.obtenix.MyApplication;
import com.renbenix.obtenix.common.Utilities;
import com.renbenix.obtenix.ui.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 主程序更新。版本文件为 Utilities.getIPAddress()+VERSIONFILE（与插件更新同一文件），
 * 其中 version 为最新 versionCode，name 为 apk 文件名，url 为下载地址。
 * 有新版本时下载到 外存/FolderName/update/ 并打开系统安装界面。
 * 给 Handler 时按插件设置页的约定报告：0 开始（打开进度框），1~100 进度，101 结束（关闭进度框）；
 * 给 IUpdataCallBack 时（启动页）在该页显示进度框，没有更新或失败时回调 notUpdata()。
 * 结束时清除全局 map 的 "isuploading"（插件用它防止重复检查）。
 */
public class UpdateManager {
	public static OkHttpClient mOkHttpClient = new OkHttpClient();

	private static final int MSG_START = 0;
	private static final int MSG_END = 101;

	private final Context context;
	private final Handler handler;
	private IUpdataCallBack callBack;
	private volatile boolean cancel = false;

	public UpdateManager(final BaseActivity activity, IUpdataCallBack callBack) {
		this.context = activity;
		this.callBack = callBack;
		this.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_START && !cancel)
					activity.showProgressDialog(activity.getString(R.string.updating));
				else if (msg.what == MSG_END)
					activity.closeProgressDialog();
			}
		};
	}

	public UpdateManager(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public void checkUpdate() {
		Request request = new Request.Builder()
				.url(Utilities.getIPAddress() + context.getString(R.string.VERSIONFILE))
				.build();
		mOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				MyApplication.application.addLog("checkUpdate failed:" + e.getMessage());
				end(false);
			}

			@Override
			public void onResponse(Call call, Response response) {
				boolean installed = false;
				try {
					HashMap<String, String> map = new ParseXmlService().parseXml(response.body().byteStream());
					int version = Integer.parseInt(map.get("version"));
					int local = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					if (version > local && !cancel) {
						MyApplication.application.addLog("new app version:" + version);
						installed = download(map.get("name"), map.get("url"));
					}
				} catch (Exception e) {
					MyApplication.application.addLog("checkUpdate error:" + e);
				} finally {
					response.close();
				}
				end(installed);
			}
		});
	}

	private boolean download(String name, String url) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), MyApplication.getParentFileName() + "/update");
		dir.mkdirs();
		File apk = new File(dir, new File(name).getName());
		handler.sendEmptyMessage(MSG_START);
		Response response = mOkHttpClient.newCall(new Request.Builder().url(url).build()).execute();
		try {
			if (!response.isSuccessful())
				throw new IOException("download failed:" + response.code());
			ResponseBody body = response.body();
			long total = body.contentLength();
			InputStream is = body.byteStream();
			FileOutputStream fos = new FileOutputStream(apk);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int last = 0;
				int n;
				while ((n = is.read(buf)) > 0) {
					if (cancel) {
						apk.delete();
						return false;
					}
					fos.write(buf, 0, n);
					done += n;
					int progress = total > 0 ? (int) (done * 100 / total) : 0;
					if (progress > last && progress <= 100) {
						last = progress;
						handler.sendEmptyMessage(progress);
					}
				}
			} finally {
				fos.close();
			}
		} finally {
			response.close();
		}
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
		return true;
	}

	private void end(boolean installed) {
		if (handler != null)
			handler.sendEmptyMessage(MSG_END);
		MyApplication.application.getGlobalMap().remove("isuploading");
		if (!installed && !cancel && callBack != null)
			callBack.notUpdata();
	}
}
