/*
 * Runs the system ping binary against the host part of an ICE server URI and records the first
 * reported round-trip time in PingUtil.pingIceServer. run converts PING_TIMEOUT from milliseconds
 * to whole seconds, rounding up: (500 + 999) / 1000 = 1. ping passes the arguments as an array, so
 * no shell is involved, and reads the output until a line counts as a reply. getCheckResult turns
 * a "time=" value below the timeout into a stored or averaged time.
 */
package com.obtenix.qmsdk.common.util;

import com.renbenix.common.IceServer;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugin.substitute.common.PingIceServerBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingThread extends Thread {
    private IceServer iceServer;
    private final int PING_TIMEOUT = 500;

    public PingThread (IceServer iceServer) {
        super();
        this.iceServer = iceServer;
    }

    /**
     * 获取检测结果
     */
    private int getCheckResult(String content) {
        int result = 0;

        Pattern pattern = Pattern.compile("time=\\d+", Pattern.CASE_INSENSITIVE);
        HostInterfaceManager.getHostApplicationItf().addlog(content);
        Matcher matcher = pattern.matcher(content);

        while (matcher.find()) {
            result = 1;
            String group = matcher.group(0);
            if (Integer.parseInt(group.substring(5)) >= PING_TIMEOUT) {
                result = 0;
                break;
            }
            else {
                PingIceServerBean pingIceServerBean = null;
                for(PingIceServerBean bean : PingUtil.pingIceServer) {
                    if(bean.getIceServer().equals(iceServer)) {
                        pingIceServerBean = bean;
                        break;
                    }
                }
                if(pingIceServerBean == null)
                {
                    pingIceServerBean = new PingIceServerBean();
                    pingIceServerBean.setIceServer(iceServer);
                    pingIceServerBean.setTime(Integer.parseInt(group.substring(5)));
                    PingUtil.pingIceServer.add(pingIceServerBean);
                }
                else
                {
                    int first_time = pingIceServerBean.getTime();
                    int second_time = Integer.parseInt(group.substring(5));
                    pingIceServerBean.setTime((first_time + second_time)/2);
                }


            }

            break;
        }
        return result;
    }

    private String getIPOnly(String url) {
        String sVar = url.substring(5);
        return sVar.substring(0,sVar.indexOf(":"));
    }
    /**
     * Hosts that are empty or start with "-" are refused, so they cannot be read as ping options.
     */
    public boolean ping(String ip, int pingTimes, int timeOut) {
        BufferedReader in = null;
        Runtime r = Runtime.getRuntime();  // 将要执行的ping命令
        if (ip == null || ip.isEmpty() || ip.startsWith("-")) {
            HostInterfaceManager.getHostApplicationItf().addlog("ping invalid host:" + ip);
            return false;
        }
        String[] pingCommand = new String[] {
                "/system/bin/ping", "-c", String.valueOf(pingTimes), "-w", String.valueOf(timeOut), ip
        };

        Process p = null;
        try   {
            // 执行命令并获取输出
            p = r.exec(pingCommand);
            in = new BufferedReader(new InputStreamReader(p.getInputStream()));

            // 逐行检查输出,计算类似出现=23ms TTL=62字样的次数
            int connectedCount = 0;
            // The first output line is read and discarded before the loop, so only the reply lines
            // are checked.
            String content = in.readLine();
            while ((content = in.readLine()) != null) {
                connectedCount += getCheckResult(content);
                // Stops at the first counted reply, so at most one time is recorded per run even
                // though pingTimes is 3.
                if (connectedCount > 0) {
                    break;
                }
            }
            // 如果出现类似=23ms TTL=62这样的字样则返回真
            return connectedCount > 0;
        } catch (Exception ex) {
            HostInterfaceManager.getHostApplicationItf().addlog("ping ex:"+ex.getMessage());
            return false;

        } finally{
            // Closes the reader and error stream and destroys the process, so an early break does
            // not leave ping running.
            try {
                if (in != null) {
                    in.close();
                }
                if (p != null) {
                    p.getErrorStream().close();
                }
            } catch (IOException e) {
                HostInterfaceManager.getHostApplicationItf().addlog("in.close() ex:"+e.getMessage());
            }
            if (p != null) {
                p.destroy();
            }
        }
     }

    @Override
    public void run() {
        super.run();

        ping(getIPOnly(iceServer.getUri()), 3, (PING_TIMEOUT + 999) / 1000);

    }
}
