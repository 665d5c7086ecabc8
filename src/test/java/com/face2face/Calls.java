package com.face2face;

import com.renbenix.common.WebRtcIIExpNotification;
import com.renbenix.common.bean.RelationInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.common.c2s.IceServerInfo;
import com.renbenix.common.c2s.LoginInfo;
import com.renbenix.common.c2s.LoginResult;
import com.renbenix.plugin.substitute.entity.Attendant;
import com.renbenix.plugin.substitute.entity.CheckOLNotification;
import com.renbenix.util.JsonUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

/**
 * The other copy of the app in a call: what its CallUtils sends and reads over the broker (2001 signalling with
 * the app's WebRtcIIExpNotification), as another phone running the app would.
 */
final class Calls {
    private static final Map<Outside.Peer, List<String>> signals = new HashMap<>();

    private Calls() {
    }

    /**
     * Makes the account (tel, pwd) and the peer friends through the server's friend routes, as their apps do: the
     * peer asks, the account accepts from a copy of its app on another phone. Returns the account's user.
     */
    static UserInfo befriend(String tel, String pwd, Outside.Peer peer) throws Exception {
        Outside.Copy copy = new Outside.Copy();
        LoginInfo info = new LoginInfo("1.0", "1.0", "copy-" + tel);
        info.setLogin_type(1);
        info.setUser_tel(tel);
        info.setUser_pwd(pwd);
        info.setUser_type(7);
        UserInfo me = ((LoginResult) JsonUtils.jsonToBean(copy.post("/app/login", "logininfo", info), LoginResult.class)).getUser().get(0);
        peer.http.post("/app/relation/addfriend", "relationinfo", relation(me.getId()));
        copy.post("/app/relation/addfriend", "relationinfo", relation(peer.me.getId()));
        return me;
    }

    private static RelationInfo relation(long friend) {
        RelationInfo r = new RelationInfo();
        r.setFriend_id(friend);
        return r;
    }

    /** The peer's app answers the app's online check (1012) with its own (1013), as OnlineCheckProcessor does. */
    static void answerOnlineCheck(App app, Outside.Peer peer) throws Exception {
        String[] check = new String[1];
        if (!app.until(() -> (check[0] = await(peer, 1012)) != null, 10000)) throw new AssertionError("no online check reached " + peer.me.getId());
        CheckOLNotification reply = (CheckOLNotification) JsonUtils.jsonToBean(check[0], CheckOLNotification.class);
        String to = reply.getTopic_tome();
        reply.setNotify_type(1013);
        reply.setTopic_tome(peer.me.getTopic_tome());
        reply.setTopic_aboutme(peer.me.getTopic_aboutme());
        reply.setUid(peer.me.getId());
        peer.send(to, reply);
        if (!app.until(() -> online(peer) == 2, 3000)) throw new AssertionError("the app does not show " + peer.me.getId() + " online");
    }

    /**
     * The peer's app, told of a bind, checks the device online (1012) as its friend list refresh does; the device,
     * which doesn't know it yet, fetches its friends and checks them back, answered at once. What reaches the device
     * while it logs in again is lost.
     */
    static void checkOnline(App app, Outside.Peer peer) throws Exception {
        CheckOLNotification check = new CheckOLNotification();
        check.setNotify_type(1012);
        check.setUid(peer.me.getId());
        check.setTopic_tome(peer.me.getTopic_tome());
        check.setTopic_aboutme(peer.me.getTopic_aboutme());
        String device = com.renbenix.plugincommon.HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome();
        for (int i = 0; i < 3 && !app.until(() -> peer.has(1012), 4000); i++) peer.send(device, check);
        answerOnlineCheck(app, peer);
    }

    private static int online(Outside.Peer peer) {
        com.renbenix.common.bean.FriendInfo f = com.renbenix.plugincommon.HostInterfaceManager.getHostApplicationItf().get_friendById(peer.me.getId());
        return f == null ? 0 : f.getUser_online();
    }

    /**
     * The peer's app answers the app's request for its contacts (1030) as FriendListRequestHandler does: its friend
     * list (1031), the given accounts online.
     */
    static void answerFriendList(App app, Outside.Peer peer, Outside.Peer... online) throws Exception {
        if (!app.until(() -> await(peer, 1030) != null, 5000)) throw new AssertionError("no contact request reached " + peer.me.getId());
        List<com.renbenix.common.bean.FriendInfo> friends = ((com.renbenix.common.c2s.FriendListResult) JsonUtils.jsonToBean(
                peer.http.post("/app/relation/getfriend", "f", ""), com.renbenix.common.c2s.FriendListResult.class)).getFriendlst();
        for (com.renbenix.common.bean.FriendInfo f : friends) {
            for (Outside.Peer o : online) if (o.me.getId() == f.getFriend_id()) f.setUser_online(2);
        }
        com.renbenix.common.c2c.GetFriendNotification reply = new com.renbenix.common.c2c.GetFriendNotification();
        reply.setNotify_type(1031);
        reply.setFriendInfoList(friends);
        peer.send(com.renbenix.plugincommon.HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome(), reply);
    }

    private static String await(Outside.Peer peer, int type) {
        try {
            return peer.await(type, 0);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The next 2001 signal of the type ("offer", "answer", "candidate", "bye", "hangup") that reached the peer, as JSON; null if none came in time. */
    static String await(App app, Outside.Peer peer, String type, long ms) {
        String[] found = new String[1];
        app.until(() -> (found[0] = take(peer, type)) != null, ms);
        return found[0];
    }

    private static String take(Outside.Peer peer, String type) {
        List<String> got = signals.computeIfAbsent(peer, p -> new ArrayList<>());
        try {
            for (String m; (m = peer.await(2001, 0)) != null; ) got.add(m);
            for (String m : got) {
                if (type.equals(new JSONObject(msg(m)).optString("type"))) {
                    got.remove(m);
                    return m;
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return null;
    }

    static String msg(String json) {
        return ((WebRtcIIExpNotification) JsonUtils.jsonToBean(json, WebRtcIIExpNotification.class)).getMsg();
    }

    /** The peer's app answers the offer: its answer SDP and its candidate, in the call's group. */
    static void answer(Outside.Peer peer, String topic, String group) throws Exception {
        signal(peer, topic, new JSONObject().put("type", "answer").put("orientation", "portrait").put("groupId", group)
                .put("sdp", "v=0\r\no=- 2 2 IN IP4 0.0.0.0\r\ns=-\r\nt=0 0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\n"));
        candidate(peer, topic, group);
    }

    /**
     * The peer's app calls the account: the ICE servers it got from the server, its offer with the call's new group
     * (the callee's id first, as a phone makes it) and its candidate; each flag of the offer set ("isMcall": a
     * monitoring call, watched through the callee's camera with no call screen there; "needrecording"). Returns the
     * group.
     */
    static String call(Outside.Peer peer, UserInfo callee, String... flags) throws Exception {
        return call(peer, callee, List.of(), flags);
    }

    /** As above, the offer listing the others as attendants whom the callee is to call ("SENDOFFER"). */
    static String call(Outside.Peer peer, UserInfo callee, List<Outside.Peer> others, String... flags) throws Exception {
        String group = callee.getId() + "," + System.currentTimeMillis() + "000001";
        IceServerInfo ice = (IceServerInfo) JsonUtils.jsonToBean(peer.http.post("/app/user/retrieveiceserver", "ice", ""), IceServerInfo.class);
        WebRtcIIExpNotification n = new WebRtcIIExpNotification();
        n.setNotify_type(2001);
        n.setName(peer.me.getUser_name());
        n.setTopic(peer.me.getTopic_tome());
        n.setIceServers(ice.getIceServers());
        JSONObject offer = new JSONObject().put("type", "offer").put("orientation", "portrait").put("groupId", group)
                .put("sdp", "v=0\r\no=- 1 2 IN IP4 0.0.0.0\r\ns=-\r\nt=0 0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\n");
        for (String flag : flags) offer.put(flag, "1");
        List<Attendant> attendants = new ArrayList<>();
        for (Outside.Peer o : others) attendants.add(new Attendant(o.me.getId(), o.me.getTopic_tome(), "SENDOFFER"));
        n.setAttendants(attendants);
        n.setMsg(offer.toString());
        peer.send(callee.getTopic_tome(), n);
        candidate(peer, callee.getTopic_tome(), group);
        return group;
    }

    static void candidate(Outside.Peer peer, String topic, String group) throws Exception {
        signal(peer, topic, new JSONObject().put("type", "candidate").put("label", 0).put("id", "0").put("groupId", group)
                .put("candidate", "candidate:1 1 udp 2122260223 " + java.net.InetAddress.getLoopbackAddress().getHostAddress() + " 9 typ host"));
    }

    static void bye(Outside.Peer peer, String topic) throws Exception {
        signal(peer, topic, new JSONObject().put("type", "bye"));
    }

    static void signal(Outside.Peer peer, String topic, JSONObject msg) throws Exception {
        WebRtcIIExpNotification n = new WebRtcIIExpNotification();
        n.setNotify_type(2001);
        n.setMsg(msg.toString());
        peer.send(topic, n);
    }
}
