/*
 * Base for reply handlers: each reply arrives as an Android message on the main looper or a given
 * one, is decoded and is routed to the subclass's processMessage or onError. A 200 message with
 * return code 1 has its data AES-decrypted, and ICE server replies get their credentials
 * re-encrypted first. Return code 3 triggers a shared re-login: requests wait in a static queue,
 * InitSessionBaseHandler opens a new session, a login is posted, and the login's outcome replays
 * or fails the whole queue.
 */
package com.obtenix.qmsdk.handler;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.renbenix.common.IceServer;
import com.renbenix.common.c2s.IceServerInfo;
import com.renbenix.common.c2s.LoginInfo;
import com.renbenix.common.c2s.Result;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.util.CipherUtil;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.Tea;
import com.obtenix.qmsdk.QMCoreApi;
import com.obtenix.qmsdk.common.MachineCode;
import com.obtenix.qmsdk.common.util.App;
import com.obtenix.qmsdk.common.util.UpLoadUtil;
import com.obtenix.qmsdk.mqtt.MqttUtil;
import com.obtenix.qmsdk.net.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class ResultHandler extends Handler {
    /**
     * A re-login counts as running while retryLoginStartTime > retryLoginEndTime; retryLogin sets
     * the start and each of its outcomes sets the end. Both start at 0, so the first check finds
     * none running.
     */
    public static long retryLoginStartTime = 0;
    public static long retryLoginEndTime = 0;
    /**
     * Updated on a non-200 message only when the last cause was not 1000 or at least 3000 ms have
     * passed; errors at 0 ms and 1500 ms leave the tick at 0.
     */
    private static long lastToastTick = 0;
    private static int lastToastCause = 0;
    /**
     * When true, a what of 1000 skips that throttle update; the reply still ends in onError(1000).
     */
    private boolean isFaultTolerant = false;
    /**
     * One waiting request: a path, or the markers upload_any and upload_bmp for file and bitmap
     * uploads, plus the post key, payload and handler to answer.
     */
    public class UrlBean {
        private String url;
        private String key;
        private Object obj;
        private ResultHandler handler;

        public ResultHandler getHandler() {
            return handler;
        }

        public String getKey() {
            return key;
        }

        public Object getObj() {
            return obj;
        }

        public String getUrl() {
            return url;
        }

        public void setHandler(ResultHandler handler) {
            this.handler = handler;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setObj(Object obj) {
            this.obj = obj;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Static and shared by every handler: replayed in insertion order after a successful re-login
     * and cleared after either outcome.
     */
    private static List<UrlBean> retryurls = new ArrayList<UrlBean>();
    /**
     * Describe the request this handler answers and are copied into a UrlBean when it is queued;
     * handleMessage nulls all three after each reply.
     */
    private String key;
    private Object obj;
    private String url;
    private Object saveobj;

    /**
     * Compared with retryLoginEndTime on code 3: a request sent after the last re-login ended
     * starts a new one, an older one is simply re-sent.
     */
    private long visitTime;

    @java.lang.Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // what is the transport status: 200 carries a Result in obj; any other value, 1000
        // included, takes the error branch below.
        if (msg.what != 200) {
            HostInterfaceManager.getHostApplicationItf().addlog("R:" + url + ":code:" + msg.what);
        }
        boolean isRet200 = false;

        switch (msg.what) {
            case 200:
                // 正常返回
                isRet200 = true;
                break;
            case 1000:
                break;
            default:
                break;
        }

        if (isRet200) {
            Result ret = (Result) msg.obj;
            if(ret.getRetCode() != 1){
                HostInterfaceManager.getHostApplicationItf().addlog(url + ":r:" + ret.getRetCode());
            }

            switch (ret.getRetCode()) {
                case 1:
                    // Empty data passes through unchanged; otherwise it is decrypted with the
                    // app's key and IV, the same pair initSession wraps for the server.
                    String data = ret.getData();
                    if (!TextUtils.isEmpty(data)) {
                        data = CipherUtil.getDataFromAES(data, App.getInst().getKey(), App.getInst().getIv());
                    }
                    // The ICE reply is re-serialised with each username and password
                    // Tea-encrypted, so the subclass receives them encrypted; a null decrypt
                    // result becomes 1000.
                    if (url != null && url.equals("/app/user/retrieveiceserver")) {
                        if (data == null) {
                            processError(1000);
                            break;
                        } else {
                            IceServerInfo iceserver = JsonUtils.jsonToBean(data, IceServerInfo.class);
                            LinkedList<IceServer> ices = iceserver.getIceServers();
                            LinkedList<IceServer> repices = new LinkedList<IceServer>();
                            for (IceServer ice : ices) {
                                String u, pw;
                                u = ice.getUsername();
                                pw = ice.password;
                                IceServer nice = new IceServer(ice.getUri(), Tea.encrypt(u), Tea.encrypt(pw));
                                repices.add(nice);
                            }
                            iceserver.setIceServers(repices);
                            data = JsonUtils.objectToJson(iceserver);
                        }
                    }
                    // Only the ICE path checks for null, so other paths may hand processMessage
                    // null.
                    processMessage(data);
                    break;
                case 3:
                    // session非法需要重新登录
                    judgementAndRetryLogin();
                    break;
                case 4:
                    // 用户不存在
                    HostInterfaceManager.getHostApplicationItf().addlog("user not exit");
                    PreferenceUtil.getInstance().setIsLogin(false);
                    App.getInst().userNotExist();
                    HostInterfaceManager.getHostApplicationItf().set_me(null);
                    processError(4);
                    break;
                // Codes 6, 7 and 8 all surface as the generic 1000.
                case 6:
                    processError(1000);
                    break;
                case 7:
                    processError(1000);
                    break;
                case 8:
                    processError(1000);
                    break;
                case 9:
                    // 账户在别处已登陆
                    PreferenceUtil.getInstance().setIsLogin(false);
                    HostInterfaceManager.getHostApplicationItf().set_me(null);
                    if (MqttUtil.getInst() != null) {
                        MqttUtil.getInst().finish();
                    }
                    App.getInst().bekickoff();
                    processError(9);
                    break;
                case 11:
                    processError(ret.getRetCode());
                    break;
                case 12:
                    // Only the login flag is cleared and App told; set_me is not called here.
                    PreferenceUtil.getInstance().setIsLogin(false);
                    App.getInst().invalidpwd();
                    processError(12);
                    //用户名密码错误
                    break;
                // Any other code, 11 included, reaches onError unchanged.
                default:
                    processError(ret.getRetCode());
                    break;

            }
        } else {

            // 容错模式只对1000错误生效
            if (!isFaultTolerant || msg.what != 1000) {
                long ctk;
                ctk = System.currentTimeMillis();
                if (lastToastCause != 1000 || ctk - lastToastTick >= 3000) {
                    lastToastCause = 1000;
                    lastToastTick = ctk;
                }
            }
            // Every non-200 message, fault-tolerant or not, ends as onError(1000).
            processError(1000);

        }
        // Cleared after the callback, so processMessage and onError can still read url, key and
        // obj; queuing copies them before this point.
        setKey(null);
        setObj(null);
        setUrl(null);

    }

    /**
     * 判断login的时间并决定是否重试login
     */
    protected void judgementAndRetryLogin() {
        if (retryLoginStartTime > retryLoginEndTime) {
            // 说明正在重试登录
            long now = System.currentTimeMillis();
            // The failing request is a login post while a re-login runs: the re-login is marked
            // ended and only the first queued request is taken off and replayed; the rest stay
            // queued.
            if (url.equals("/app/login")) // 说明正在试着登录账号,别的时候先缓存之前需要重新发送的请求 待登陆成功后自动重试
            {
                retryLoginEndTime = now;
                HostInterfaceManager.getHostApplicationItf().addlog("login error!");
                if (retryurls.size() > 0) {
                    UrlBean bean = retryurls.get(0);
                    retryurls.remove(0);
                    // The markers pick the upload call; any other value is a path for doPost.
                    if (bean.getUrl().equals("upload_any")) {
                        UpLoadUtil.uploadFile((File) bean.getObj(),
                                bean.getHandler());

                    } else if (bean.getUrl().equals("upload_bmp")) {
                        Utilities.uploadFile((Bitmap) bean.getObj(),
                                bean.getHandler(), bean.getKey());
                    } else {
                        Utilities.doPost(bean.getUrl(), bean.getKey(),
                                bean.getObj(), bean.getHandler());
                    }
                }

            } else if (now - retryLoginStartTime >= 10 * 60 * 1000) {
                // Reached when a re-login has run 600000 ms or more: it is treated as over, this
                // request is queued and a new re-login started.
                HostInterfaceManager.getHostApplicationItf().addlog("already login,wait.,retryLoginStartTime="+ retryLoginStartTime+",retryLoginEndTime=" + retryLoginEndTime);
                retryLoginEndTime = now;
                HostInterfaceManager.getHostApplicationItf().addlog("already login,wait. Exceed 10*60*1000");
                addreTryUrl(this);
                retryLogin(this);
            }
            else {

                addreTryUrl(this);// 其他请求先缓存，待登录完成后重发
            }
        } else {
            // With end 1000 and visit 1500 the request left after the last re-login, so a new one
            // starts; with visit 800 a re-login finished after it left, so it is re-sent as is.
            if (retryLoginEndTime < visitTime) {
                // 说明没在重试登录，但是登录完成时间早于本次请求的时间
                HostInterfaceManager.getHostApplicationItf().addlog("retrylogin.");
                addreTryUrl(this);
                retryLogin(this);
            } else {
                HostInterfaceManager.getHostApplicationItf().addlog(
                        "already logined.");
                reSendUrl(this);

            }
        }
    }

    /**
     * Must run before handleMessage clears url, key and obj, or the queued copy would be empty.
     */
    private void addreTryUrl(ResultHandler handler) {
        UrlBean url1 = new UrlBean();
        url1.setUrl(url);
        url1.setKey(key);
        url1.setObj(obj);
        url1.setHandler(handler);
        retryurls.add(url1);
    }

    private void reSendUrl(ResultHandler handler) {
        Utilities.doPost(this.url, this.key, this.obj,
                handler);

    }


    private void retryLogin(final ResultHandler owner) {
        retryLoginStartTime = System.currentTimeMillis();
        // Shared outcome for the whole queue: success replays each queued request, error passes
        // the code to every queued handler; both record the end time and clear the queue.
        ResultHandler final_loginHandler = new ResultHandler() {
            @Override
            public void onError(int errCode) {
                retryLoginEndTime = System.currentTimeMillis();
                for (UrlBean bean : retryurls) {
                    bean.getHandler().onError(errCode);
                }

                retryurls.clear();
            }

            @Override
            public void processMessage(String outJson) {
                retryLoginEndTime = System.currentTimeMillis();
                // The MQTT helper is obtained for the host application and a reconnect started
                // before the queue is replayed.
                MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication());
                MqttUtil.startReconnect(false);
                for (UrlBean bean : retryurls) {
                    if (bean.getUrl().equals("upload_any")) {
                        UpLoadUtil.uploadFile((File) bean.getObj(),
                                bean.getHandler());

                    } else if (bean.getUrl().equals("upload_bmp")) {
                        Utilities.uploadFile((Bitmap) bean.getObj(),
                                bean.getHandler(), bean.getKey());
                    } else {
                        Utilities.doPost(bean.getUrl(), bean.getKey(),
                                bean.getObj(), bean.getHandler());
                    }

                }
                retryurls.clear();
            }
        };

        InitSessionBaseHandler init_sessionHandler = new InitSessionBaseHandler() {
            @Override
            public void onError(int errCode) {
                retryLoginEndTime = System.currentTimeMillis();
                // Every parked request, the owner included, hears about an init session failure,
                // and the queue is cleared.
                final_loginHandler.onError(errCode);
            }

            @Override
            protected void afterInitSession() {
                // Login type 2, stored identity as phone and serial; user type then chosen in
                // order: sdkUser "1" gives 5 with the API key as serial; IsService "1" gives 7, or
                // 6 under ISOLDAPP; else device start_mode gives 2 with identity plus password as
                // serial, otherwise 7, or 1 under ISOLDAPP.
                LoginInfo li = new LoginInfo(App.getInst().getVersionName(), App.getInst().getPluginVersionName(),
                        MachineCode.getMachineCode(HostInterfaceManager.getHostApplicationItf().getApplication()));
                li.setLogin_type(2);
                li.setDevice_serial_num(PreferenceUtil.getInstance()
                        .getIdentity());
                li.setUser_pwd(PreferenceUtil.getInstance().getPassword());
                li.setUser_tel(PreferenceUtil.getInstance().getIdentity());

                Object sdkUser = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("sdkUser");
                String isService = PreferenceUtil.getInstance().getString("IsService", "0");
                if (sdkUser != null && ((String) sdkUser).equals("1")) {
                    li.setUser_type(5);
                    li.setDevice_serial_num(QMCoreApi.getApi_key());
                }else if (isService != null && isService.equals("1")){
                    li.setUser_type(7);
                    if(PreferenceUtil.getInstance().getString("ISOLDAPP","0").equals("1")){
                        li.setUser_type(6);
                    }
                } else {
                    /*
                        判断当前启动模式（start_mode）
                     */
                    if (PluginCommon.start_mode.equals("obtenix.device")) {
                        // Only this branch updates the stored type, matching the user type sent:
                        // 2, 7 or 1.
                        PreferenceUtil.getInstance().setType(2);
                        li.setDevice_serial_num(PreferenceUtil.getInstance()
                                .getIdentity()
                                + PreferenceUtil.getInstance().getPassword());
                        li.setUser_type(2);

                    } else {
                        PreferenceUtil.getInstance().setType(7);
                        li.setUser_type(7);
                        if(PreferenceUtil.getInstance().getString("ISOLDAPP","0").equals("1")){
                            PreferenceUtil.getInstance().setType(1);
                            li.setUser_type(1);
                        }
                    }
                }
                li.setDev_id(PreferenceUtil.getInstance().getDevID());
                // The reply goes to final_loginHandler, which settles the queue.
                Utilities.doPost("/app/login", "logininfo", li, final_loginHandler);

            }
        };

        // Without both identity and password no login is tried. Every parked request gets 4, the
        // same code as the user-missing reply, and the re-login is marked finished.
        if (!PreferenceUtil.getInstance().getIdentity().isEmpty()
                && !PreferenceUtil.getInstance().getPassword().isEmpty()) {
            init_sessionHandler.initSession();
        } else {
            retryLoginEndTime = System.currentTimeMillis();
            HostInterfaceManager.getHostApplicationItf().addlog(
                    "user info not exist!");
            final_loginHandler.onError(4); // 用户不存在
        }

    }

    private void processError(int retCode) {


        onError(retCode);
    }

    /**
     * Gets the server code (4, 9, 12 and others) or 1000 for transport failures, codes 6 to 8 and
     * a failed ICE decrypt.
     */
    public abstract void onError(int errCode);

    /**
     * Gets the decrypted data for return code 1, possibly empty or null.
     */
    public abstract void processMessage(String outJson); // on finished

    public ResultHandler(Looper loop) {
        super(loop);
        isFaultTolerant = false;
    }

    /**
     * Uses the host application's main looper, so callbacks run on the UI thread.
     */
    public ResultHandler() {
        super(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper());
        isFaultTolerant = false;
    }

    public String getKey() {
        return key;
    }

    public Object getObj() {
        return obj;
    }

    public Object getSaveobj() {
        return saveobj;
    }

    public String getUrl() {
        return url;
    }

    public long getVisitTime() {
        return visitTime;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public void setSaveobj(Object saveobj) {
        this.saveobj = saveobj;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVisitTime(long visitTime) {
        this.visitTime = visitTime;
    }

    public boolean isFaultTolerant() {
        return isFaultTolerant;
    }

    public void setIsFaultTolerant(boolean isFaultTolerant) {
        this.isFaultTolerant = isFaultTolerant;
    }

}
