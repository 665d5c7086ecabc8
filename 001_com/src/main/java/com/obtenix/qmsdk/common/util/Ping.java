/*
 * Measures TCP connect latency to ICE servers. Each Connector is a thread with its own Selector
 * that makes a non-blocking connect to one Target on the static port and records start and finish
 * timestamps or the failure. ping() starts a connector and adds it to conList, so init() must run
 * first to create the list. finish() stops and joins every connector, then copies each elapsed
 * time, or 500 on failure or timeout, into its PingIceServerBean. main is a standalone variant
 * that prints the results after a 500 ms window.
 */
package com.obtenix.qmsdk.common.util;

import com.renbenix.common.IceServer;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugin.substitute.common.PingIceServerBean;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

public class Ping {

    /**
     * Running connectors shared by init, ping and finish; it stays null until init. A
     * CopyOnWriteArrayList lets iteration proceed while ping adds entries.
     */
    static List conList;

    /**
     * Each connector is shut down and joined before its result is copied, so the timestamps are
     * final when read. An exception ends the loop early, but the finally block still empties the
     * list.
     */
    public static void finish() {
        if(conList == null) return;
        try {
            Iterator itera = conList.iterator();
            while(itera.hasNext()) {
                Connector conn = (Connector)itera.next();
                conn.shutdown();
                conn.join();
                conn.getTt().finish();

            }


        } catch(Exception e)
        {
            HostInterfaceManager.getHostApplicationItf().addlog("ping finish:"+e.getMessage());
        } finally {
            conList.clear();

        }
    }
    /**
     * Creates the list on first use, then stops and joins any leftover connectors without
     * recording their results, and clears the list.
     */
    public static void init() {
        if(conList == null)
        conList = new CopyOnWriteArrayList();

        try {
            Iterator itera = conList.iterator();
            while(itera.hasNext()) {
                Connector conn = (Connector)itera.next();
                conn.shutdown();
                conn.join();

            }


        } catch(Exception e)
        {
            HostInterfaceManager.getHostApplicationItf().addlog("ping init:"+e.getMessage());
        } finally {
            conList.clear();

        }
    }
    @SneakyThrows
    public static void main(String [] args) {

        List pingList = null;
        IceServer iceSvr = new IceServer("turn:203.0.113.1:34708","","");
        int arg_base = 0;

        String[] strConn = new String[] {getIPOnly(iceSvr.getUri()),"203.0.113.2","203.0.113.3","203.0.113.4","203.0.113.1","203.0.113.5","203.0.113.6",
        "203.0.113.3","203.0.113.4","203.0.113.1","203.0.113.5","203.0.113.6" };

        // a leading numeric entry overrides the port
        if (Pattern.matches("[0-9]+", strConn[arg_base])) {
            // port is static, so this override applies to every Target built afterwards.
            port = Integer.parseInt(strConn[arg_base]);
            arg_base++;
        }

        pingList = new CopyOnWriteArrayList();

        for (int i=arg_base; i<strConn.length; i++) {
            String host = strConn[i];

            Connector conn = new Connector();
            conn.set(new Target(host));

            conn.start();
            pingList.add(conn);

        }


        // Connectors still pending when this window closes have neither a finish time nor a
        // failure, so show reports "Timed out".
        Thread.sleep(500);
        Iterator itera = pingList.iterator();
        while(itera.hasNext()) {
            Connector conn = (Connector)itera.next();
            conn.shutdown();
            conn.join();
            if(conn.getTt().shown == false) conn.getTt().show();

        }
    }

    /**
     * Port used for every Target; Target keeps only the host from the ICE URI and ignores the
     * URI's own port.
     */
    static int port = 34708;

    /**
     * Requires a prior init(); the connector thread is started before it is added to conList.
     */
    public static void ping(PingIceServerBean iceSvr) {
        try {
            Connector conn = new Connector();
            conn.set(new Target(iceSvr));
            conn.start();
            conList.add(conn);

        } catch(Exception ex) {
            ex.printStackTrace();
            HostInterfaceManager.getHostApplicationItf().addlog("ping ping:"+ex.getMessage());
        }
    }

    /**
     * Drops the first five characters (the length of "turn:" or "stun:") and keeps the text up to
     * the next colon, e.g. "turn:host:34708" gives "host:34708", then "host". Without a later
     * colon, indexOf returns -1 and substring throws.
     */
    static private String getIPOnly(String url) {

        String sVar = url.substring(5);

        return sVar.substring(0,sVar.indexOf(":"));
    }
    /**
     * One measured endpoint. If name resolution fails, failure is set and address stays null.
     */
    static class Target {
        InetSocketAddress address;
        SocketChannel channel;
        Exception failure;
        boolean shown = false;
        private PingIceServerBean iceServer;

        /**
         * connectFinish stays 0 until a connect completes, and show and finish use that 0 as "not
         * connected".
         */
        long connectStart;
        long connectFinish = 0;

        Target(PingIceServerBean iceServer) {
            this.iceServer = iceServer;
            try {
                InetAddress ia = InetAddress.getByName(getIPOnly(this.iceServer.getIceServer().getUri()));
                address = new InetSocketAddress(ia, port);

            } catch (IOException x) {
                failure = x;
            }
        }
        Target(String host) {
            try {
                address = new InetSocketAddress(InetAddress.getByName(host),
                        port);
            } catch (IOException x) {
                failure = x;
            }
        }

        /**
         * Precedence is elapsed time, then failure, then timeout.
         */
        void show() {
            String result;
            if (connectFinish != 0)
                result = Long.toString(connectFinish - connectStart) + "ms";
            else if (failure != null)
                result = failure.toString();
            else
                result = "Timed out";
            System.out.println(address + " : " + result);
            shown = true;
        }
        /**
         * Example: connectStart 1000 and connectFinish 1042 store 42; a failure or timeout stores
         * 500.
         */
        void finish() {
            if (connectFinish != 0) {
                iceServer.setTime((int)(connectFinish - connectStart));
            }
            else if (failure != null) {
                iceServer.setTime(500);
            }
            else {
                iceServer.setTime(500);

            }
        }
    }

    /**
     * One thread per target; the shutdown flag is volatile because shutdown() is called from
     * another thread.
     */
    static class Connector extends Thread {

        Selector sel;

        public Target getTt() {
            return tt;
        }

        Target tt;
        volatile boolean shutdown = false;
        Connector() throws IOException {
            setName("Connector");
            sel = Selector.open();
        }

        /**
         * wakeup() makes a blocked select() return so run sees the flag.
         */
        void shutdown() {
            shutdown = true;
            sel.wakeup();
        }

        void set(Target tt) {
            this.tt = tt;
        }


        /**
         * An immediate connect records 0 ms. Otherwise wakeup() makes the first select() in run
         * return at once, so processPendingTargets registers the channel before the thread blocks.
         */
        void connect() {
            SocketChannel sc = null;
            try {
                sc = SocketChannel.open();
                sc.configureBlocking(false);
                boolean connected = sc.connect(tt.address);
                tt.channel = sc;
                tt.connectStart = System.currentTimeMillis();
                if (connected) {
                    // the connection was established immediately
                    tt.connectFinish = tt.connectStart;
                    sc.close();
                } else {
                    sel.wakeup();
                }
            } catch (IOException x) {
                if (sc != null) {
                    try {
                        sc.close();
                    } catch (IOException e) {
                        HostInterfaceManager.getHostApplicationItf().addlog("ping sc.close()："+x.getMessage());
                    }
                }
                tt.failure = x;
                HostInterfaceManager.getHostApplicationItf().addlog("ping open："+x.getMessage());
            }
        }

        /**
         * Each key is removed from the selected set so it is not handled again. A completed
         * connect cancels the key, stamps the finish time and closes the channel.
         */
        @SneakyThrows
        void processSelectedKeys() {

            for (Iterator i = sel.selectedKeys().iterator(); i.hasNext();) {
                SelectionKey sk = (SelectionKey)i.next();
                i.remove();

                Target tt = (Target)sk.attachment();
                SocketChannel sc = (SocketChannel)sk.channel();
                try {
                    if (sc.finishConnect()) {
                        sk.cancel();
                        tt.connectFinish = System.currentTimeMillis();
                        sc.close();

                    }
                } catch (IOException x) {
                    sc.close();
                    tt.failure = x;
                    HostInterfaceManager.getHostApplicationItf().addlog("ping processSelectedKeys："+x.getMessage());

                }
            }
        }

        /**
         * Runs on every loop pass. After a completed connect the channel is closed, so registering
         * throws ClosedChannelException and failure gets set, but show and finish check
         * connectFinish first and still report the time. When open failed, channel is null, which
         * the generic branch handles.
         */
        @SneakyThrows
        void processPendingTargets() {

                try {
                    tt.channel.register(sel, SelectionKey.OP_CONNECT, tt);
                } catch (IOException x) {
                    tt.channel.close();
                    tt.failure = x;

                    if(x.getMessage() != null)
                    HostInterfaceManager.getHostApplicationItf().addlog("ping register："+x.getMessage());
                } catch(Exception e) {
                    if (tt.channel != null) tt.channel.close();
                    tt.failure = e;

                    if(e.getMessage() != null)
                    HostInterfaceManager.getHostApplicationItf().addlog("ping register："+e.getMessage());
                }

        }

        /**
         * The loop ends only once shutdown is seen after a select; IOExceptions are logged and the
         * loop continues.
         */
        public void run() {
            connect();
            for (;;) {
                try {
                    int n = sel.select();
                    if (n > 0) {
                        processSelectedKeys();
                    }
                    processPendingTargets();
                    if (shutdown) {
                        if (tt.channel != null) tt.channel.close();
                        sel.close();
                        return;
                    }
                } catch (IOException x) {
                    x.printStackTrace();
                    HostInterfaceManager.getHostApplicationItf().addlog("ping select："+x.getMessage());
                }
            }
        }

    }


}
