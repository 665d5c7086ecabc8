/*
 * Sends HTTP requests to the main server through OkHttp and delivers every outcome to Android
 * Handlers as Messages. doPost AES-encrypts a JSON form field and routes the request by URL to one
 * of two clients; the asynchronous callback then parses the body as a Result, captures session
 * data from init and successful login responses, and posts the HTTP code and Result, or 1000 on a
 * local failure, to the handler. init must run first to set the server address and to install the
 * timeouts and a cookie jar kept in the host's global map, and initSession clears those cookies
 * before opening a new session. Helpers also fetch images, save a Bitmap to a temporary JPEG and
 * upload it as a multipart form.
 */
package com.obtenix.qmsdk.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.renbenix.common.c2s.InitSessionResult;
import com.renbenix.common.c2s.LoginResult;
import com.renbenix.common.c2s.Result;
import com.renbenix.plugincommon.CommonDefine;
import com.renbenix.plugincommon.FileDeliver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.CipherUtil;
import com.renbenix.util.JsonUtils;
import com.obtenix.qmsdk.QMCoreApi;
import com.obtenix.qmsdk.common.util.App;
import com.obtenix.qmsdk.handler.InitSessionBaseHandler;
import com.obtenix.qmsdk.handler.ResultHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 通讯工具类
 */
public class Utilities {

    public static final String JSESSION = "JSESSIONID=";
    public static final String COOKIE = "Cookie";

    /**
     * Timeouts in seconds, applied only to mOkHttpClient when init builds it; mOkHttpClient1 uses
     * a fixed 5 seconds for all three.
     */
    public static final int CONNECT_TIMEOUT = 10;
    public static final int READ_TIMEOUT = 60;
    public static final int WRITE_TIMEOUT = 60;

    public static final String FLAG_UPLOAD_ANY_FILE = "upload_any";
    public static final String FLAG_UPLOAD_BMP_FILE = "upload_bmp";
    /**
     * Base address prefixed to relative URLs in doPost, initSession and uploadFile, and replaced
     * by init or setIPAddress; getBitmapFromURL does not use it.
     */
    private static String ipAddress = "http://127.0.0.1:28057";
    private static Lock lock = new ReentrantLock();
    private static Lock filelock = new ReentrantLock();
    /**
     * Time in milliseconds of the last tap that isFastDoubleClick accepted.
     */
    private static long lastClickTime = 0;

    /**
     * Default clients without timeouts or cookie jar until init replaces them; mOkHttpClient
     * carries general traffic, mOkHttpClient1 only the retrieveiceserver calls routed by doPost.
     */
    static OkHttpClient mOkHttpClient = new OkHttpClient();
    static OkHttpClient mOkHttpClient1 = new OkHttpClient();

    private static String errorMsg = "";
    /**
     * Zero-length array used only as a monitor, so doPost calls build and enqueue requests one at
     * a time; the requests themselves still run concurrently on OkHttp's threads.
     */
    private static final int[] postLock = new int[0];

    /**
     * Returns null for an empty array, and BitmapFactory also returns null for bytes it cannot
     * decode; a null array throws NullPointerException at b.length.
     */
    public static Bitmap Bytes2Bimap(byte[] b) {
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        }
        return null;
    }

    /**
     * key names the single form field that carries obj as AES-encrypted JSON, using the key and iv
     * held by App; if key or obj is null, no body is built and exeute sends a GET instead.
     */
    public static void doPost(final String url, String key, Object obj, ResultHandler handler) {
        synchronized (postLock) {
            RequestBody formBody = null;
            if (null != key && null != obj) {
                try {
                    String str = JsonUtils.objectToJson(obj);
                    Log.i("QMSDK", "url:" + url + " key:" + key);
                    formBody = new FormBody.Builder().add(key, CipherUtil.makeAESBlock(str, App.getInst().getKey(), App.getInst().getIv())).build();
                } catch (Exception e) {
                    e.printStackTrace();
                    // 1000 lies outside the HTTP status range, so the handler can tell this local
                    // failure, where no request was sent, from a server reply.
                    sendMessage(1000, null, handler);
                    return;
                }
            }
            // Stored on the handler so the response callback knows which request it answers;
            // exeute compares getUrl() with "/app/login", which matches because the relative url
            // is stored before any prefix is added.
            if (null != handler) {
                handler.setKey(key);
                handler.setUrl(url);
                handler.setObj(obj);
                handler.setVisitTime(System.currentTimeMillis());
            }
            if (url != null && url.startsWith("http")) {
                exeute(false, url, formBody, handler);
            } else if (url != null && url.contains("retrieveiceserver")) {
                exeute2(false, ipAddress + url, formBody, handler);
            } else {
                exeute(false, ipAddress + url, formBody, handler);
            }
        }

    }


    /**
     * bvt is true only for initSession's call. The request is enqueued asynchronously, so "exeute
     * finish" marks enqueueing, not completion, and an exception while building the request is
     * only printed, leaving the handler without any message.
     */
    private static void exeute(final boolean bvt, final String url, RequestBody formBody, final ResultHandler resultHandler) {
        try {
            final Request request;
            if (formBody == null) {
                request = new Request.Builder().url(url).build();
            } else {
                request = new Request.Builder().url(url).post(formBody).build();
            }

            HostInterfaceManager.getHostApplicationItf().addlog("enter exeute:" + url);
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("sub", "mOkHttpClient Fail" + e.getMessage());
                    sendMessage(1000, null, resultHandler);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        //这里不要成员变量，否则数据会串
                        String body = response.body().string();
                        Log.i("main", call.request().url().uri().toString());
                        // The body is read once into a local string, since an OkHttp response body
                        // can be consumed only once.
                        Result result = JsonUtils.jsonToBean(body, Result.class);
                        // Session init: data is AES-decrypted when non-empty, otherwise handed to
                        // the JSON parser as is, and the session id is stored on App; the handler
                        // still receives the Result afterwards.
                        if (bvt) {
                            String data = result.getData();
                            String str = data;
                            if (!TextUtils.isEmpty(data))
                                str = CipherUtil.getDataFromAES(data, App.getInst().getKey(), App.getInst().getIv());
                            InitSessionResult isrs = JsonUtils.jsonToBean(str, InitSessionResult.class);
                            App.getInst().setSessionid(isrs.getSessionId());
                        } else {
                            // A login with retCode 1: the decrypted LoginResult supplies the
                            // session id and its first user becomes the host's current user. Any
                            // failure here only sets retryLoginEndTime and then falls through to
                            // deliver the Result.
                            if (resultHandler != null && resultHandler.getUrl().equals("/app/login") && result.getRetCode() == 1) {
                                try {
                                    String data = result.getData();
                                    String str = data;
                                    if (!TextUtils.isEmpty(data))
                                        str = CipherUtil.getDataFromAES(data, App.getInst().getKey(), App.getInst().getIv());
                                    LoginResult loginResult = JsonUtils.jsonToBean(str, LoginResult.class);
                                    App.getInst().setSessionid(loginResult.getSessionid());
                                    HostInterfaceManager.getHostApplicationItf().set_me(loginResult.getUser().get(0));
                                } catch (Exception e) {
                                    ResultHandler.retryLoginEndTime = System.currentTimeMillis();
                                }
                            }

                        }
                        // what carries the HTTP status, for example 200, and obj the parsed
                        // Result; a parse or decrypt failure above instead yields what 1000 with a
                        // null obj.
                        sendMessage(response.code(), result, resultHandler);
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendMessage(1000, null, resultHandler);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        HostInterfaceManager.getHostApplicationItf().addlog("exeute finish");
    }

    /**
     * Same flow as exeute, differing only in running on mOkHttpClient1 with its 5-second timeouts.
     */
    private static void exeute2(final boolean bvt, final String url, RequestBody formBody, final ResultHandler resultHandler) {
        try {
            final Request request;
            if (formBody == null) {
                request = new Request.Builder().url(url).build();
            } else {
                request = new Request.Builder().url(url).post(formBody).build();
            }

            HostInterfaceManager.getHostApplicationItf().addlog("enter exeute:" + url);
            Call call = mOkHttpClient1.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("sub", "mOkHttpClient Fail" + e.getMessage());
                    sendMessage(1000, null, resultHandler);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        //这里不要成员变量，否则数据会串
                        String body = response.body().string();
                        Log.i("main", call.request().url().uri().toString());
                        Result result = JsonUtils.jsonToBean(body, Result.class);
                        if (bvt) {
                            String data = result.getData();
                            String str = data;
                            if (!TextUtils.isEmpty(data))
                                str = CipherUtil.getDataFromAES(data, App.getInst().getKey(), App.getInst().getIv());
                            InitSessionResult isrs = JsonUtils.jsonToBean(str, InitSessionResult.class);
                            App.getInst().setSessionid(isrs.getSessionId());
                        } else {
                            if (resultHandler != null && resultHandler.getUrl().equals("/app/login") && result.getRetCode() == 1) {
                                try {
                                    String data = result.getData();
                                    String str = data;
                                    if (!TextUtils.isEmpty(data))
                                        str = CipherUtil.getDataFromAES(data, App.getInst().getKey(), App.getInst().getIv());
                                    LoginResult loginResult = JsonUtils.jsonToBean(str, LoginResult.class);
                                    App.getInst().setSessionid(loginResult.getSessionid());
                                    HostInterfaceManager.getHostApplicationItf().set_me(loginResult.getUser().get(0));
                                } catch (Exception e) {
                                    ResultHandler.retryLoginEndTime = System.currentTimeMillis();
                                }
                            }

                        }
                        sendMessage(response.code(), result, resultHandler);
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendMessage(1000, null, resultHandler);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        HostInterfaceManager.getHostApplicationItf().addlog("exeute finish");
    }


    public static void getBitmapFromURL(String src, Handler handler, BitmapFactory.Options decodeBitmapsOp) {
        Request request = new Request.Builder().
                get().
                url("http://" + HostInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip() + src).
                build();
        final Handler handler_local = handler;
        final String url = src;
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.obj = null;
                handler_local.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    Bitmap bitmap = Bytes2Bimap(response.body().bytes());
                    Message msg = new Message();
                    // Keeping src next to the bitmap lets one handler tell concurrent downloads
                    // apart; the bitmap itself may be null if the bytes do not decode.
                    FileDeliver fd = new FileDeliver();
                    fd.setUrl(url);
                    fd.setFile(bitmap);
                    msg.obj = fd;
                    handler_local.sendMessage(msg);
                } else {
                    // The body of an unsuccessful response is never read, so it is closed here.
                    response.body().close();
                    Message msg = new Message();
                    msg.obj = null;
                    handler_local.sendMessage(msg);
                }

            }
        });

    }

    /*********************
     * 获取通讯所使用的ip
     *********************/
    public static String getIPAddress() {
        return ipAddress;
    }

    /**
     * Must run before the first request: it sets the base address and the master server ip, then
     * rebuilds both clients with their timeouts and a cookie jar shared through the host's global
     * map.
     */
    public static void init(final String mainServerIP, final String masterServerIp) {
        ipAddress = mainServerIP;
        CommonDefine.MASTERSERVER_IP = masterServerIp;
        final OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        mOkHttpClient = builder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .cookieJar(new CookieJar() {
                    @Override
                    public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                        // Returns the same stored list whatever the URL, or an empty list when
                        // none has been stored yet.
                        List<Cookie> cookies = (List<Cookie>) (HostInterfaceManager.getHostApplicationItf().getGlobalMap()).get("PREF_COOKIES");
                        if (cookies == null) {
                            cookies = new ArrayList<>();
                        }
                        return cookies;
                    }

                    @Override
                    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> cookies) {
                        // Each save replaces the whole stored list with this response's cookies
                        // rather than merging, and since both clients use the same key, either
                        // client's latest response sets the cookies for both.
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("PREF_COOKIES", (Object) cookies);
                    }
                })
                .build();
        final OkHttpClient.Builder builder1 = new OkHttpClient().newBuilder();
        // The retrieveiceserver client gives up after 5 seconds for connect, read and write.
        mOkHttpClient1 = builder1.connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .cookieJar(new CookieJar() {
                    @Override
                    public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                        List<Cookie> cookies = (List<Cookie>) (HostInterfaceManager.getHostApplicationItf().getGlobalMap()).get("PREF_COOKIES");
                        if (cookies == null) {
                            cookies = new ArrayList<>();
                        }
                        return cookies;
                    }

                    @Override
                    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> cookies) {
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("PREF_COOKIES", (Object) cookies);
                    }
                })
                .build();
    }

    /**
     * s goes out unencrypted as the init_info field. The stored cookies are removed first, so
     * /app/init starts without a previous session's cookies; exeute then stores the returned
     * session id before messaging the handler.
     */
    public static void initSession(String s, InitSessionBaseHandler initSessionBaseHandler) {
        try {
            RequestBody formBody = new FormBody.Builder().add("init_info", s).build();
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("PREF_COOKIES");
            exeute(true, ipAddress + "/app/init", formBody, initSessionBaseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Debounce with a 500 ms window counted from the last accepted tap, which is the only time
     * lastClickTime moves: taps at 0, 300 and 600 ms return false, true, false, since 600 - 0 is
     * not under 500.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


    /*
     * 保持bitmap为本地文件，返回文件名
     * */

    public static String saveBitmapFile(Bitmap bitmap) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        // The name is the local time to the second followed by System.nanoTime() digits, so two
        // saves within the same second still get different names.
        String fileName = formatter.format(new Date()) + System.nanoTime();
        // uploadFile rebuilds this exact path from the returned name, so the two path expressions
        // must stay in step.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + QMCoreApi.parentFileName + "/uploadtemp" +
                File.separator + fileName + ".jpg");
        //创建文件夹
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        try {
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(file));
            try {
                // Written as JPEG at quality 100; a write failure is only printed, and the name is
                // returned even though the file may then be missing or incomplete.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            } finally {
                bos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileName;
    }

    /**
     * Posts nothing when the handler is null; otherwise what is an HTTP status or the local
     * failure code 1000.
     */
    private static void sendMessage(int what, Result result, Handler handler) {
        if (handler == null)
            return;
        Message message = new Message();
        message.obj = result;
        message.what = what;
        handler.sendMessage(message);
    }

    public static void setIPAddress(String IPAddress) {
        ipAddress = IPAddress;
    }

    /**
     * Writes the bitmap to a temporary JPEG through saveBitmapFile, then posts it as the multipart
     * part "file", whose filename is the name without ".jpg". The handler gets the parsed Result
     * with what set to the HTTP status, or obj "" with what left at 0 on network failure or an
     * unparsable body.
     */
    public static void uploadFile(Bitmap bitmap, Handler handler, final String url) {
        //这里不要成员变量，否则数据会串
        final Handler localhandler = handler;
        String fileName = saveBitmapFile(bitmap);
        File sdcardTempFile = new File(Environment.getExternalStorageDirectory() + File.separator + QMCoreApi.parentFileName + "/uploadtemp" +
                File.separator + fileName + ".jpg");

        MediaType MEDIA_TYPE_OCTET = MediaType.parse("application/octet-stream");
        RequestBody fileBody = RequestBody.create(MEDIA_TYPE_OCTET, sdcardTempFile);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, fileBody)
                .build();
        Request request = new Request.Builder()
                .url(ipAddress + url)
                .post(requestBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HostInterfaceManager.getHostApplicationItf().addlog("uploadFile:" + (e == null ? "null" : e.getMessage()));
                Message msg = new Message();
                msg.obj = "";
                localhandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                try {
                    Result result = JsonUtils.jsonToBean(response.body().string(), Result.class);
                    msg.obj = result;
                    msg.what = response.code();
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.obj = "";
                }
                localhandler.sendMessage(msg);
            }
        });
    }
}
