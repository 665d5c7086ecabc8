package com.obtenix.qmsdk.common.util;

import android.os.Message;

import com.renbenix.common.c2s.Result;
import com.renbenix.util.JsonUtils;
import com.obtenix.qmsdk.handler.ResultHandler;
import com.obtenix.qmsdk.net.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 任意文件(语音、文件消息)上传: 以 multipart 表单字段 file 提交到 /app/user/uploadfile, 带上当前会话的 cookie;
 * 服务器返回 Result, data 为 {url}. 结果按 HTTP 状态码交给 ResultHandler, 网络失败为 1000.
 */
public class UpLoadUtil {
    private static final String UPLOAD_URL = "/app/user/uploadfile";
    private static final OkHttpClient client = new OkHttpClient();

    public static void uploadFile(File file, final ResultHandler handler) {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        Request.Builder request = new Request.Builder().url(Utilities.getIPAddress() + UPLOAD_URL).post(body);
        List<Cookie> cookies = (List<Cookie>) App.getInst().getGlobalMap().get("PREF_COOKIES");
        if (cookies != null) {
            StringBuilder header = new StringBuilder();
            for (Cookie cookie : cookies) {
                header.append(header.length() > 0 ? "; " : "").append(cookie.name()).append('=').append(cookie.value());
            }
            request.header(Utilities.COOKIE, header.toString());
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(1000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = handler.obtainMessage(response.code(),
                        JsonUtils.jsonToBean(response.body().string(), Result.class));
                handler.sendMessage(msg);
            }
        });
    }
}
