/*
 * Routes video-call events from the call SDK to the call screen that is showing them, and moves
 * the UI to and from that screen. Each callback reads the host global map: when the key
 * "wdmjcallfragment" is present it uses WDMJCallFragment, otherwise CallFragment. The target
 * fragment is looked up by peer id or current fragment tag, then by the group id held in
 * CallUtils. The event is dropped when neither lookup finds a fragment. onInvite creates the
 * fragment that the later connected, onAccept, onBusy and onBye callbacks look up, and onBye
 * clears the call-related global map entries.
 */
package com.renbenix.plugin.substitute.call;

import android.os.Handler;

import com.renbenix.base.FragmentController;
import com.renbenix.common.Notification;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.plugin.substitute.base.CallFragment;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.fragment.ContactFragment;
import com.renbenix.plugin.substitute.fragment.GetQrFragment;
import com.renbenix.plugin.substitute.fragment.MasterSettingFragment2;
import com.renbenix.plugin.substitute.fragment.MasterSettingFragment3;
import com.renbenix.plugin.substitute.fragment.sub.BlackFragment;
import com.renbenix.plugin.substitute.fragment.sub.GetTXMQrFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubAlbumFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubContactFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubGetQrFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubLedFragment;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.WakeLockMgr;
import com.renbenix.wdmj.fragment.WDMJCallFragment;
import com.ryg.utils.LOG;
import com.obtenix.qmsdk.apprtc.CallUtils;
import com.obtenix.qmsdk.listener.XJBVideoCallListener;

import java.util.List;

/**
 * Every callback parses or reads peer ids and the group id through the CallUtils singleton, so it
 * works on whichever call CallUtils currently holds.
 */
public class CallEventListener implements XJBVideoCallListener {
    /**
     * Set only in onInvite when the album screen is left, and cleared in the same call before the
     * delayed switch is posted, so it does not carry over to the next invite.
     */
    private  boolean needLedFang=false;

    /**
     * Forwards the connected event for the given friend, falling back to the fragment registered
     * for the current group id.
     */
    @Override
    public void connected(FriendInfo friendInfo) {
        if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("wdmjcallfragment")!=null){
            WDMJCallFragment callFragment=WDMJCallFragment.getInstance(friendInfo.getFriend_id()) ;
            if(callFragment==null){
                 callFragment = WDMJCallFragment.getInstance(CallUtils.getInst().getGroupId());
            }
            // No fragment found by friend id or group id means there is no call screen to notify,
            // so the event is ignored.
            if(callFragment==null) return;
            callFragment.getConnected(friendInfo);
        }else{
            CallFragment callFragment =  CallFragment.getInstanceByUid(friendInfo.getFriend_id());
            if (callFragment == null) {
                callFragment = CallFragment.getInstanceByGroupId(CallUtils.getInst().getGroupId());
            }
            if(callFragment==null) return;
            callFragment.getConnected(friendInfo);
        }
    }

    /**
     * The accepting peer arrives as a numeric string, and Long.valueOf throws
     * NumberFormatException if it is not one.
     */
    @Override
    public void onAccept(String str) {
        if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("wdmjcallfragment")!=null){

            WDMJCallFragment callFragment= WDMJCallFragment.getInstance(Long.valueOf(str)) ;
            if(callFragment==null){
                callFragment = WDMJCallFragment.getInstance(CallUtils.getInst().getGroupId());
            }
            if(callFragment==null)return;

            // getAccept is called only when the parsed id compares equal to the first entry of the
            // peer list. An empty peer list makes get(0) throw here.
            if (Long.valueOf(str) == (CallUtils.getInst().getPeer_info_list().get(0)).getFriend_id()) {
                callFragment.getAccept(str);

            }

        }else{
            CallFragment callFragment =  CallFragment.getInstanceByUid(Long.valueOf(str));
            if (callFragment == null) {
                callFragment = CallFragment.getInstanceByGroupId(CallUtils.getInst().getGroupId());
            }
            if(callFragment==null)return;
            if (Long.valueOf(str) == (CallUtils.getInst().getPeer_info_list().get(0)).getFriend_id()) {
                callFragment.getAccept(str);

            }

        }
    }

    /**
     * The busy payload is JSON. It is parsed into a Notification only to find the sender uid, and
     * the raw string is passed on unchanged.
     */
    @Override
    public void onBusy(String str) {
        LOG.e("sub", "onBusy=" + str);
        if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("wdmjcallfragment")!=null){
            // The payload is parsed a second time inside Long.valueOf, so malformed JSON or a
            // non-numeric sender uid fails before any fragment is notified.
            WDMJCallFragment callFragment =  WDMJCallFragment.getInstance(Long.valueOf(JsonUtils.jsonToBean(str, Notification.class).getSenderUid()));
            if (callFragment == null) {
                callFragment = WDMJCallFragment.getInstance(CallUtils.getInst().getGroupId());
            }
            if(callFragment==null)return;
            callFragment.getBusy(str);
        }else{
            CallFragment callFragment =  CallFragment.getInstanceByUid(Long.valueOf(JsonUtils.jsonToBean(str, Notification.class).getSenderUid()));
            if (callFragment == null) {
                callFragment = CallFragment.getInstanceByGroupId(CallUtils.getInst().getGroupId());
            }
            if(callFragment==null)return;
            callFragment.getBusy(str);
        }
    }

    /**
     * Finds the visible call screen by the controller's current tag rather than by peer id,
     * because a hang-up can end either an outgoing or an incoming call.
     */
    @Override
    public void onBye(String str) {

        // 挂断时若未在视频通话中，上报未接来电
        if (!CallUtils.getInst().isInVideoCall()) {
            CommonUtils.uploadAgencyMissed();
        }
        CallFragment callFragment =null;
        WDMJCallFragment wdmjCallFragment=null;
        if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("wdmjcallfragment")!=null){
            // Only the tags "call_out" and "call_in" are treated as call screens. Any other
            // current tag falls through to the group-id lookup below.
            if(FragmentController.getInstance().currentTag!=null&&(FragmentController.getInstance().currentTag.equals("call_out")||FragmentController.getInstance().currentTag.equals("call_in"))){
                wdmjCallFragment = (WDMJCallFragment) FragmentController.getInstance().getFragmentByTag(FragmentController.getInstance().currentTag);
            }
            if(wdmjCallFragment==null){
                wdmjCallFragment = WDMJCallFragment.getInstance(CallUtils.getInst().getGroupId());
            }
            // Returning here also skips the global map cleanup at the end of the method, so those
            // entries stay set when no call screen is found.
            if(wdmjCallFragment==null) return;
            wdmjCallFragment.getBye(str);
        }else{
            if(FragmentController.getInstance().currentTag!=null&&(FragmentController.getInstance().currentTag.equals("call_out")||FragmentController.getInstance().currentTag.equals("call_in"))){
                callFragment = (CallFragment) FragmentController.getInstance().getFragmentByTag(FragmentController.getInstance().currentTag);
            }
            if(callFragment==null){
                callFragment = CallFragment.getInstanceByGroupId(CallUtils.getInst().getGroupId());
            }
            if(callFragment==null) return;
            callFragment.getBye(str);
        }

        // Removes the per-call entries so the next call starts without them, and sets agencyCall
        // to "0" instead of removing it.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("ogServices");
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("startemCall");
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("ecServices");
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("iostimeout");
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("callpostion");
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("isAudioCall");
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("agencyCall","0");
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("needrecording");

    }

    /**
     * Clears whatever screen is in front, creates the call fragment for the first peer, switches
     * to "call_in" when the inviter is that peer, and then forwards the invite.
     */
    @Override
    public void onInvite(String str, List<FriendInfo> list) {
        // On the black screen, the method records whether to return to the desk afterwards, marks
        // blackFragment, wakes the display and navigates back before the call UI is shown.
        if (FragmentController.getInstance().currentTag != null) {
            if (FragmentController.getInstance().currentTag.equals(BlackFragment.class.getName())) {
                if (CommonUtils.deskIsInstalled(FragmentController.getInstance().getOwner())) {
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needBackDesk", true);
                }
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("blackFragment", "1");
                WakeLockMgr.getInst(FragmentController.getInstance().getOwner()).showScreen(0);
                FragmentController.getInstance().chgFragment("back");

            }

        }
        // Each check below reads currentTag again, so a back navigation in one step changes what
        // the following checks see. Any exception from a cast or dismissal is printed and does not
        // stop the invite.
        try {
            if (FragmentController.getInstance().currentTag != null) {
                if (FragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())) {
                    SubContactFragment fmagment = (SubContactFragment) FragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName());
                    fmagment.disMissBtmDialog();
                }
            }

            if (FragmentController.getInstance().currentTag != null) {
                if (FragmentController.getInstance().currentTag.equals(MasterSettingFragment3.class.getName())) {
                    MasterSettingFragment3 fmagment2 = (MasterSettingFragment3) FragmentController.getInstance().getFragmentByTag(MasterSettingFragment3.class.getName());
                    fmagment2.dismissPopups();
                }
            }

            if (FragmentController.getInstance().currentTag != null) {
                if (FragmentController.getInstance().currentTag.equals(MasterSettingFragment2.class.getName())) {
                    MasterSettingFragment2 fmagment2 = (MasterSettingFragment2) FragmentController.getInstance().getFragmentByTag(MasterSettingFragment2.class.getName());
                    fmagment2.dismissActionSheet();
                }
            }
            if (FragmentController.getInstance().currentTag != null) {
                if (FragmentController.getInstance().currentTag.equals(ContactFragment.class.getName())) {
                    ContactFragment fmagment2 = (ContactFragment) FragmentController.getInstance().getFragmentByTag(ContactFragment.class.getName());
                    fmagment2.dismissMoreMenu();
                }
            }
            // The three QR screens are closed by navigating back rather than by dismissing a
            // popup.
            if (FragmentController.getInstance().currentTag != null) {
                if (FragmentController.getInstance().currentTag.equals(SubGetQrFragment.class.getName())) {
                    FragmentController.getInstance().chgFragment("back");
                }
            }
            if (FragmentController.getInstance().currentTag != null) {
                if (FragmentController.getInstance().currentTag.equals(GetQrFragment.class.getName())) {
                    FragmentController.getInstance().chgFragment("back");
                }
            }
            if (FragmentController.getInstance().currentTag != null) {
                if (FragmentController.getInstance().currentTag.equals(GetTXMQrFragment.class.getName())) {
                    FragmentController.getInstance().chgFragment("back");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The fragment is created before the screen switch, so the group-id fallback at the end is
        // only needed when creation returned null.
        CommonUtils.setPhotoPlayState();
        CallFragment callFragment=null;
        WDMJCallFragment wdmjCallFragment=null;
        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("wdmjcallfragment") != null) {
            wdmjCallFragment = WDMJCallFragment.createInstance(CallUtils.getInst().getPeer_info_list().get(0), true);
        } else {
            callFragment = CallFragment.createOrAddCallInstance(CallUtils.getInst().getPeer_info_list().get(0), true);
        }

        // The screen switch and media cleanup happen only when the inviter id matches the first
        // peer. Otherwise the invite is still forwarded below without changing screens.
        if (Long.valueOf(str) == (CallUtils.getInst().getPeer_info_list().get(0)).getFriend_id()) {
            if (FragmentController.getInstance().currentTag != null) {
                if (FragmentController.getInstance().currentTag.equals(SubLedFragment.class.getName())) {
                    SubLedFragment fragment = (SubLedFragment) FragmentController.getInstance().getFragmentByTag(SubLedFragment.class.getName());
                    fragment.stopPlayVoice();
                }
            }
            if (FragmentController.getInstance().currentTag != null) {
                if (FragmentController.getInstance().currentTag.equals(SubAlbumFragment.class.getName())) {

                    SubAlbumFragment fragment = (SubAlbumFragment) FragmentController.getInstance().getFragmentByTag(SubAlbumFragment.class.getName());
                    fragment.destoryBitmap();
                    FragmentController.getInstance().chgFragment("back");
                    // Leaving the album screen sets the flag, which makes the switch to "call_in"
                    // wait instead of running straight after the back navigation.
                    needLedFang=true;
                }
            }

            if(needLedFang){
                needLedFang=false;
                // new Handler() binds to the calling thread's Looper, so this path needs a thread
                // that has one. The switch runs 1000 ms later, and only if the controller instance
                // is non-null.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (FragmentController.getInstance() != null)
                            FragmentController.getInstance().chgFragment("call_in");
                    }
                }, 1000);

            }else {
                if (FragmentController.getInstance() != null)
                    FragmentController.getInstance().chgFragment("call_in");
            }
        }
        // The same "wdmjcallfragment" check decides which fragment type receives getInvite,
        // matching the type created above.
        if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("wdmjcallfragment")!=null){
            if(wdmjCallFragment==null){
                wdmjCallFragment = WDMJCallFragment.getInstance(CallUtils.getInst().getGroupId());
            }
            if(wdmjCallFragment==null) return;
            wdmjCallFragment.getInvite(str, list);
        }else{
            if(callFragment==null){
                callFragment = CallFragment.getInstanceByGroupId(CallUtils.getInst().getGroupId());
            }
            if(callFragment==null) return;
            callFragment.getInvite(str, list);
        }


    }
}
