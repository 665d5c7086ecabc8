package com.renbenix.plugin.substitute.call;

import android.os.Bundle;

import com.face2face.R;
import com.google.gson.reflect.TypeToken;
import com.obtenix.qmsdk.QMCoreApi;
import com.obtenix.qmsdk.listener.Conversation;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.MsgInfo;
import com.renbenix.plugin.substitute.base.MasterHistoryFragment;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.OrderStatusChangeMessageUtil;
import com.renbenix.plugin.substitute.entity.MsgNotify;
import com.renbenix.plugin.substitute.entity.OrderInfo;
import com.renbenix.plugin.substitute.entity.OrderStateNotify;
import com.renbenix.plugin.substitute.fragment.sub.BlackFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubAlbumFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubContactFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubLedFragment;
import com.renbenix.plugin.substitute.fragment.sub.album.AlbumShowFragment;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.ContactListUIItf;
import com.renbenix.plugincommon.HostApplicationItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.VideoHistory;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.WakeLockMgr;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Receives the messages pulled from the server (msg_type 1 text, 2 voice, 3 picture; others are
 * service notices, 10 an order's new state). Each chat message goes into the history and the notices; on a device,
 * notices and texts show on the LED board and pictures in the album, on a phone the contact list is refreshed and an
 * order's state shows on the notices page.
 */
public class MessageReceiver implements Conversation {

    @Override
    public void getMessage(String msgJson) {
        List<MsgInfo> msgs = JsonUtils.jsonToList(msgJson, new TypeToken<List<MsgInfo>>() {
        }.getType());
        if (msgs == null || msgs.isEmpty()) {
            return;
        }
        HostApplicationItf host = HostInterfaceManager.getHostApplicationItf();
        List<MsgInfo> notes = new ArrayList<>();
        LinkedList<MsgInfo> pics = new LinkedList<>();
        for (MsgInfo msg : msgs) {
            addHistory(msg);
            if (msg.getMsg_type() == 3) {
                pics.add(msg);
            } else {
                notes.add(msg);
            }
        }
        FragmentController fc = FragmentController.getInstance();
        if (MasterHistoryFragment.class.getName().equals(fc.currentTag)) {
            // the history on screen shows them at once, read
            ((MasterHistoryFragment) fc.getFragmentByTag(fc.currentTag)).onShow();
        }
        if (!PluginCommon.start_mode.equals("obtenix.device")) {
            for (MsgInfo note : notes) {
                if (note.getMsg_type() == 10) {
                    orderState(note);
                }
            }
            Object view = host.getGlobalMap().get("contactview");
            if (view instanceof ContactListUIItf) {
                ((ContactListUIItf) view).changeListOnly();
            }
            host.addIconToStatusbar(ResourceStrings.getString(R.string.receive_));
            return;
        }
        boolean inCall = "call_in".equals(fc.currentTag) || "call_out".equals(fc.currentTag);
        if (!notes.isEmpty()) {
            List<MsgInfo> board = (List<MsgInfo>) host.getGlobalMap().get("new_msg_list");
            board.addAll(0, notes);
            host.getGlobalMap().put("new_msg_list", board);
            if (PreferenceUtil.getInstance().getCallringring()) {
                host.playTipSound();
            }
            if (!inCall) {
                show(SubLedFragment.class.getName(), null);
            }
        }
        if (pics.isEmpty()) {
            return;
        }
        if (inCall) {
            // Shown when the call ends (CallFragment reads "picList").
            LinkedList<MsgInfo> queued = (LinkedList<MsgInfo>) host.getGlobalMap().get("picList");
            if (queued == null) {
                queued = new LinkedList<>();
            }
            queued.addAll(pics);
            host.getGlobalMap().put("picList", queued);
        } else if (AlbumShowFragment.class.getName().equals(fc.currentTag)) {
            ((AlbumShowFragment) fc.getFragmentByTag(fc.currentTag)).newPhoto(pics);
        } else if (SubAlbumFragment.class.getName().equals(fc.currentTag)) {
            ((SubAlbumFragment) fc.getFragmentByTag(fc.currentTag)).newPhoto(pics);
        } else if (QMCoreApi.judgeFunction("btcpic")) {
            SubContactFragment contacts = (SubContactFragment) fc.getFragmentByTag(SubContactFragment.class.getName());
            if (contacts != null) {
                contacts.tipsAlbum(pics);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("newpic_list", pics);
            show(SubAlbumFragment.class.getName(), bundle);
        }
    }

    @Override
    public void getMessageError(int errorCode) {
        HostInterfaceManager.getHostApplicationItf().addlog("MessageReceiver error:" + errorCode);
    }

    /** Wakes from the black screen and brings the app forward (back goes to the background again). */
    private void show(String tag, Bundle bundle) {
        HostApplicationItf host = HostInterfaceManager.getHostApplicationItf();
        FragmentController fc = FragmentController.getInstance();
        if (BlackFragment.class.getName().equals(fc.currentTag)) {
            WakeLockMgr.getInst(fc.getOwner()).showScreen(0);
            fc.chgFragment("back");
        }
        if (CommonUtils.judgeFunction("amhg")) {
            return;
        }
        if (host.isBackground()) {
            host.getGlobalMap().put("msgfrombackground", true);
            host.toForegrand();
        }
        fc.chgFragment(tag, bundle);
    }

    /**
     * An order's new state (10) is kept as the notices page's order banner, under the user's id, until the work
     * orders are opened.
     */
    private void orderState(MsgInfo msg) {
        HostApplicationItf host = HostInterfaceManager.getHostApplicationItf();
        OrderInfo order = JsonUtils.jsonToBean(msg.getMsg_content(), OrderInfo.class);
        int client = host.get_me().getUser_category() == 4 ? OrderStatusChangeMessageUtil.TYPE_SERVICE_STAFF_CLIENT : OrderStatusChangeMessageUtil.TYPE_CHILD_CLIENT;
        OrderStateNotify state = new OrderStateNotify();
        state.setId(Long.parseLong(order.getOrder_id()));
        state.setOrderStatus(order.getOrder_status());
        state.setOrderTxt(OrderStatusChangeMessageUtil.getNotificationMesage(client, order.getOrder_status(), order.getProduct_name(), order.getOrder_noti_receiver_type()));
        PreferenceUtil.getInstance().setString(host.get_me().getId() + "", JsonUtils.objectToJson(state));
    }

    /** Chat messages are stored as received text (6), voice (8) or picture/file (10). */
    private void addHistory(MsgInfo msg) {
        int type;
        switch (msg.getMsg_type()) {
            case 1:
                type = 6;
                break;
            case 2:
                type = 8;
                break;
            case 3:
                type = 10;
                break;
            default:
                return;
        }
        VideoHistory history = new VideoHistory();
        history.setContactid(msg.getSender_uid() + "");
        history.setTime(msg.getTime());
        history.setDuration(0);
        history.setVideomessagefile("");
        history.setMsg_type(type);
        // Kept as the server path: the album and the history find the downloaded picture by its last segment.
        history.setMsg_content(msg.getMsg_content());
        history.setIsvideomessage(0);
        history.setReadflag(0);
        HostInterfaceManager.getHostApplicationItf().addHistory(HostInterfaceManager.getHostApplicationItf().getApplication(),
                PreferenceUtil.getInstance().getIdentity() + ".db", history);
        // Noted on the notices ("msgNotify": ';'-terminated MsgNotify JSON) until the sender's history is opened.
        MsgNotify notify = new MsgNotify();
        notify.setSenderUID(String.valueOf(msg.getSender_uid()));
        notify.setRevUID(String.valueOf(HostInterfaceManager.getHostApplicationItf().get_me().getId()));
        String entry = JsonUtils.objectToJson(notify) + ";";
        String notices = PreferenceUtil.getInstance().getString("msgNotify", "");
        if (!notices.contains(entry)) {
            PreferenceUtil.getInstance().setString("msgNotify", notices + entry);
        }
    }
}
