/*
 * Shows the photos kept in a local "photofile" folder in three ways: a thumbnail grid, a
 * full-screen pager with previous and next arrows, and a slide show that a main-thread Handler
 * advances. getPhotos rebuilds the shared photos list under photolock, installs a fresh pager
 * adapter and refreshes the grid, and most other methods index that list by the pager's current
 * item. Photos sent by other users are downloaded through the host network interface, saved into
 * the folder, then shown with the menu. A delayed message tagged with handlerid starts the slide
 * show a minute after the full view is closed, and curPager lets the page listener tell forward
 * moves from backward ones.
 */
package com.renbenix.plugin.substitute.fragment.sub;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.face2face.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.MsgInfo;
import com.renbenix.plugin.substitute.dialog.ActionSheetDialog;
import com.renbenix.plugin.substitute.dialog.ItemClickListener;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.FileUtil;
import com.renbenix.plugin.substitute.common.ImageMethod;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.dialog.BottomPicDialog;
import com.renbenix.plugin.substitute.dialog.ErrorDialog;
import com.renbenix.plugin.substitute.entity.BtmPicBean;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.util.BitmapFileSaver;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.FileDeliver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.WakeLockMgr;
import com.obtenix.qmsdk.QMCoreApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SubAlbumFragment extends BaseFragment implements View.OnTouchListener,PhotoView.OnPhotoViewTouchListener{

	/**
	 * Reentrant because getPhotos holds it while calling setCurrentItem, which can fire
	 * onPageSelected and re-enter showNextPhoto or showPrePhoto on the same thread and lock again.
	 */
	private Lock photolock = new ReentrantLock();
	ImageView iv_carousel2;
	ImageView iv_back2;
	GridView gv_pictures;
	View mParent;
	ImageView mBg;
	ImageView iv_del;
	DisplayImageOptions options;
	ImageView iv_bfhy;
	ImageView iv_slide;
	ImageView iv_del_2;
	ImageView iv_back_2;
	LinearLayout ll_nopic;
	RelativeLayout rl_btm_button;
	FrameLayout slide_layout;
	RelativeLayout rl_jiantou;
	ImageView left_jiantou;
	ImageView right_jiantou;
	PhotoView slide_img;
	PhotoView slide_img_bg;
	/**
	 * Process-wide loader instance, initialised in initView with a default configuration, and used
	 * together with the options built there.
	 */
	ImageLoader imageLoader_url = ImageLoader.getInstance();
	/**
	 * Replaced by a new instance on every getPhotos call, so a reference kept from before a reload
	 * points at an adapter the pager no longer uses.
	 */
	MyFragmentPagerAdapter pagerAadpter;
	
	private LinearLayout loading_ll;
	private TextView tv_loading;
	private BottomPicDialog bottomDialog ;
	
	/**
	 * Becomes true when the fragment was created with any argument bundle, and is cleared in
	 * onShow once the "newpic_list" entries have been fetched.
	 */
	private boolean isNewPhoto = false;
	/**
	 * Absolute paths sorted newest first, with the "temp" entry excluded; created in initView,
	 * cleared and refilled in place by getPhotos, and handed as the same list object to the pager
	 * adapter.
	 */
	private List<String> photos;
	
	TextView tv_num;
	
	/**
	 * Posted on handler; while its running flag is set it reposts itself, so one instance drives
	 * the whole slide show.
	 */
	private SlidePlayThread slidePlayRunnable = new SlidePlayThread();
	private ViewPager my_pagers;
	
	/**
	 * Action sheet with a single delete entry whose selections go to listener.
	 */
	protected ActionSheetDialog mAlertView ;
	
	/**
	 * Handles the action sheet; the sheet has one entry, so position 0 is delete, and the sheet is
	 * dismissed whatever was picked.
	 */
	ItemClickListener listener = new ItemClickListener() {
		@Override
		public void onItemClick(Object item, int position) {
			
			// Read before the dialog opens so the confirm callback deletes the photo that was on
			// screen at request time; assumes at least one photo is listed.
			final String curPhoto = photos.get(my_pagers.getCurrentItem());
			// Only set when a photo follows the current one, otherwise nextPhoto keeps its
			// previous value.
			if(photos.size() > my_pagers.getCurrentItem()+1){
				nextPhoto  = photos.get(my_pagers.getCurrentItem()+1);
			}
			if (position == 0) {
				final ErrorDialog errorDialog = CommonUtils.showDialog(ResourceStrings.getString(R.string.del_pic) + "?" );
				errorDialog.setOkClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						errorDialog.dismiss();
						File file = new File(curPhoto);
						// The list is reloaded only when the file was actually removed; then
						// viewpagerNext shows whatever now sits at the old index, e.g. deleting
						// index 1 of three photos restores index 1 and shows the former third
						// photo.
						if(file.delete()){
							getPhotos();
							if(photos.isEmpty()){
								mParent.setVisibility(View.GONE);
							}else{
								SubAlbumFragment.this.viewpagerNext(my_pagers.getCurrentItem());
							}
						}
					}
				});
			}
			mAlertView.dismiss();
		}
	};
	/**
	 * Handles the bottom picture dialog, whose two items are added in initView: position 0 opens
	 * SubBeiFenFragment, position 1 asks to restore the backup.
	 */
	AdapterView.OnItemClickListener listener2 = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(position == 0){
				FragmentController.getInstance().chgFragment(SubBeiFenFragment.class.getName());
			}else if(position == 1){
				
				final ErrorDialog errorDialog = CommonUtils.showDialog(ResourceStrings.getString(R.string.ensure_restore) + "?" );
				errorDialog.setOkClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						errorDialog.dismiss();
						try{
							tv_loading.setText(ResourceStrings.getString(R.string.restore));
							loading_ll.setVisibility(View.VISIBLE);
							// An empty string means no backup folder was ever recorded under
							// "photopath".
							String backBasePath = PreferenceUtil.getInstance().getString("photopath", "");
							if(backBasePath.equals("")){
								HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.no_backup) + "~");
								return;
							}
							// Copies the recorded backup folder into the folder
							// FileUtil.getOldFilePath returns; any exception from the copy is
							// swallowed.
							FileUtil.copyFolder(backBasePath, FileUtil.getOldFilePath());
						}catch(Exception e){
							
						}finally{
							// Runs even after the early return above, so the loading view is
							// always hidden and the list always reloaded.
							getPhotos();
							loading_ll.setVisibility(View.GONE);
						}
					}
				});
			}
			bottomDialog.dismiss();
		}
	};

	/**
	 * Message code for autoCarousele; every post pre-increments it so only the newest pending
	 * message passes the check in handleMessage.
	 */
	int handlerid = 0;

	// Starts the slide show after a period without interaction, unless the message is outdated
	Handler autoCarousele = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(),
			new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// With an empty album there is nothing to play, so the message is ignored.
			if(photos.size() == 0){
				return false;
			}
			// An older message, superseded by a later post, is a no-op. Example: closing the view
			// twice posts 4 then 5, and when 4 arrives handlerid is already 5.
			if(msg.what != handlerid){
				return false;
			}
			// Only starts the show when the full view is closed; if the user already has it open,
			// nothing changes.
			if(mParent.getVisibility() != View.VISIBLE){
				mParent.setVisibility(View.VISIBLE);
				startSlidePlay(0);
				hideMenu();
			}
			return false;
		}
	});

	/**
	 * Index last seen by onPageSelected. Methods that jump directly set it to the target before
	 * setCurrentItem so the listener sees no move and does not repeat their display work.
	 */
	private int curPager = 0;

	/**
	 * Null drawables and null bitmaps are passed over, and any exception is only printed.
	 */
	private void destoryImg(BitmapDrawable bitmap) {
		if (bitmap != null) {
			Bitmap b;
			try {
				b = bitmap.getBitmap();
				if (b != null) {
					b.isRecycled();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Walks the view tree recursively and detaches each image view's drawable; a drawable that is
	 * not a BitmapDrawable throws on the cast, which the outer catch swallows, ending the walk at
	 * that point.
	 */
	private void destoryViewImage(ViewGroup viewgroup) {
		try {
			for (int i = 0; i < viewgroup.getChildCount(); i++) {
				View v = viewgroup.getChildAt(i);
				if (v instanceof ImageView) {
					BitmapDrawable bitmap = (BitmapDrawable) ((ImageView) v)
							.getDrawable();
					destoryImg(bitmap);
					((ImageView) v).setImageDrawable(null);
				} else if (v instanceof ImageButton) {
					BitmapDrawable bitmap = (BitmapDrawable) ((ImageButton) v)
							.getDrawable();
					destoryImg(bitmap);
					((ImageButton) v).setImageDrawable(null);
				} else if (v instanceof PhotoView) {
					BitmapDrawable bitmap = (BitmapDrawable) ((PhotoView) v)
							.getDrawable();
					destoryImg(bitmap);
					((PhotoView) v).setImageDrawable(null);
				} else if (v instanceof ViewGroup) {
					destoryViewImage((ViewGroup) v);
				}
			}
		} catch (Exception e) {
		}
		
	}

	/**
	 * Switches to slide-show mode; the pager is made INVISIBLE rather than GONE so it keeps its
	 * layout and current item while the slide layout covers it.
	 */
	private void hideMenu() {
		iv_carousel2.setVisibility(View.GONE);
		iv_back2.setVisibility(View.GONE);
		iv_del.setVisibility(View.GONE);
		
		rl_jiantou.setVisibility(View.GONE);
		
		my_pagers.setVisibility(View.INVISIBLE);
		
		slide_layout.setVisibility(View.VISIBLE);
		rl_btm_button.setVisibility(View.GONE);
	}

	/**
	 * Fetches one photo a user sent. The name shown while fetching is the friend alias when
	 * non-empty, otherwise the phone for user type 1, otherwise phone plus name; an unknown sender
	 * leaves it empty.
	 */
	private void receiveNewPic(long sender_uid,final String sender_img) {
		
		FriendInfo friendinfo = HostInterfaceManager.getHostApplicationItf().get_friendById(sender_uid);
		if(friendinfo == null){
			// Falls back to the agency service lookup when the sender is not in the friend list.
			friendinfo = CommonUtils.getAgencyService(sender_uid);
		}
		String friendName = "";
		if(friendinfo != null){
			if(friendinfo.getFriend_alias_name() != null && !friendinfo.getFriend_alias_name().isEmpty()){
				friendName = friendinfo.getFriend_alias_name();
			}else{
				if(friendinfo.getUser_type() == 1){
					friendName = friendinfo.getUser_tel();
				}else{
					friendName = friendinfo.getUser_tel() + ResourceStrings.getString(R.string.of_) + friendinfo.getUser_name();
				}
			}
		}
		
		// Shows the progress fragment; every result path below pops it again.
		FragmentSwitcher.showFragment(ResourceStrings.getString(R.string.receive_) + friendName + ResourceStrings.getString(R.string.receiving_sending_photo));

		// Created with the no-argument constructor, so it is bound to the looper of the thread
		// that calls receiveNewPic.
		final Handler photohandle = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Keeps the screen on with the same 5*60*1000 value used by every other touch and
				// button handler here.
				WakeLockMgr.getInst(getOwner()).showScreen(5*60*1000);
				Object obj = msg.obj;
				if (obj != null) {
					final FileDeliver deliver = (FileDeliver) obj;
					// The delivered object carries a Bitmap, saved under the path deliver.getUrl()
					// returns.
					Bitmap bitmap = (Bitmap) deliver.getFile();
					BitmapFileSaver.saveBitmap(bitmap, deliver.getUrl(),true);
					// The freshly written file has the latest modification time, so after the
					// newest-first sort it lands at index 0, which viewpagerNext(0) then shows.
					getPhotos();
					
					viewpagerNext(0);
					mParent.setVisibility(View.VISIBLE);
					showMenu();
					if(PreferenceUtil.getInstance().getCallringring()){
						HostInterfaceManager.getHostApplicationItf().playTipSound();
					}
					// After 1000 ms the "picList" entry is dropped from the host's global map and
					// the user is told a new photo arrived.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("picList");
							HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.receive_a_new_photo));
						}
					}, 1000);
				} else {
					HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.download_photo_fail));
				}
				// Popped on both the success and the failure branch, balancing the showFragment
				// call above.
				FragmentSwitcher.popFragment();
				super.handleMessage(msg);
			}
		};
		ResultCallback resultCallback = new ResultCallback(){

			// Network failures pop the progress fragment, toast and write a log entry; no retry is
			// made.
			@Override
			public void onError(int errcode) {
				FragmentSwitcher.popFragment();
				String err = ResourceStrings.getString(R.string.download_photo_network_exception);
				HostInterfaceManager.getHostApplicationItf().toast(err);
				HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.download_photo_network_exception_));
			}

			@Override
			public void processMessage(String result) {
				// A result that arrives after the fragment finished is dropped so no download
				// starts.
				if(SubAlbumFragment.this.isFinished()){
					return;
				}

				BitmapFactory.Options opts = new BitmapFactory.Options();
				// 分配资源的方式
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				// getSaveobj returns the sender_img set below, which is the remote image to
				// download; the result reaches photohandle.
				HostInterfaceManager.getHostNetItf().c2s_getBitmap((String) getSaveobj(),
						photohandle, opts);
			}};
			// Must be set before c2s_cmd so processMessage can read it when the command returns.
			resultCallback.setSaveobj(sender_img);
			HostInterfaceManager.getHostNetItf().c2s_cmd(
					"/app/testconnect", null, null, resultCallback);
	}

	/**
	 * Reverses hideMenu; the notify makes the pager redraw its pages after being hidden.
	 */
	private void showMenu() {
		iv_carousel2.setVisibility(View.VISIBLE);
		iv_back2.setVisibility(View.VISIBLE);
		iv_del.setVisibility(View.VISIBLE);
		
		rl_jiantou.setVisibility(View.VISIBLE);
		
		my_pagers.setVisibility(View.VISIBLE);
		
		slide_layout.setVisibility(View.GONE);
		rl_btm_button.setVisibility(View.VISIBLE);
		
		pagerAadpter.notifyDataSetChanged();
	}

	/**
	 * The argument is in seconds, since it is multiplied by 1000 for postDelayed. Example: a
	 * switch time of 5 gives the first advance after 5000 ms, and SlidePlayThread then advances
	 * every 10000 ms.
	 */
	private void startSlidePlay(long time) {
		HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.photo_album_auto_play));
		// Removing pending runs first keeps a single scheduled advance even when the show is
		// started repeatedly.
		handler.removeCallbacks(slidePlayRunnable);
		slidePlayRunnable.start();
		handler.postDelayed(slidePlayRunnable, 1000 * time);
	}

	/**
	 * Clearing the flag first means a run already executing will not repost itself after
	 * removeCallbacks.
	 */
	private void stopSlidePlay() {
		slidePlayRunnable.stop();
		handler.removeCallbacks(slidePlayRunnable);
	}

	/**
	 * Detaches the adapters and drawables of the pager, the grid and both slide views; called from
	 * onDestroy, and exceptions are only printed.
	 */
	public void destoryBitmap() {
		try {
			destoryViewImage(my_pagers);
			my_pagers.setAdapter(null);
			destoryViewImage(gv_pictures);
			gv_pictures.setAdapter(null);
			BitmapDrawable bitmap = (BitmapDrawable) slide_img.getDrawable();
			destoryImg(bitmap);
			slide_img.setImageDrawable(null);
			bitmap = (BitmapDrawable) slide_img_bg.getDrawable();
			destoryImg(bitmap);
			slide_img_bg.setImageDrawable(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Rebuilds photos under photolock, installs a new pager adapter, restores the previous pager
	 * position when it is still in range, and refreshes the grid and empty-state view.
	 */
	public void getPhotos() {
		photolock.lock();
		try{
			photos.clear();
			File photodict = null;
			// Uses external storage when mounted, otherwise the app's files directory, with the
			// same relative folder in both cases.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				photodict = new File ( Environment.getExternalStorageDirectory() , "/" +CommonUtils.getAppParentFileName() + "/photofile");
			}else{
				photodict = new File ( getOwner().getFilesDir().getAbsolutePath() , "/" +CommonUtils.getAppParentFileName() + "/photofile");
			}
			if (photodict.exists()) {
				
				File[] filelist = photodict.listFiles();
				// newest first
				Arrays.sort(filelist, new Comparator<File>(){

					@Override
					public int compare(File lhs, File rhs) {
						// Compares the sign of the long difference instead of casting it to int,
						// which could overflow. Example: lhs 100, rhs 200 gives 100, so 1, placing
						// lhs after rhs.
						long diff = rhs.lastModified() - lhs.lastModified();
						if (diff > 0)     
			            {  
			                return 1;  
			            }  
			            else if (diff == 0)   
			            {  
			                return 0;  
			            }   
			            else   
			            {  
			                return -1;    
			            } 
					}

					@Override
					public boolean equals(Object object) {
						return true;
					}});
				
				for (int i = 0; i < filelist.length; i++) {
					// The "temp" entry is never listed as a photo.
					if (!filelist[i].getName().equals("temp")) {
						photos.add(filelist[i].getAbsolutePath());
					}
				}
				// Read before the adapter swap because setAdapter resets the pager's position;
				// this value is what gets restored.
				int current = my_pagers.getCurrentItem();
				// Both the local and the field refer to the new adapter, which starts with no
				// pages tracked.
				MyFragmentPagerAdapter adapter = 
						pagerAadpter = new MyFragmentPagerAdapter();
				my_pagers.setAdapter(adapter);         
				// Keeps one page built on each side of the current one.
				my_pagers.setOffscreenPageLimit(1);
				
				// The adapter receives the photos list itself, so later clears and refills here
				// change what it reports as its count.
				pagerAadpter.setData(photos);
				pagerAadpter.notifyDataSetChanged();
				
				try{
					// A position past the new end is not restored, e.g. the last of three photos
					// deleted leaves current 2 against size 2, and the pager stays at the position
					// setAdapter left.
					if(current < photos.size()){
						my_pagers.setCurrentItem(current);
						ImageMethod.loadByPicasso(getOwner(), "file://" + photos.get(my_pagers.getCurrentItem()),
								slide_img);
						ImageMethod.loadByPicasso(getOwner(), "file://" + photos.get(my_pagers.getCurrentItem()),
								slide_img_bg);
					}
				}catch(Exception e){
					
				}
				
			}
			// runOnUiThread runs the block at once when already on the UI thread and posts it
			// otherwise.
			getOwner().runOnUiThread(new Runnable(){
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
				@Override
				public void run() {
					if(photos.size() == 0){
						ll_nopic.setVisibility(View.VISIBLE);
					}else{
						ll_nopic.setVisibility(View.GONE);
					}
					gv_adapter.notifyDataSetChanged();
				}});
		}finally{
			photolock.unlock();
		}
	}

	/**
	 * Grid adapter reading photos directly; getItem and getItemId carry nothing, so the click
	 * handler works from the position.
	 */
	BaseAdapter gv_adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getOwner().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			View view = convertView;
			// Reuses the recycled cell when given one, inflating a new item view only otherwise.
			if (null == view) {
				view = inflater.inflate(R.layout.item_album_list, null);
			}
			PhotoView photo = (PhotoView) view.findViewById(R.id.pv_item);
			String picpath = photos.get(position);
			ImageMethod.loadByPicassoResize(getOwner(), "file://" + picpath,
					photo);
			photo.disable();
			return view;
		}
	};
	
	/**
	 * Path following the current photo when a delete was requested; left unchanged when the
	 * current photo was last.
	 */
	String nextPhoto = "";
	/**
	 * initView sets it false, so onShow fetches "newpic_list" while isNewPhoto is also true, and
	 * only once because isNewPhoto is then cleared.
	 */
	boolean flag = true;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		Log.d("sub","initView");

		View rootView = inflater.inflate(R.layout.fragment_sub_album3,
				parent, false);
		// The root, the full view and the grid all use onTouch so any press keeps the screen on.
		rootView.setOnTouchListener(this);

		ImageView mBack = (ImageView) rootView.findViewById(R.id.iv_back);
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment("back");
			}
		});
		
		TextView tv_back = (TextView) V.f(rootView,R.id.tv_back);
		tv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment("back");
			}
		});
		
		ll_nopic = (LinearLayout) rootView.findViewById(R.id.ll_subalbum_nopicture);
		photos = new ArrayList<String>();
		// the pictures of a "newpic_list" argument are fetched on the first onShow
		flag = false;
		isNewPhoto = getArguments() != null;
		// Both fades share a 300 ms duration.
		in.setDuration(300);
		out.setDuration(300);
		
		loading_ll = (LinearLayout) V.f(rootView, R.id.loading_ll);
		tv_loading = (TextView) V.f(rootView, R.id.tv_loading);
		
		rl_jiantou = (RelativeLayout) V.f(rootView, R.id.rl_jiantou);
		left_jiantou = (ImageView) V.f(rootView, R.id.left_jiantou);
		right_jiantou = (ImageView) V.f(rootView, R.id.right_jiantou);
		
		// When QMCoreApi.judgeFunction("tvdev") holds, the arrows use other drawables and
		// wrap-content params, with the right arrow aligned to the parent's right edge.
		if(QMCoreApi.judgeFunction("tvdev")){
			right_jiantou.setImageResource(R.drawable.next_pic);
			left_jiantou.setImageResource(R.drawable.pre_pic);
			try{
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				left_jiantou.setLayoutParams(lp);
				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				right_jiantou.setLayoutParams(lp2);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		slide_layout = (FrameLayout) V.f(rootView,R.id.slide_layout);
		slide_img_bg = (PhotoView) V.f(rootView,R.id.slide_img_bg);
		slide_img = (PhotoView) V.f(rootView,R.id.slide_img);
		
		rl_btm_button = (RelativeLayout) V.f(rootView, R.id.rl_btm_button);
		
		iv_del_2 = (ImageView) V.f(rootView,R.id.iv_del_2);
		// Same delete flow as the action sheet listener, started from the second delete button.
		iv_del_2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String curPhoto = photos.get(my_pagers.getCurrentItem());
				if(photos.size() > my_pagers.getCurrentItem()+1){
					nextPhoto  = photos.get(my_pagers.getCurrentItem()+1);
				}
				final ErrorDialog errorDialog = CommonUtils.showDialog(ResourceStrings.getString(R.string.del_pic) + "?" );
				errorDialog.setOkClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						errorDialog.dismiss();
						File file = new File(curPhoto);
						if(file.delete()){
							getPhotos();
							if(photos.isEmpty()){
								mParent.setVisibility(View.GONE);
							}else{
								SubAlbumFragment.this.viewpagerNext(my_pagers.getCurrentItem());
							}
						}
					}
				});
				mAlertView.dismiss();
			}
		});
		
		iv_slide = (ImageView) V.f(rootView,R.id.iv_slide);
		iv_slide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WakeLockMgr.getInst(getOwner()).showScreen(5*60*1000);
				// Started from the menu, the first advance waits the preference switch time in
				// seconds, unlike the carousel button, which starts at once.
				startSlidePlay(PreferenceUtil.getInstance().getSwitchTime());
				hideMenu();
			}
		});
		
		iv_back_2 = (ImageView) V.f(rootView,R.id.iv_back_2);
		iv_back_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mParent.setVisibility(View.GONE);
				// Closing the full view re-arms the 60000 ms idle timer; the pre-increment makes
				// any earlier pending message a no-op.
				autoCarousele.sendEmptyMessageDelayed(++handlerid,60000);
			}
		});
		
		// A tap anywhere on the running slide show stops it and brings the controls back.
		slide_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stopSlidePlay();
				showMenu();
			}
		});
		
		left_jiantou.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewpagerPre();
			}
		});
		
		right_jiantou.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewpagerNext();
			}
		});
		
		mParent = rootView.findViewById(R.id.fl_subalbum_parent);
		mParent.setOnTouchListener(this);
		// The full view starts hidden; the grid is what shows first.
		mParent.setVisibility(View.GONE);
		mBg = (ImageView) rootView.findViewById(R.id.iv_subalbum_bg);
		
		my_pagers = (ViewPager) V.f(rootView,R.id.my_pagers);
		my_pagers.requestFocus();
		
		my_pagers.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Example: curPager 2 and arg0 3 runs the fading showNextPhoto, arg0 1 runs
				// showPrePhoto, and an equal index runs neither.
				if(curPager < arg0){
					showNextPhoto();
				}else if(curPager > arg0){
					showPrePhoto();
				}
				curPager = arg0;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		gv_pictures = (GridView) rootView
				.findViewById(R.id.gv_subalbum_pictures);
		gv_pictures.setOnTouchListener(this);
		gv_pictures.setAdapter(gv_adapter);
		// Opens the full view at the tapped photo, filling the slide views and the blurred
		// background before showing the menu.
		gv_pictures.setOnItemClickListener(new OnItemClickListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				String path = photos.get(position);
				ImageMethod.loadByPicasso(getOwner(), "file://" + path,
						slide_img);
				ImageMethod.loadByPicasso(getOwner(), "file://" + path,
						slide_img_bg);
				
				mParent.setBackgroundColor(Color.parseColor("#ff000000"));
				
				ImageMethod.loadByblurPicasso(getOwner(), "file://" + path, mBg);
				mParent.setVisibility(View.VISIBLE);
				
				showMenu();
				
				// The int addition happens before the string joins, so position 2 of 5 photos
				// gives "3/5".
				tv_num.setText(position + 1 + "/" + photos.size());
				
				// Set before setCurrentItem so onPageSelected sees no move and does not reload the
				// photo already shown above.
				curPager = position;
				my_pagers.setCurrentItem(position);
				
				// The first photo hides the left arrow, the last hides the right one; a single
				// photo matches the first branch, leaving the right arrow visible.
				if(my_pagers.getCurrentItem() + 1 == 1){
					left_jiantou.setVisibility(View.GONE);
					right_jiantou.setVisibility(View.VISIBLE);
				}else if(my_pagers.getCurrentItem() + 1 == photos.size()){
					left_jiantou.setVisibility(View.VISIBLE);
					right_jiantou.setVisibility(View.GONE);
				}else{
					left_jiantou.setVisibility(View.VISIBLE);
					right_jiantou.setVisibility(View.VISIBLE);
				}
			}
		});
		
		ImageView mCarousel = (ImageView) rootView
				.findViewById(R.id.iv_subalbum_carousel);
		mCarousel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WakeLockMgr.getInst(getOwner()).showScreen(5*60*1000);
				if (photos.size() == 0) {
					HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.photo_album_empty));
					return;
				}
				mParent.setVisibility(View.VISIBLE);
				// A delay of 0 makes the first advance happen as soon as the handler runs it.
				startSlidePlay(0);
				hideMenu();
			}
		});
		
		iv_carousel2 = (ImageView) rootView
				.findViewById(R.id.iv_subalbum_carousel2);
		iv_carousel2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WakeLockMgr.getInst(getOwner()).showScreen(5*60*1000);
				startSlidePlay(PreferenceUtil.getInstance().getSwitchTime());
				hideMenu();
			}
		});
		
		iv_back2 = (ImageView) rootView.findViewById(R.id.iv_subalbum_back);
		iv_back2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mParent.setVisibility(View.GONE);
				autoCarousele.sendEmptyMessageDelayed(++handlerid,60000);
			}
		});
		mAlertView = new ActionSheetDialog(null, null, ResourceStrings.getString(R.string.cancel_), new String[] {ResourceStrings.getString(R.string.delete)},
				null, getOwner(), ActionSheetDialog.DialogType.ActionSheet,
				listener);
		
		// Item order fixes the positions listener2 receives: 0 for the first picture, 1 for the
		// second.
		List<BtmPicBean> list = new ArrayList<BtmPicBean>();
		list.add(new BtmPicBean(R.drawable.beifang));
		list.add(new BtmPicBean(R.drawable.huanyuan));
		bottomDialog = new BottomPicDialog(FragmentController.getInstance().getOwner(),list,listener2);
		
		iv_del = (ImageView) rootView.findViewById(R.id.iv_subalbum_del);
		iv_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertView.show();
			}
		});
		
		iv_bfhy = (ImageView) rootView.findViewById(R.id.iv_subalbum_bfhy);
		iv_bfhy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomDialog.show();
			}
		});
		iv_bfhy.setVisibility(View.VISIBLE);
		
		tv_num = (TextView) rootView.findViewById(R.id.tv_subalbum_num);
		tv_num.setVisibility(View.VISIBLE);
		
		// Arms the idle timer at creation, so the show starts a minute after the fragment opens if
		// the full view is never used.
		autoCarousele.sendEmptyMessageDelayed(++handlerid,60000);
		
		imageLoader_url.init(ImageLoaderConfiguration.createDefault(FragmentController.getInstance().getOwner()));
		
		DisplayImageOptions.Builder opBuilder = new DisplayImageOptions.Builder();
		opBuilder.showImageOnFail(R.drawable.pic_nopic);
		opBuilder.showImageForEmptyUri(R.drawable.pic_nopic);
		opBuilder.cacheInMemory(true);
		opBuilder.bitmapConfig(Bitmap.Config.RGB_565);
		// RGB_565 uses two bytes per pixel instead of the four of ARGB_8888.
		options = opBuilder.build();
		
		Log.d("sub","initView end");
		return rootView;
	}
	
	/**
	 * Stops the slide show so it does not advance while the received photo is fetched and shown.
	 */
	public void newPhoto(long saveid, String curPhoto2) {
		slidePlayRunnable.stop();
		handler.removeCallbacks(slidePlayRunnable);
		receiveNewPic(saveid,curPhoto2);
	}
	
	/**
	 * removeMessages only drops the message with the latest code; older ones would be ignored by
	 * the handlerid check anyway.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.autoCarousele.removeMessages(handlerid);
		handler.removeCallbacks(slidePlayRunnable);
		destoryBitmap();
		// Requests garbage collection 1000 ms after the bitmaps were detached.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					System.gc();
					Runtime.getRuntime().gc();
					System.runFinalization();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}, 1000);
	}

	/**
	 * Back is consumed here and returns true; toastMsg has an empty body, so most keys only fall
	 * through to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toastMsg("back--->");
			return true;
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_INFO:
			toastMsg("info--->");
			break;
		case KeyEvent.KEYCODE_SETTINGS:
			toastMsg("setting--->");
			break;

		case KeyEvent.KEYCODE_VOLUME_UP:
			toastMsg("voice up--->");
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			toastMsg("voice down--->");
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			toastMsg("up--->");
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if(event.getAction() == 0)toastMsg("down--->");
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			toastMsg("left--->");
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			toastMsg("right--->");
			break;
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			toastMsg("enter--->");
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
		case KeyEvent.KEYCODE_PAGE_UP:
			toastMsg("page up--->");
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
		case KeyEvent.KEYCODE_PAGE_DOWN:
			toastMsg("page down--->");
			break;
		// Key 0 leaves the album through the same "back" change the on-screen back buttons use.
		case KeyEvent.KEYCODE_0:
			toastMsg("0--->");
			FragmentController.getInstance().chgFragment("back");
			break;
		case KeyEvent.KEYCODE_1:
			toastMsg("1--->");
			break;
		case KeyEvent.KEYCODE_2:
			toastMsg("2--->");
			break;
		case KeyEvent.KEYCODE_3:
			toastMsg("3--->");
			break;
		case KeyEvent.KEYCODE_4:
			toastMsg("4--->");
			break;
		case KeyEvent.KEYCODE_5:
			toastMsg("5--->");
			break;
		case KeyEvent.KEYCODE_6:
			toastMsg("6--->");
			break;
		case KeyEvent.KEYCODE_7:
			toastMsg("7--->");
			break;
		case KeyEvent.KEYCODE_8:
			toastMsg("8--->");
			
			// Keys 8 and 9 stop any slide show and show the controls first, ignoring exceptions
			// there so the step still runs.
			try{
				stopSlidePlay();
				showMenu();
			}catch(Exception e){
				
			}
			// The step methods index into photos, so they are called only for a non-empty album.
			if(photos.size() > 0){
				viewpagerPre();
			}
			break;
		case KeyEvent.KEYCODE_9:
			toastMsg("9--->");
			
			try{
				stopSlidePlay();
				showMenu();
			}catch(Exception e){
				
			}
			if(photos.size() > 0){
				viewpagerNext();
			}
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created on the thread that builds the fragment; slide show runs are posted here, and a
	 * message with code 1 advances one photo when any exist.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if(photos.size() > 0){
					viewpagerNext();
				}
			}
			
		}
	};
	
	private long delay = 0;
	/**
	 * A Runnable rather than a thread; it runs on handler. Photos advance only while this fragment
	 * is the controller's current tag, but it keeps rescheduling every 10000 ms while running.
	 */
	class SlidePlayThread implements Runnable {
		private boolean mIsRunning = false;
		public boolean isRunning() {
			return mIsRunning;
		}
		@Override
		public void run() {
			if (photos.size() > 0 && FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag
					.equals(SubAlbumFragment.class.getName())) {
				viewpagerNext();
			}
			// The flag is checked after the advance, so stop() called during a run still prevents
			// the repost.
			if (mIsRunning) {
				handler.removeCallbacks(slidePlayRunnable);
				slidePlayRunnable.start();
				handler.postDelayed(slidePlayRunnable, 10000);
			}
		}

		public void start() {
			mIsRunning = true;
		}

		public void stop() {
			mIsRunning = false;
		}

	};
	
	/**
	 * Durations for these fades are set in initView.
	 */
	AlphaAnimation in = new AlphaAnimation(0.0f, 1.0f);
	AlphaAnimation out = new AlphaAnimation(1.0f, 0.0f);
	private void toastMsg(String msg) {
	}

	@Override
	public String getRealName() {
		return "SubAlbum";
	}

	/**
	 * Returns false so the grid and views still get their scrolls and clicks after the screen is
	 * woken.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		WakeLockMgr.getInst(getOwner()).showScreen(5*60*1000);
		return false;
	}
	 /**
	  * Runs each time the fragment is shown: reloads photos, fetches any pending new photos once,
	  * honours a "needSlide" request, and on "tvdev" opens the full view.
	  */
	 @Override
     public void onShow() {
         super.onShow();
         WakeLockMgr.getInst(getOwner()).showScreen(5*60*1000);
         // Stores 1000 under "iswitchtime" in the host's shared global map on every show.
         HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1000);
         getPhotos();
         if(!flag && isNewPhoto){
			 Bundle bundle = getArguments();
			 
			 // Each listed message is fetched separately through receiveNewPic, using its sender
			 // and content path.
			 List<MsgInfo> listMsgInfo = (List<MsgInfo>) bundle.getSerializable("newpic_list");
			 
			 if(listMsgInfo != null){
				 for(MsgInfo msgInfo : listMsgInfo){
					 receiveNewPic(msgInfo.getSender_uid(),msgInfo.getMsg_content());
				 }
			 }
       
			 // Clears the contact fragment's pending list so those photos are not fetched again.
			 SubContactFragment subContactFragment = ((SubContactFragment)FragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName())); 
			 if(subContactFragment != null){
				 subContactFragment.clearNewPicList();
			 }
			 isNewPhoto = false;
		 }
        
        if(!CommonUtils.xjbIsBg()){
        	CommonUtils.sendBdcastToDesk(3, "com.obtenix.home.receive.msg", "msgType");
        }
        
        
        // A "needSlide" value of "1" starts the slide show at once; the entry is removed after it
        // is read.
        Object needSlide = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("needSlide");
        if(needSlide != null){
        	if(((String)needSlide).equals("1")){
        		WakeLockMgr.getInst(getOwner()).showScreen(5*60*1000);
    			// The early return on an empty album leaves "needSlide" in the map and skips the
    			// back-button and "tvdev" steps below.
    			if (photos.size() == 0) {
    				HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.photo_album_empty));
    				return;
    			}
    			mParent.setVisibility(View.VISIBLE);
    			startSlidePlay(0);
    			hideMenu();
        	}
        	HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("needSlide");
        }
        
        CommonUtils.showAppBackBtn();
        
        if(QMCoreApi.judgeFunction("tvdev")){
        	showAlbum();
        }
        Log.d("sub","onShow end");
     }

	/**
	 * Fades the current photo in over 500 ms on slide_img while slide_img_bg, still holding the
	 * previous photo, fades out; then updates the counter and arrows under photolock.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void showNextPhoto(){
		photolock.lock();
		try{
			final String curPhoto = photos.get(my_pagers.getCurrentItem());
			
			ImageMethod.loadByPicasso(getOwner(), "file://" + curPhoto,
					slide_img);
			AlphaAnimation amin = new AlphaAnimation(0.0f, 1.0f);
			amin.setDuration(500);
			slide_img.startAnimation(amin);
			
			AlphaAnimation out2 = new AlphaAnimation(1.0f, 0.0f);
			out2.setDuration(500);
			out2.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// Visibility changes are routed through runOnUiThread from the animation
					// callbacks.
					getOwner().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							slide_img_bg.setVisibility(View.VISIBLE);
						}
					});
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					getOwner().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Once faded, the background view is hidden and loaded with the
							// current photo so the next transition fades out from it.
							slide_img_bg.setVisibility(View.GONE);
							ImageMethod.loadByPicasso(getOwner(),
									"file://" + curPhoto, slide_img_bg);
						}
					});
				}
			});
			
			slide_img_bg.startAnimation(out2);
			ImageMethod.loadByblurPicasso(getOwner(), "file://" + curPhoto, mBg);
			
			
			tv_num.setText(my_pagers.getCurrentItem() + 1 + "/" + photos.size());
			
			if(my_pagers.getCurrentItem() + 1 == 1){
				left_jiantou.setVisibility(View.GONE);
				right_jiantou.setVisibility(View.VISIBLE);
			}else if(my_pagers.getCurrentItem() + 1 == photos.size()){
				left_jiantou.setVisibility(View.VISIBLE);
				right_jiantou.setVisibility(View.GONE);
			}else{
				left_jiantou.setVisibility(View.VISIBLE);
				right_jiantou.setVisibility(View.VISIBLE);
			}
			
		}finally{
			photolock.unlock();
		}
	}
	
	
	/**
	 * Steps back without a fade: both slide views and the blurred background are loaded with the
	 * current photo directly.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void showPrePhoto(){
		photolock.lock();
		try{
			String path = photos.get(my_pagers.getCurrentItem());
			
			ImageMethod.loadByblurPicasso(getOwner(), "file://" + path, mBg);
			ImageMethod.loadByPicasso(getOwner(), "file://" + path,
					slide_img);
			ImageMethod.loadByPicasso(getOwner(), "file://" + path,
					slide_img_bg);
			
			tv_num.setText(my_pagers.getCurrentItem() + 1 + "/" + photos.size());
			
			if(my_pagers.getCurrentItem() + 1 == 1){
				left_jiantou.setVisibility(View.GONE);
				right_jiantou.setVisibility(View.VISIBLE);
			}else if(my_pagers.getCurrentItem() + 1 == photos.size()){
				left_jiantou.setVisibility(View.VISIBLE);
				right_jiantou.setVisibility(View.GONE);
			}else{
				left_jiantou.setVisibility(View.VISIBLE);
				right_jiantou.setVisibility(View.VISIBLE);
			}
			
		}finally{
			photolock.unlock();
		}
	}
	
	/**
	 * Callers check that photos is non-empty. Example: with 4 photos at index 3 it wraps to 0, and
	 * because curPager is set to 0 first the listener sees no move, so showNextPhoto is called
	 * here.
	 */
	public void viewpagerNext(){
		if(my_pagers.getCurrentItem() + 1  < photos.size()){
			// An in-range step changes the page, so onPageSelected runs showNextPhoto.
			my_pagers.setCurrentItem(my_pagers.getCurrentItem()  + 1);

		}else{
			curPager = 0;
			my_pagers.setCurrentItem(0);

			showNextPhoto();
		}
	}
	
	/**
	 * Wraps from the first photo to the last. Example: 4 photos at index 0 sets curPager and the
	 * page to 3, then calls showPrePhoto directly since the listener sees no move.
	 */
	public void viewpagerPre(){
		if(my_pagers.getCurrentItem()  > 0){
			my_pagers.setCurrentItem(my_pagers.getCurrentItem() - 1);
		}else{
			
			curPager = photos.size() - 1;
			my_pagers.setCurrentItem(photos.size()-1);
			
			showPrePhoto();
		}
	}
	

	@Override
	public void onPhotoViewTouch(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN)
			WakeLockMgr.getInst(getOwner()).showScreen(5*60*1000);
	}
	
	/**
	 * Builds one inflated page per path; viewContainter tracks the live pages so destroyItem only
	 * clears pages this adapter created.
	 */
	public class MyFragmentPagerAdapter extends PagerAdapter { 
		private List<String> tempphotos = new ArrayList<String>();
		private List<View> viewContainter = new ArrayList<View>();
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			try{
				// remove returns false for a page this adapter does not track, so such pages are
				// left alone.
				if(viewContainter.remove(object)){
					PhotoView holder = (PhotoView)V.f((View) object,R.id.pv_item);
					BitmapDrawable bitmap = (BitmapDrawable) holder
							.getDrawable();
					destoryImg(bitmap);
					holder.setImageDrawable(null);
					((ViewPager) container).removeView((View) object);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		@Override
		public int getCount() {
			// After setData this is the size of photos, since the adapter holds that same list.
			return tempphotos.size();
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Keeps the default answer, which leaves existing pages in place on
			// notifyDataSetChanged.
			return super.getItemPosition(object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			String path = tempphotos.get(position);
			View item = LayoutInflater.from(getOwner()).inflate(R.layout.item_pic, null);
			PhotoView imageview = (PhotoView) V.f(item,R.id.pv_item);
			
			// Tapping any page stops the slide show and brings back the menu, in the same way as
			// tapping the slide layout.
			ImageMethod.loadByPicasso(FragmentController.getInstance().getOwner(), "file://" + path, imageview);

			imageview.setTouchCallBack(new PhotoView.OnPhotoViewTouchListener() {
				@Override
				public void onPhotoViewTouch(MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN)
						WakeLockMgr.getInst(getOwner()).showScreen(5*60*1000);
				}
			});
			
			imageview.enable();
			imageview.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					stopSlidePlay();
					showMenu();
				}
			});
			// Pages are kept in instantiation order, and destroyItem removes them from that list by
			// identity.
			viewContainter.add(item);
			((ViewPager) container).addView(item);
			return item;
		}
		
		/**
		 * Clears the tracked pages because pages built from the previous data no longer match.
		 */
		public void setData(List<String> tempphotos){
			this.tempphotos = tempphotos;
			viewContainter.clear();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The inflated item view doubles as the page key returned by instantiateItem.
			return view == object;
		}
		
	}
	
	/**
	 * Fetches each queued message in order; each call stops the slide show and starts its own
	 * download.
	 */
	public void newPhoto(LinkedList<MsgInfo> devPicRecvMap) {
		for (MsgInfo info : devPicRecvMap) {
			newPhoto(info.getSender_uid(), info.getMsg_content());
		}
	}
	
	/**
	 * Shows the photo at a given index without a fade. An index past the end, e.g. 2 after a
	 * deletion left two photos, wraps to 0 and calls showNextPhoto.
	 */
	public void viewpagerNext(int position){
		if(position < photos.size()){
			String path = photos.get(position);
			ImageMethod.loadByblurPicasso(getOwner(), "file://" + path, mBg);
			tv_num.setText(position + 1 + "/" + photos.size());
			
			// Set before setCurrentItem so onPageSelected sees no move and does not reload what is
			// shown here.
			curPager = position;
			my_pagers.setCurrentItem(position);
			
			if(my_pagers.getCurrentItem() + 1 == 1){
				left_jiantou.setVisibility(View.GONE);
				right_jiantou.setVisibility(View.VISIBLE);
			}else if(my_pagers.getCurrentItem() + 1 == photos.size()){
				left_jiantou.setVisibility(View.VISIBLE);
				right_jiantou.setVisibility(View.GONE);
			}else{
				left_jiantou.setVisibility(View.VISIBLE);
				right_jiantou.setVisibility(View.VISIBLE);
			}
			
			curPager = position;
			my_pagers.setCurrentItem(position);
			
		}else{
			curPager = 0;
			my_pagers.setCurrentItem(0);
			
			showNextPhoto();
		}
	}

	/**
	 * Opens the full view at the newest photo with the menu showing; an empty album leaves the
	 * view unchanged, and exceptions are only printed.
	 */
	public void showAlbum() {
		try {
			if (photos.size() > 0) {
				String path = photos.get(0);
				ImageMethod.loadByPicasso(getOwner(), "file://" + path, slide_img);
				ImageMethod.loadByPicasso(getOwner(), "file://" + path, slide_img_bg);
				
				mParent.setBackgroundColor(Color.parseColor("#ff000000"));
				
				ImageMethod.loadByblurPicasso(getOwner(), "file://" + path, mBg);
				mParent.setVisibility(View.VISIBLE);
				
				showMenu();
				
				tv_num.setText(1 + "/" + photos.size());
				
				curPager = 0;
				my_pagers.setCurrentItem(0);
				
				if(my_pagers.getCurrentItem() + 1 == 1){
					left_jiantou.setVisibility(View.GONE);
					right_jiantou.setVisibility(View.VISIBLE);
				}else if(my_pagers.getCurrentItem() + 1 == photos.size()){
					left_jiantou.setVisibility(View.VISIBLE);
					right_jiantou.setVisibility(View.GONE);
				}else{
					left_jiantou.setVisibility(View.VISIBLE);
					right_jiantou.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
}
