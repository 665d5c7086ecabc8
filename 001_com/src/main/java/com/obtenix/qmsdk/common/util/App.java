/*
 * App is a process-wide holder for SDK state that prefers the host application's shared objects
 * whenever HostInterfaceManager has a host registered, and falls back to its own fields otherwise.
 * getInst shares one instance with the host by storing it in the host's global map under "app" and
 * reading it back on every call. The user, the context and the map itself are resolved host-first.
 * The RTC connection and the two call listeners live in whichever global map is active, under
 * fixed keys. The event methods tell the host about changes by sending messages to the host's
 * global Handler, and they do nothing while no Handler is attached.
 */
package com.obtenix.qmsdk.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugincommon.ContactListUIItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.AESUtil;
import com.obtenix.qmsdk.apprtc.RTCConnection;
import com.obtenix.qmsdk.listener.VideoCallListener;
import com.obtenix.qmsdk.listener.XJBVideoCallListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class App {

    /**
     * Cached instance; getInst overwrites it with the host map's "app" entry whenever that entry
     * exists.
     */
    private static App inst;

    private boolean heartbeat = false;
    private Context context;
    private UserInfo me;
    private Handler global_message;
    /**
     * Fallback map, used only while there is no host or the host's map is null. Entries put here
     * are not visible once the host map starts being returned.
     */
    private Map<String, Object> globalMap = new ConcurrentHashMap<>();
    /**
     * Pool of five threads that runs everything passed to submitTask.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(5);
    /**
     * A zero-length array is used only as the monitor object for submitTask.
     */
    private int [] taskLock  = new int[0];
    private String iv;

    private String key;

    private String sessionid;

    /**
     * Message codes for actionChanged and a show-message event; the other event methods send the
     * plain codes 1, 2 and 3 instead.
     */
    private static final int G_ACTION_MSG = 4;
    private static final int G_SHOWMSG_MSG = 5;
    /**
     * Counts how many "true" heartbeat reports were swallowed since the last applied change; see
     * setHeartbeat.
     */
    private int heartCount = 0;

    public String getIv() {
        return iv;
    }
    public String getKey() {
        return key;
    }

    /**
     * If the host map already holds "app", that object is adopted, so host and plugin share one
     * App; it gets the host's Handler if it lacks one and is written back. Otherwise a new App is
     * built once with a freshly generated AES IV and key and, when a host exists, registered. With
     * no host, global_message stays null and every message-sending method becomes a no-op.
     */
    public static App getInst() {

        if( HostInterfaceManager.getHostApplicationItf()!=null && HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("app")!=null) {
            inst =(App) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("app");
            if(inst.global_message == null)
            {
                inst.global_message = HostInterfaceManager.getHostApplicationItf().getGlobalMessage();
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("app", inst);
            }
        }
        if(inst == null) {
            inst = new App();
            inst.iv = AESUtil.generateIV();
            inst.key = AESUtil.generateKey();
            if (HostInterfaceManager.getHostApplicationItf() != null) {
                inst.global_message = HostInterfaceManager.getHostApplicationItf().getGlobalMessage();
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("app", inst);
            }
        }

        return inst;
    }
    public String getSessionid() {
        return sessionid;
    }
    public void setSessionid(String sessionid) {
        Log.d("main","setSessionid:"+sessionid);
        this.sessionid = sessionid;
    }
    /**
     * Submissions are serialized on taskLock; the task itself runs later on one of the pool's five
     * threads.
     */
    public void submitTask(Runnable task) {
        synchronized (taskLock)
        {
            executorService.submit(task);
        }
    }
    /**
     * The action int is boxed into msg.obj and delivered with what set to G_ACTION_MSG.
     */
    public void actionChanged(int action) {
        if (global_message != null) {
            Message msg = new Message();
            msg.what = G_ACTION_MSG;
            msg.obj = action;

            this.global_message.sendMessage(msg);

        }
    }
    public void bekickoff() {

        if (global_message != null) {
            this.global_message.sendEmptyMessage(1);
        }
    }
    /**
     * Casts whatever is stored under "RTCConnection" in the active map and returns null when
     * nothing is stored.
     */
    public RTCConnection getPeerConnectionClient() {
        return (RTCConnection) this.getGlobalMap().get("RTCConnection");
    }
    public Map<String, Object> getGlobalMap() {

        if (HostInterfaceManager.getHostApplicationItf() != null && HostInterfaceManager.getHostApplicationItf().getGlobalMap()!=null) {
            return HostInterfaceManager.getHostApplicationItf().getGlobalMap();
        } else {
            return globalMap;
        }

    }
    /**
     * When the map's "sdkUser" entry equals "1", the context set through setContext wins over the
     * host's Application. The entry is cast to String, so a non-String value there throws
     * ClassCastException.
     */
    public Context getContext() {
        Object ob = getGlobalMap().get("sdkUser");
        if(ob != null && ((String)ob).equals("1")) return this.context;

        if (HostInterfaceManager.getHostApplicationItf() != null) {
            return HostInterfaceManager.getHostApplicationItf().getApplication();
        } else {
            return context;
        }

    }
    /**
     * These three helpers read the context field directly rather than going through getContext, so
     * setContext must have been called first or they throw NullPointerException.
     */
    public Looper getMainLooper() {
        return context.getMainLooper();
    }
    public PackageManager getPackageManager() {
        return context.getPackageManager();
    }
    public String getPackageName() {
        return context.getPackageName();
    }
    /**
     * Null removes the key rather than storing null, because a ConcurrentHashMap (the fallback
     * map) rejects null values.
     */
    public void setPeerConnectionClient(RTCConnection peerConnectionClient) {

        if (peerConnectionClient == null) {
            this.getGlobalMap().remove("RTCConnection");
        } else {
            this.getGlobalMap().put("RTCConnection", peerConnectionClient);
        }
    }
    public void setContext(Context context) {
        this.context = context;
    }
    /**
     * The host's user wins whenever it is non-null; otherwise the locally stored one is returned.
     */
    public UserInfo getUserMe() {

        if (HostInterfaceManager.getHostApplicationItf()!=null &&  HostInterfaceManager.getHostApplicationItf().get_me() != null) {
            return HostInterfaceManager.getHostApplicationItf().get_me();
        } else {
            return me;
        }
    }
    public boolean isHeartbeat() {
        return heartbeat;
    }
    /**
     * A "true" is applied only on the second consecutive report. Example: from heartCount 0,
     * setHeartbeat(true) raises heartCount to 1 and returns; a second setHeartbeat(true) sets
     * heartbeat to true and resets the count to 0. A "false" applies at once and also resets the
     * count.
     */
    public void setHeartbeat(boolean heartbeat) {
        if(heartbeat==true && heartCount < 1)
        {
            heartCount++;
            return;
        }
        this.heartbeat = heartbeat;
        heartCount =0;
    }
    /**
     * Stored both in the host and locally, so getUserMe returns it whether or not a host is
     * present.
     */
    public void setMe(UserInfo me) {
        if (HostInterfaceManager.getHostApplicationItf() != null) {
            HostInterfaceManager.getHostApplicationItf().set_me(me);
        }
        this.me = me;
    }
    /**
     * Posts a forced host restart to the main looper after wait milliseconds; it needs setContext
     * for the looper and a registered host by the time it runs.
     */
    public void reStartForce(int wait){
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                HostInterfaceManager.getHostApplicationItf().restart(true);
            }
        }, wait);
    }
    /**
     * Delegates only when the "contactview" entry implements ContactListUIItf; otherwise it does
     * nothing.
     */
    public void refreshMystatus() {
        if(getGlobalMap().get("contactview")!=null &&  getGlobalMap().get("contactview") instanceof ContactListUIItf) {
            ((ContactListUIItf)getGlobalMap().get("contactview")).refreshMystatus();
        }

    }
    public void refreshMystatusforce() {
        if(getGlobalMap().get("contactview")!=null &&  getGlobalMap().get("contactview") instanceof ContactListUIItf) {
            ((ContactListUIItf)getGlobalMap().get("contactview")).refreshMystatusforce();
        }
    }

    /**
     * Reads the host Application's own package version; it returns "unknow" with no host or when
     * the package lookup fails.
     */
    public String getVersionName() {
        if (HostInterfaceManager.getHostApplicationItf() != null) {
            PackageManager packageManager = HostInterfaceManager.getHostApplicationItf().getApplication().getPackageManager();
            PackageInfo packageInfo;
            String versionName = "";

            try {
                packageInfo = packageManager.getPackageInfo(HostInterfaceManager.getHostApplicationItf().getApplication().getPackageName(), 0);
                versionName = packageInfo.versionName;
                return versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return "unknow";
            }
        }
        else
        {
            return "unknow";
        }
    }
    /**
     * Returns the host map's "plugin_verion_str" entry as text, or "unknow" when there is no host
     * or no entry.
     */
    public String getPluginVersionName() {

        if (HostInterfaceManager.getHostApplicationItf() != null&&HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("plugin_verion_str")!=null) {
            return HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("plugin_verion_str").toString();
        }
        else
        {
            return "unknow";
        }
    }
    /**
     * Besides sending message 2, it replaces the host's friend list with an empty list.
     */
    public void userNotExist() {

        if (global_message != null) {
            global_message.sendEmptyMessage(2);
        }
        if (HostInterfaceManager.getHostApplicationItf() != null) {
            HostInterfaceManager.getHostApplicationItf().set_friendList(new ArrayList<FriendInfo>());
        }
    }
    public void invalidpwd() {
        if (global_message != null) {
            global_message.sendEmptyMessage(3);
        }
    }
    /**
     * Needs a registered host; there is no local fallback.
     */
    public FriendInfo getFriendById(long friend_id) {

        return HostInterfaceManager.getHostApplicationItf().get_friendById(friend_id);
    }
    /**
     * Returns the stored listener, or a fresh no-op listener that is not stored, so with nothing
     * registered each call builds a new object and events are dropped.
     */
    public XJBVideoCallListener getXJBCallBack() {

        XJBVideoCallListener back = (XJBVideoCallListener) this.getGlobalMap().get("xjbcallback");
        if(back != null) {
            return back;
        } else {
            back = new XJBVideoCallListener() {
                @Override
                public void connected(FriendInfo args) {

                }

                @Override
                public void onBusy(String args) {

                }

                @Override
                public void onAccept(String args) {

                }

                @Override
                public void onInvite(String currentSessionId, List<FriendInfo> mRoom) {

                }

                @Override
                public void onBye(String currentSessionId) {

                }
            };
        }

        return back;
    }
    /**
     * Same pattern as getXJBCallBack, using the "callback" key and VideoCallListener.
     */
    public VideoCallListener getCallBack() {

        VideoCallListener back = (VideoCallListener) this.getGlobalMap().get("callback");
        if(back != null) {
            return back;
        } else {
            back = new VideoCallListener() {
                @Override
                public void connected(String args) {

                }

                @Override
                public void onBusy(String args) {

                }

                @Override
                public void onAccept(String args) {

                }

                @Override
                public void onInvite(String currentSessionId, List<String> mRoom) {

                }

                @Override
                public void onBye(String currentSessionId) {

                }
            };
        }

        return back;
    }
    /**
     * Null unregisters the listener by removing the key, which also keeps null out of the
     * ConcurrentHashMap.
     */
    public void setXJBCallBack(XJBVideoCallListener back) {

        if (back == null) {
            this.getGlobalMap().remove("xjbcallback");
        } else {
            this.getGlobalMap().put("xjbcallback", back);
        }
    }
    public void setCallBack(VideoCallListener back) {

        if (back == null) {
            this.getGlobalMap().remove("callback");
        } else {
            this.getGlobalMap().put("callback", back);
        }
    }
}
