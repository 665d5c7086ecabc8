/*
 * Handles an incoming remote-settings notification that arrives as a JSON string. process parses
 * it, merges its timers with the host's current remote setting and stores the result on the host.
 * It then passes the same bean to helper methods that save ECP, no-disturb and one-key-button data
 * in preferences and refresh whichever fragment FragmentController reports as current. User name
 * and option changes are pushed to the server with a callback that updates the host's user and
 * pops a fragment. Last, a type 1022 notification is sent back to the sender's uid.
 */
package com.renbenix.plugin.substitute.notification;

import android.text.TextUtils;

import com.renbenix.base.FragmentController;
import com.renbenix.common.Notification;
import com.renbenix.common.RemoteEcpNotification;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.common.c2c.RemoteSettingNotification;
import com.renbenix.common.c2c.RemoteTimer;
import com.renbenix.plugin.substitute.common.C2CMethod;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.entity.EmergentFriendBean;
import com.renbenix.plugin.substitute.entity.NoDisturbModeInfo;
import com.renbenix.plugin.substitute.entity.OneKeyButtonBean;
import com.renbenix.plugin.substitute.fragment.sub.LocalTimerFragment;
import com.renbenix.plugin.substitute.fragment.sub.NoDisturbModeFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubAlbumFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubContactFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubEcpFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubOneKeyButtonFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubtituteSettingFragment;
import com.renbenix.plugin.substitute.remote.RemoteSettingManager;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state except userName, which persists between notifications handled by the same
 * instance.
 */
public class RemoteNotificationProcessor implements NotificationProcessItf {
	/**
	 * Last non-empty user name received. It keeps its old value when a later notification carries
	 * an empty one, and the server-update callback reads it.
	 */
	String userName=null;
	public RemoteNotificationProcessor(){
		
	}
	@Override
	public void process(String str_ecpnotifi) {
		// The parsed bean is changed in place below, since its timer list is replaced by the
		// merged one. The same object is handed to the host and to every helper.
		RemoteEcpNotification remote_notify=JsonUtils.jsonToBean(str_ecpnotifi, RemoteEcpNotification.class);
		RemoteSettingNotification orgRemoteSet=HostInterfaceManager.getHostApplicationItf().getRemoteSetting();
		// merge the received timers with the existing ones, skipping duplicates
		if(remote_notify.getTimerlst()!=null&&orgRemoteSet!=null&&orgRemoteSet.getTimerlst()!=null&&remote_notify.getTimerlst().size()>=orgRemoteSet.getTimerlst().size()){
		// The merge runs only when both lists exist and the incoming one is at least as long as
		// the stored one; otherwise the incoming timers reach the host unchanged.
		if(remote_notify.getTimerlst()!=null&&remote_notify.getTimerlst().size()>0){
			// The merged result holds the incoming timers first, with duplicates among themselves
			// dropped, then the stored timers not already present. Two timers match when name, mms
			// and weeks are equal and period, delay and type are identical. Example: incoming [A,
			// B, A] and stored [A, C] give [A, B, C].
			List<RemoteTimer> remotetimers=new ArrayList<RemoteTimer>();
			// An empty stored list skips the merge and leaves the incoming list as it is.
			if(orgRemoteSet!=null&&orgRemoteSet.getTimerlst()!=null&&orgRemoteSet.getTimerlst().size()>0){
				for(RemoteTimer setTimer:remote_notify.getTimerlst()){
					boolean findresult=true;
					for(RemoteTimer orgtimer:remotetimers){
						if(orgtimer.getName().equals(setTimer.getName())&&orgtimer.getMms().equals(setTimer.getMms())&&
								orgtimer.getWeeks().equals(setTimer.getWeeks())&&orgtimer.getPeriod()==setTimer.getPeriod()&&
					orgtimer.getDelay()==setTimer.getDelay()&&orgtimer.getType()==setTimer.getType()){
							findresult=false;
						}
					}
					if(findresult){
						remotetimers.add(setTimer);
						
					}
					
				}
				for(RemoteTimer orgtimer:orgRemoteSet.getTimerlst()){
					boolean findresult=true;
					for(RemoteTimer setTimer:remotetimers){
						if(setTimer.getName().equals(orgtimer.getName())&&setTimer.getMms().equals(orgtimer.getMms())&&
								setTimer.getWeeks().equals(orgtimer.getWeeks())&&setTimer.getPeriod()==orgtimer.getPeriod()&&
					setTimer.getDelay()==orgtimer.getDelay()&&setTimer.getType()==orgtimer.getType()){
							findresult=false;
						}
					}
					if(findresult){
						remotetimers.add(orgtimer);
					}
				}
				// The bean's own list is cleared and refilled so the host receives the merged
				// timers through remote_notify.
				remote_notify.getTimerlst().clear();
				remote_notify.getTimerlst().addAll(remotetimers);
			}
			
		}
		}
		// This must come before logTimerSettings, which refreshes the timer fragment from
		// getRemoteSetting().
		HostInterfaceManager.getHostApplicationItf().setRemoteSetting(remote_notify);
		if(remote_notify.getListEcp()!=null){
			// The list is saved as JSON under "ListEcp" only when present, so an absent list keeps
			// the previously saved value.
			PreferenceUtil.getInstance().setString("ListEcp", JsonUtils.objectToJson(remote_notify.getListEcp()));
		}
		if (FragmentController.getInstance().currentTag != null 
				&& FragmentController.getInstance().currentTag.equals(SubAlbumFragment.class.getName())) {
			((SubAlbumFragment)FragmentController.getInstance().getFragmentByTag(SubAlbumFragment.class.getName())).getPhotos();
		}
		logTimerSettings(remote_notify);
		refreshEcpList(remote_notify);
		updateUserInfo(remote_notify);
		RemoteSettingManager.initRemoteSetting(remote_notify);

		updateNoDisturbMode(remote_notify);
		updateOneKeyButtons(remote_notify.getListOnekeyBtn());
		// Replies to the sender's uid with a type 1022 notification once all local updates have
		// been applied.
		Notification notify=new Notification();
		notify.setNotify_type(1022);
		C2CMethod.send(String.valueOf(remote_notify.getSenderUid()), notify);
	}
	private void updateNoDisturbMode(RemoteEcpNotification remote_notify){
		// The notification must carry a NoDisturbModeInfo; a null one throws a
		// NullPointerException on the next line.
		NoDisturbModeInfo ndmi = remote_notify.getNoDisturbModeInfo();
		String strMode = ndmi.getIsopen();
		// The open flag and the start and end times are saved as received, and the fragment, if
		// shown, then rereads them.
		PreferenceUtil.getInstance().setString("NoDisturbMode", strMode);
		PreferenceUtil.getInstance().setString("NDTimeStart", ndmi.getStartTime());
		PreferenceUtil.getInstance().setString("NDTimeEnd", ndmi.getEndTime());
		if (FragmentController.getInstance().currentTag != null
				&& FragmentController.getInstance().currentTag.equals(NoDisturbModeFragment.class.getName())) {
			((NoDisturbModeFragment)FragmentController.getInstance().getFragmentByTag(NoDisturbModeFragment.class.getName())).refresh();
		}
	}
	private void updateOneKeyButtons(List<OneKeyButtonBean> obs){
		// A null list leaves the saved contacts and the fragment untouched.
		if(obs==null)return;
		for(OneKeyButtonBean ob:obs){
			// Buttons marked isokb are added to the current user's emergency list, and all others
			// are removed from it.
			if(ob.isIsokb()){
				// The list is reread from preferences for every button, so changes saved for
				// earlier buttons in this loop are seen by later ones. The key is the current
				// user's id followed by "emlst".
				List<EmergentFriendBean> list = JsonUtils.jsonToList(PreferenceUtil
				        .getInstance().getString(
				                HostInterfaceManager.getHostApplicationItf().get_me().getId() + "emlst", ""),
				        new com.google.gson.reflect.TypeToken<List<EmergentFriendBean>>() {
				        }.getType());
				if (list == null) {
					list = new ArrayList<>();
				}
				// At most one entry is added per friend id; a friend already listed is left as
				// stored.
				boolean needadd=true;
				for(EmergentFriendBean bean:list){
					if(bean.getFriendId()==ob.getFriendInfo().getFriend_id()){
						needadd=false;
						break;
					}
				}
				if(needadd){
				EmergentFriendBean bean=new EmergentFriendBean();
				bean.setFriendId(ob.getFriendInfo().getFriend_id());
				bean.setFriendInfo(ob.getFriendInfo());
				// friend id -2 marks the service entry
				if (ob.getFriendInfo().getFriend_id() == -2L) {
		            bean.setService(true);
		        } else {
		            bean.setService(false);
		        }
			list.add(bean);						
			PreferenceUtil
	        .getInstance().setString(
	                HostInterfaceManager.getHostApplicationItf().get_me().getId() + "emlst", JsonUtils.objectToJson(list));	
				}
			}else{
			EmergentFriendBean oplist=null;
			List<EmergentFriendBean> list = JsonUtils.jsonToList(PreferenceUtil
			        .getInstance().getString(
			                HostInterfaceManager.getHostApplicationItf().get_me().getId() + "emlst", ""),
			        new com.google.gson.reflect.TypeToken<List<EmergentFriendBean>>() {
			        }.getType());
			// With no saved list there is nothing to remove, and nothing is written.
			if (list == null) {
				list = new ArrayList<>();
			}
			else{
				for(EmergentFriendBean bean:list){
					if(bean.getFriendId()==ob.getFriendInfo().getFriend_id()){
						oplist=bean;
						break;
					}
				}
				// Only the first entry with a matching id is removed, and preferences are
				// rewritten only when one was found.
				if(oplist!=null){
				list.remove(oplist);
				PreferenceUtil
		        .getInstance().setString(
		                HostInterfaceManager.getHostApplicationItf().get_me().getId() + "emlst", JsonUtils.objectToJson(list));
				}
			}
			}
		
	
		}
		// Refreshes the one-key button list when it is the current fragment. Any exception from
		// the lookup or the refresh is printed and swallowed.
		try{
		if(FragmentController.getInstance().currentTag != null 
			     && FragmentController.getInstance().currentTag.equals(com.renbenix.plugin.substitute.fragment.sub.SubOneKeyButtonFragment.class.getName())){
				  SubOneKeyButtonFragment f=((SubOneKeyButtonFragment)FragmentController.getInstance().getFragmentByTag(SubOneKeyButtonFragment.class.getName()));
				  f.updateListView();
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	private void refreshEcpList(RemoteEcpNotification remote_notify){
		// process has already saved the ECP data, so this only redraws the ECP fragment when it is
		// on screen.
		if(remote_notify.getListEcp()==null) return;
		if (FragmentController.getInstance().currentTag != null 
		     && FragmentController.getInstance().currentTag.equals(SubEcpFragment.class.getName())) {
			  ((SubEcpFragment)FragmentController.getInstance().getFragmentByTag(SubEcpFragment.class.getName())).refresh();
		}
	}
	private void logTimerSettings(RemoteEcpNotification remote_notify){
		// A non-null but empty timer list skips the logging yet still refreshes the timer
		// fragment, which reads the host's setting already updated by process.
		if(remote_notify.getTimerlst()!=null){
			if(remote_notify.getTimerlst().size()>0){
				// Seconds are multiplied by 1000 and formatted as a time of day in the device's
				// default time zone. With a UTC zone, a delay of 5400 gives 5,400,000 ms and logs
				// "01:30".
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
				for(int i=0;i<remote_notify.getTimerlst().size();i++){
				    RemoteTimer rt=remote_notify.getTimerlst().get(i);
				    // types 1 and 2 use the delay, types 3 and 4 the period
				    if(rt.getType()==1||rt.getType()==2){
						HostInterfaceManager.getHostApplicationItf().addlog("TtoR:tv:read:"+
				    formatter.format(rt.getDelay()*1000L));
				    }
				    else if(rt.getType()==3||rt.getType()==4){
						HostInterfaceManager.getHostApplicationItf().addlog("TtoR:tv:read:"+
				    formatter.format(rt.getPeriod()*1000L));
				    }
					// Every timer also gets a raw log line with its index, delay and period,
					// whatever its type.
					HostInterfaceManager.getHostApplicationItf().addlog("TtoR:"+i+":read:"+rt.getDelay()+","+rt.getPeriod());
				}
			}
			
			//UI
			if (FragmentController.getInstance().currentTag != null 
				      && FragmentController.getInstance().currentTag.equals(LocalTimerFragment.class.getName())) {
				     ((LocalTimerFragment)FragmentController.getInstance().getFragmentByTag(LocalTimerFragment.class.getName())).refresh(HostInterfaceManager.getHostApplicationItf().getRemoteSetting());			      
			}
		}
	    
	}
	private  void updateUserInfo(RemoteEcpNotification rn){
		UserInfo me = HostInterfaceManager.getHostApplicationItf().get_me();
		// An empty or null user name is ignored, so the field keeps its previous value.
		if(!TextUtils.isEmpty(rn.getUsername())){
			userName = rn.getUsername();
		}
		// The option is applied on every call, whether or not the notification set it.
		final int option = rn.getOption();
		 // On error the callback only pops the fragment. On success it sets the name and option on
		 // the host's user again, broadcasts the call-ring preference to the desk as 1 or 0,
		 // refreshes the contact or setting fragment if current, and pops the fragment.
		 ResultCallback callback=new ResultCallback() {
		                @Override
		                public void onError(int e) {
		                    FragmentSwitcher.popFragment();
		                }

		                public void processMessage(String message) {
		                    if(userName != null){
		                        HostInterfaceManager.getHostApplicationItf().get_me().setUser_name(userName);
		                    }
		                    
		                    HostInterfaceManager.getHostApplicationItf().get_me().setOption(option);
		                    if(PreferenceUtil.getInstance().getCallringring()){
		                        CommonUtils.sendBdcastToDesk(1, "com.obtenix.home.call.ring", "callring");
		                    }else{
		                        CommonUtils.sendBdcastToDesk(0, "com.obtenix.home.call.ring", "callring");
		                    }
		                    if (FragmentController.getInstance().currentTag != null) {
		                        if (FragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())) {
		                        	((SubContactFragment)FragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName())).refresh();
		                            
		                        } else if (FragmentController.getInstance().currentTag.equals(SubtituteSettingFragment.class.getName())) {
		                        	((SubtituteSettingFragment)FragmentController.getInstance().getFragmentByTag(SubtituteSettingFragment.class.getName())).refresh();
		                        }
		                    }
		                    FragmentSwitcher.popFragment();
		                }
		 };
		 // With no current user, no request is sent and the callback never runs. Otherwise the
		 // user object is changed locally first and sent whole to /app/user/update.
		 if(me != null){
             me.setOption(option);
             if(userName != null)
                 me.setUser_name(userName);
            HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/update", "userinfo",me, callback);
      }
	}
}
