/*
 * Probes ICE servers and builds a ranked server list from the results. Each call to ping handles
 * one run. It clears the shared static list, gives every server whose URI contains "turn:" to
 * Ping, and keeps the other servers only while the "qzzf" preference is "0". It then waits a fixed
 * 500 ms, calls Ping.finish, and sends the run's pingId to the handler. sortPingIceServer reads
 * whatever the last run left in that static list. It returns up to three turn servers in sorted
 * order, optionally followed by stun copies of them.
 */
package com.obtenix.qmsdk.common.util;

import android.os.Handler;
import android.util.Log;

import com.renbenix.common.IceServer;
import com.renbenix.util.PreferenceUtil;
import com.obtenix.qmsdk.common.IceServerComparator;
import com.renbenix.plugin.substitute.common.PingIceServerBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * ping工具类
 *
 */
public class PingUtil {

    /**
     * Filled by ping and read by sortPingIceServer; cleared at the start of every ping run, so it
     * holds only the latest run's entries.
     */
    public static List<PingIceServerBean> pingIceServer = new ArrayList<>();
    /**
     * Incremented once per ping call and sent as the message code, so the handler can tell which
     * run just finished.
     */
    public static int pingId = 0;
    /**
     * Zero-length array used only as a monitor; ping holds it for the whole run, including the
     * sleep, so concurrent calls run one after another.
     */
    private static Object[] lock = new Object[0];

    /**
     * 执行ping操作
     *
     * @param serverList
     */
    public static void ping(List<IceServer> serverList, final Handler handler) {
        synchronized (lock) {
            pingId += 1;
            pingIceServer.clear();
            // Ping is initialised before any bean is handed to it and finished only after the wait
            // below.
            Ping.init();
            for (IceServer server : serverList) {
                if (server.getUri().contains("turn:")) {
                    PingIceServerBean pingIceServerBean = new PingIceServerBean();
                    pingIceServerBean.setIceServer(server.clone());
                    // Every bean starts at 500; non-turn beans are never passed to Ping.ping, so
                    // nothing here changes their value.
                    pingIceServerBean.setTime(500);
                    pingIceServer.add(pingIceServerBean);
                    Ping.ping(pingIceServerBean);
                } else {
                    // Non-turn servers are only recorded, never probed, and only while "qzzf"
                    // (default "0") reads "0".
                    if (PreferenceUtil.getInstance().getString("qzzf", "0").equals("0")) {
                        PingIceServerBean pingIceServerBean = new PingIceServerBean();
                        pingIceServerBean.setIceServer(server.clone());
                        pingIceServerBean.setTime(500);
                        pingIceServer.add(pingIceServerBean);
                    }
                }
            }
            try {
                // The caller's thread blocks here for at least 500 ms while still holding the
                // lock.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Ping.finish();
            // Message code equals this run's pingId, e.g. 3 on the third call.
            handler.sendEmptyMessage(pingId);
        }
    }

    /**
     * 融合pingTurn和stun，按时间从小到大排列
     */
    public static LinkedList<IceServer> sortPingIceServer() {
        LinkedList<IceServer> result = new LinkedList<>();

        // Sorts the shared list in place, so the new order stays after this method returns.
        Collections.sort(pingIceServer, new IceServerComparator());
        List<PingIceServerBean> temp = new ArrayList<>();

        // These stay empty strings if no non-turn entry is seen.
        String username = "";
        String password = "";
        int count = 0;

        for (PingIceServerBean pingIceServerBean : pingIceServer) {
            if (pingIceServerBean.getIceServer().getUri().contains("turn:")) {                  //turn默认最多用3个
                // With five turn beans after sorting, only the first three are used; later ones
                // are skipped.
                if (count < 3) {
                    Log.e("sub", "turn:" + pingIceServerBean.getIceServer().getUri());
                    IceServer iceServer = pingIceServerBean.getIceServer();
                    result.add(iceServer);
                    temp.add(pingIceServerBean);
                    count++;
                }
            } else {
                if (PreferenceUtil.getInstance().getString("qzzf", "0").equals("0")) {
                    // Overwritten on each non-turn entry, so the stun copies get the credentials
                    // of the last such entry in sorted order.
                    username = pingIceServerBean.getIceServer().getUsername();
                    password = pingIceServerBean.getIceServer().getPassword();
                }
            }
        }

        // With turn servers A, B and C kept, the result is A, B, C, then their stun copies, so at
        // most six entries.
        if (PreferenceUtil.getInstance().getString("qzzf", "0").equals("0")) {
            for (PingIceServerBean t : temp) {
                // Only the first "turn:" in the URI is replaced, e.g. "turn:host:3478" becomes
                // "stun:host:3478".
                IceServer iceServer = new IceServer(t.getIceServer().getUri().replaceFirst("turn:", "stun:"), username, password);
                result.add(iceServer);
            }
        }
        return result;
    }
}
