/*
 * Shows an LED-style idle screen and, whenever the host's global map holds a non-empty
 * "new_msg_list", builds a scrolling column of message cards above or beside it, one card per
 * supported message type (text, order change, voice, voice reminder, text reminder, H5 page,
 * medical notice). showMsg rebuilds the whole column from that shared list, and each card's close
 * controls remove the message from the same list, so the host and this fragment see one set of
 * pending messages. Voice messages are played from a download cache and auto-played only once per
 * message time, tracked in the shared "msgTimeStrs" list, subject to the ring preference and the
 * desk state. WebViews made for H5 cards are kept in listWebViews so pause, resume, rebuild and
 * destroy reach all of them. Digit keys from a remote repeat the on-screen actions: 0 goes back, 1
 * drops a message, 2 replays the last voice.
 */
package com.renbenix.plugin.substitute.fragment.sub;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.MsgInfo;
import com.renbenix.common.bean.VoiceInfo;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.L;
import com.renbenix.plugin.substitute.common.OrderStatusChangeMessageUtil;
import com.renbenix.plugin.substitute.common.SendSmsUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.OrderInfo;
import com.renbenix.plugin.substitute.fragment.sub.bluetooth.BluetoothMsgHandler;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.fragment.SendVoiceFragment;
import com.renbenix.plugin.substitute.util.AvatarImageLoader;
import com.renbenix.plugin.substitute.util.FilePathResolver;
import com.renbenix.plugin.substitute.util.UrlMediaPlayer;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.view.LEDView;
import com.renbenix.plugin.substitute.view.LEDViewLand;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.UnitConversionUtil;
import com.renbenix.util.WakeLockMgr;
import com.obtenix.qmsdk.QMCoreApi;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SubLedFragment extends BaseFragment implements OnClickListener {
	/**
	 * Picasso transformation that crops the centre square of an image and paints it as a circle.
	 * Used for the medical-notice sender photo.
	 */
	public class CircleTransform implements Transformation {
		
		@Override
		public String key() {
			// Picasso uses this key to tell transformed results apart in its cache, so every
			// CircleTransform instance counts as the same transformation.
			return "circle";
		}
		
		@Override
		public Bitmap transform(Bitmap source) {
			// Example: a 200x120 source gives size 120, x = 40, y = 0, so the middle 120x120
			// square is kept.
			int size = Math.min(source.getWidth(), source.getHeight());
			int x = (source.getWidth() - size) / 2;
			int y = (source.getHeight() - size) / 2;
			Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
			// createBitmap can hand back the source itself when the crop covers the whole image,
			// so the source is recycled only when a separate copy was made; otherwise recycling
			// would destroy squaredBitmap too.
			if (squaredBitmap != source) {
				source.recycle();
			}
			Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			// CLAMP tiling with a circle of radius size/2 centred in a size x size bitmap means
			// only pixels inside the circle are painted from the square.
			BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			paint.setShader(shader);
			paint.setAntiAlias(true);
			float r = size / 2f;
			canvas.drawCircle(r, r, r, paint);
			// The circle has already been drawn into bitmap, so the intermediate square is no
			// longer needed and is released before returning.
			squaredBitmap.recycle();
			return bitmap;
		}
	}

	/**
	 * Single player shared by auto-play, tap-to-play, the key-2 replay, the exit path in onClick
	 * and stopPlayVoice, so starting one voice goes through the same instance that can stop it.
	 */
	UrlMediaPlayer playUtil = new UrlMediaPlayer();
	
	/**
	 * Times of voice messages that have already been auto-played. Replaced by the list stored
	 * under "msgTimeStrs" in the host global map when one exists, and written back after each
	 * addition, so the record outlives this fragment instance.
	 */
	private List<String> msgTimeStrs = new ArrayList<>();
	/**
	 * Window height in pixels, set in initView; getMinHeight and the portrait LED strip are both
	 * fractions of it.
	 */
	private int viewHeight = 0;// 屏幕高度
	
	/**
	 * Set in initView from the "screenOrientation" preference and decides which layout and which
	 * LED view arrangement is used.
	 */
	private boolean isLandscape = false; // 是否使用应横屏方式
	private ImageView ivSendSms, iv_send_sms_to_ok, iv_obk;
	private LinearLayout sos_layout;

	LEDView ledView;
	LEDViewLand ledViewLand;	
	LinearLayout rl_bg;
	ScrollView sl_msg;
	LinearLayout ll_msg;
	View rootLayout;

	/**
	 * Every WebView passed through setWebViewConfig. showMsg destroys and clears them all before
	 * rebuilding, and a card's close handler destroys and removes its own.
	 */
	private List<WebView> listWebViews = new ArrayList<>();
	/**
	 * Runs on the host's main looper. ImageCache instances in this class are created with this
	 * handler and the code 2 (voice) or 6 (voice reminder), the same what values accepted here.
	 * For those, the path in obj is played from the download cache only when the ring preference
	 * is on and, if deskIsInstalled is true, only while xjbIsBg is false. Any other what value is
	 * logged as a download error. Returning false leaves the message unconsumed.
	 */
	Handler finishhandler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(),new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			if(message.what == 2 || message.what == 6 ){
				if (PreferenceUtil.getInstance().getCallringring()) {
					if (CommonUtils.deskIsInstalled(getOwner())) {
						if (!CommonUtils.xjbIsBg() ) {
							playUtil.play(FilePathResolver.getDownloadCachePath(message.obj.toString()));
						}
					} else {
						playUtil.play(FilePathResolver.getDownloadCachePath(message.obj.toString()));
					}
				}
			}else{
				HostInterfaceManager.getHostApplicationItf().addlog("download voice file error！");
			}
			return false;
		}
	});

	/**
	 * Minimum card height as a fraction of viewHeight, larger when only one message is listed.
	 * Example for a 1920 px portrait window: one message gives 1920*4.8/6 = 1536, two or more give
	 * 1120. In landscape at 1080 px: 1044 and 810. A size of 0 falls into the several-messages
	 * branch.
	 */
	private float getMinHeight(int msgsize) {
		float height;
		if (!isLandscape) {
			if(msgsize == 1) {
				height = viewHeight * 4.8f / 6;
			}else {
				height = viewHeight * 3.5f / 6;
			}
		} else {
			if(msgsize == 1) {
				height = viewHeight * 5.8f / 6;
			}else {
				height = viewHeight * 4.5f / 6;
			}
		}
		return height;
	}

	/**
	 * 获取窗口的高度
	 */
	public static final int getWindowsHight(Activity context) {
		// Reads the pixel height that the activity's default display reports; the value is taken
		// once and is not updated on rotation.
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	/**
	 * 设置动画
	 */
	public static void setAnimation(final ImageView iv) {
		// Starts the frame animation set as the view's background. A null view or null background
		// is ignored, but a background that is not an AnimationDrawable makes the cast throw
		// ClassCastException.
		if (null != iv){
			AnimationDrawable animationDrawable = (AnimationDrawable) iv
					.getBackground();
			if (null != animationDrawable){
				animationDrawable.start();
			}
		}
	}

	/**
	 * 设置消息发送方的头像和名称
	 */
	private void setTitle(TextView tv_msgitem_title,CircleImageView photo,final MsgInfo msgInfo){
		// The sender is looked up first among the host's friends and then among agency services.
		// The title prefers the alias, then the user name, then the phone number. If neither
		// lookup finds the sender, the title and photo keep their layout defaults.
		FriendInfo friend=HostInterfaceManager.getHostApplicationItf().get_friendById(msgInfo.getSender_uid());
		if(friend==null){friend = CommonUtils.getAgencyService(msgInfo.getSender_uid());}
		if (friend != null) {
			AvatarImageLoader.loadFriendOnlinePhoto(photo, friend);
			// 设置名称
			if (friend.getFriend_alias_name() != null) {
				tv_msgitem_title.setText(friend.getFriend_alias_name());
			} else {
				if (friend.getUser_name() != null) {
					tv_msgitem_title.setText(friend.getUser_name());
				} else {
					tv_msgitem_title.setText(friend.getUser_tel());
				}
			}
		}
	}

	/**
	 * 配置webview宽高等
	 */
	private void setWebViewConfig(WebView wbm){
		// Registered before any settings are applied so that onPause, onResume, onDestroyView and
		// the next rebuild in showMsg reach this view. Height is 60% of the window, e.g. 1920 px
		// gives 1152 px.
		listWebViews.add(wbm);
		wbm.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(getWindowsHight(getOwner())*0.6)));
		wbm.setFocusable(true);
		WebSettings webSettings = wbm.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		// Links are loaded inside the same WebView; returning true stops the system from handing
		// the URL to another app.
		wbm.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// On every touch the WebView asks its parents, including the surrounding ScrollView, not
		// to intercept, so drags scroll the page instead of the message list. Returning false
		// still lets the WebView handle the event.
		wbm.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				WebView webView = (WebView) v;
				webView.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the exact value "landscape" selects the landscape layout; a missing or any other
		// value falls back to portrait.
		final String screenDirection = PreferenceUtil.getInstance()
				.getString("screenOrientation", "portrait");
		if( "landscape".equals(screenDirection) ){
			rootLayout = inflater.inflate(R.layout.fragment_sub_led_land, container, false);
			isLandscape = true;
		}else {
			rootLayout = inflater.inflate(R.layout.fragment_sub_led, container, false);
			isLandscape = false;
		}
		
		// Must be set before showMsg runs, because getMinHeight and the portrait strip height both
		// derive from it.
		viewHeight = getWindowsHight(getOwner());		
		ledView = (LEDView) rootLayout.findViewById(R.id.ledview);
		// Both LED views are looked up whichever layout was inflated, and onShow and showMsg call
		// methods on both, so each layout has to contain both ids or those calls fail with a null
		// view.
		ledViewLand = (LEDViewLand) rootLayout.findViewById(R.id.ledview_land);
		rl_bg = (LinearLayout) rootLayout.findViewById(R.id.rl_subled_bg);
		rl_bg.setOnClickListener(this);
		sl_msg =(ScrollView) rootLayout.findViewById(R.id.sl_subled_msg);
		// The message list starts hidden; showMsg makes it visible only when there is at least one
		// message.
		sl_msg.setVisibility(View.GONE);
		ll_msg =(LinearLayout)rootLayout.findViewById(R.id.ll_subled_msgcontainter);
		ivSendSms = (ImageView) rootLayout.findViewById(R.id.iv_send_sms_to_ecp);
		iv_send_sms_to_ok = (ImageView) rootLayout.findViewById(R.id.iv_send_sms_to_ok);
		iv_obk = (ImageView) rootLayout.findViewById(R.id.iv_obk);
		sos_layout=(LinearLayout) rootLayout.findViewById(R.id.sos_layout);

		// 判断是否显示sos图标
		if(CommonUtils.judgeFunction("sosbtn")) {
			sos_layout.setVisibility(View.VISIBLE);
			ivSendSms.setVisibility(View.VISIBLE);
			iv_send_sms_to_ok.setVisibility(View.VISIBLE);
			iv_obk.setVisibility(View.VISIBLE);
		}
		// ivSendSms goes through this fragment's onClick; the OK and iv_obk buttons have their own
		// listeners below.
		ivSendSms.setOnClickListener(this);
		iv_send_sms_to_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Builds the confirmation text from the two string resources around the current
				// user's name and hands it to CommonUtils.sendMsgToAnim.
				CommonUtils.sendMsgToAnim(ResourceStrings.getString(R.string.pre_ok_sms) + HostInterfaceManager.getHostApplicationItf().get_me().getUser_name() + ResourceStrings.getString(R.string.suffix_ok));
			}
		});
		iv_obk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Posts an empty message with what = 5 to the shared Bluetooth handler.
				BluetoothMsgHandler.getBluetoothHandler().sendEmptyMessage(5);
			}
		});

		return rootLayout;
	}

	@Override
	public void onClick(View paramView) {
		   // Serves both ivSendSms and the background layout rl_bg. The SOS button sends the
		   // emergency SMS and a message built from resources and the user's name. Any other view
		   // (the background) stops voice playback and leaves the screen, going to the home screen
		   // when deskIsInstalled is true and otherwise switching to "back".
		   if (paramView == ivSendSms) {
			 SendSmsUtils.sendSmsToECP();
			 CommonUtils.sendSmsAndMsgToAnim(ResourceStrings.getString(R.string.pre_sos_sms) + HostInterfaceManager.getHostApplicationItf().get_me().getUser_name() + ResourceStrings.getString(R.string.suffix_sos_sms));
		   }else{
			   playUtil.stopByUrl("");
			   if (CommonUtils.deskIsInstalled(getOwner())) {
				   // 安装了桌面时返回桌面
				   CommonUtils.xjbBackToHome();
			   }else {
				   FragmentController.getInstance().chgFragment("back");
			   }
		   }
	}

	@Override
	public void onDestroyView() {
		// Destroys every tracked WebView before the view hierarchy goes away. The list itself is
		// not cleared here; showMsg clears it on its next rebuild.
		if(listWebViews != null && listWebViews.size()>0) {
			Iterator<WebView> it = listWebViews.iterator();
			while (it.hasNext()){
				WebView wb=it.next();
				if(wb != null && wb.getSettings()!= null){
					wb.getSettings().setBuiltInZoomControls(true);
					wb.removeAllViews();
					wb.destroy();
				}
			}
		}
		super.onDestroyView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
	        // toastMsg has an empty body, so most branches have no visible effect and simply fall
	        // through to super.onKeyDown. BACK and ENTER/DPAD_CENTER return true and are consumed
	        // here. Digit keys 0 to 2 repeat on-screen actions for remote-control use.
	        switch (keyCode) {
	            case KeyEvent.KEYCODE_SETTINGS:
	                toastMsg("setting--->");
	                break;
	            case KeyEvent.KEYCODE_VOLUME_UP:
	                toastMsg("voice up--->");
	                break;
	            case KeyEvent.KEYCODE_VOLUME_DOWN:
	                toastMsg("voice down--->");
	                break;
	            case KeyEvent.KEYCODE_BACK:
	                toastMsg("back--->");
	                return true;
	            case KeyEvent.KEYCODE_DPAD_CENTER:
	            case KeyEvent.KEYCODE_ENTER:
	                toastMsg("enter--->");
	                return true;
	            case KeyEvent.KEYCODE_DPAD_UP:
	                toastMsg("up--->");
	                break;
	            case KeyEvent.KEYCODE_DPAD_DOWN:
	                // Only the press is matched here, not the release, for DPAD_DOWN.
	                if(event.getAction() == KeyEvent.ACTION_DOWN) {
	                	 toastMsg("down--->");
	                }
	                break;
	            case KeyEvent.KEYCODE_DPAD_LEFT:
	                toastMsg("left--->");
	                break;
	            case KeyEvent.KEYCODE_DPAD_RIGHT:
	                toastMsg("right--->");
	                break;
        	case KeyEvent.KEYCODE_0:
        		toastMsg("0--->");
        		FragmentController.getInstance().chgFragment("back");
        		break;
        	case KeyEvent.KEYCODE_1:
        		toastMsg("1--->");
        		// Key 1 drops the last entry of the shared message list, stores the same list back
        		// and rebuilds the cards. With an empty or missing list it only rebuilds.
        		List<MsgInfo> msglist=(List<MsgInfo>)HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("new_msg_list");	
        		if (msglist != null && msglist.size() > 0) {
        			msglist.remove(msglist.size()-1);
        			HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("new_msg_list", msglist);
        		}
        		showMsg();
        		break;
        	case KeyEvent.KEYCODE_2:
        		toastMsg("2--->");
        		// Key 2 replays tvplaypath, the path of the last voice message that showMsg
        		// processed. When it is still "" nothing is played.
        		HostInterfaceManager.getHostApplicationItf().addlog("tvplaypath="+tvplaypath);
				// Cache tied to finishhandler with code 2, the same code showMsg uses for voice
				// messages.
				final com.renbenix.plugin.substitute.download.ImageCache cache=new com.renbenix.plugin.substitute.download.ImageCache(finishhandler, 2);
				if(!tvplaypath.equals("")){
					if(cache.isCached(tvplaypath)){
						playUtil.stopPlayback();
						playUtil.play(FilePathResolver.getDownloadCachePath(tvplaypath));
					}else{
						// Created without a looper, so it uses the looper of the thread handling
						// the key event. It plays only when the download reports what = 11011.
						Handler handler = new Handler(new Handler.Callback() {

							@Override
							public boolean handleMessage(Message paramMessage) {
								if (paramMessage.what == 11011) {
									playUtil.stopPlayback();
									playUtil.play(FilePathResolver.getDownloadCachePath(tvplaypath));
								}
								return false;
							}
						});
						
						cache.downloadToCache(tvplaypath, handler);
					}
				}	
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
                break;
        	case KeyEvent.KEYCODE_9:
        		toastMsg("9--->");
                break;
            case KeyEvent.KEYCODE_PAGE_UP:
                toastMsg("page up--->");
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                toastMsg("page up--->");
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                toastMsg("page down--->");
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                toastMsg("page down--->");
                break;
            case KeyEvent.KEYCODE_INFO:
                toastMsg("info--->");
                break;
	            default:
	                break;
	        }

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Empty on purpose in the shown code, so every toastMsg call in onKeyDown does nothing.
	 */
	private void toastMsg(String msg)
	{
	}

	@Override
	public void onPause() {
		if(listWebViews != null && listWebViews.size()>0) {
			// WebView.onPause exists only from API level 11, hence the version check; null entries
			// are skipped.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				//在activity的onPause()中调用webView的onPause()(onResume()同理)
				Iterator<WebView> it = listWebViews.iterator();
				while (it.hasNext()) {
					WebView wb = it.next();
					if (wb != null) {
						wb.onPause();
					}
				}
			}
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		// Resumes every tracked WebView before the fragment resumes, mirroring onPause.
		if(listWebViews != null && listWebViews.size()>0) {
			//在activity的onPause()中调用webView的onPause()(onResume()同理)
			Iterator<WebView> it = listWebViews.iterator();
			while (it.hasNext()){
				WebView wb=it.next();
				wb.onResume();
			}
		}
		super.onResume();
	}

	/**
	 * Set to the path of each voice message as showMsg walks the list, so after a rebuild it holds
	 * the path of the last one. Read by the key-2 handler.
	 */
	String tvplaypath="";

	@Override
	public void onShow() {
		super.onShow();
		ledView.start();
		WakeLockMgr.getInst(getOwner()).showScreen(300000);
		if (!isLandscape) {
			ledViewLand.start();
		}
		showMsg();
		if( !CommonUtils.xjbIsBg() ){
			CommonUtils.sendBdcastToDesk(6,"com.obtenix.home.receive.msg", "msgType");
		}
	}

	public void showMsg() {
		// If the shared list is missing, nothing changes on screen. The list object is the host's
		// own instance, so removals by the close buttons below change it in place.
		final List<MsgInfo> msglist = (List<MsgInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap()
				.get("new_msg_list");
		if (msglist != null) {
			// All view work is posted to the UI thread; runOnUiThread runs it at once when it is
			// called from that thread already.
			getOwner().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (msglist.size() > 0) {
						sl_msg.setVisibility(View.VISIBLE);
						if (!isLandscape) {
							// Portrait with messages: ledViewLand becomes a strip at least a sixth
							// of the window tall (1920 px gives 320 px) and ledView is hidden.
							// Landscape keeps ledView and hides ledViewLand.
							float heightSingle = viewHeight / 6f;
							ledViewLand.setMinimumHeight((int) heightSingle);
							ledView.setVisibility(View.GONE);
							ledViewLand.setVisibility(View.VISIBLE);
						} else {
							ledView.setVisibility(View.VISIBLE);
							ledViewLand.setVisibility(View.GONE);
						}
						// Each call rebuilds from scratch: old cards are removed and their
						// WebViews destroyed and forgotten, so repeated calls do not stack
						// duplicate cards or keep dead WebViews in listWebViews.
						ll_msg.removeAllViews();
						for (WebView old : listWebViews) {
							if (old != null) {
								old.removeAllViews();
								old.destroy();
							}
						}
						listWebViews.clear();
						for (final MsgInfo msgInfo : msglist) {
							// Message times arrive as "yyyy-MM-dd HH:mm:ss" and are shown as
							// month, day, hour and minute; the "face2face" function switches the
							// display to the numeric "MM-dd HH:mm" form. New formats are made per
							// message because SimpleDateFormat keeps internal state.
							SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
							if (QMCoreApi.judgeFunction("face2face")) {
								sdf=new SimpleDateFormat("MM-dd HH:mm");
							}
							// Type 9 uses its own medication layout with a single close control;
							// the sender's name and photo come only from the agency-service
							// lookup.
							if (msgInfo.getMsg_type() == 9) {// 医学告知

								LayoutInflater inflater = (LayoutInflater) rootLayout.getContext()
										.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								final View view = inflater.inflate(R.layout.msg_medication_item, null);

								TextView tv_msgitem_txt = (TextView) view.findViewById(R.id.tv_msgitem_txt);
								CircleImageView civ_msgitem_photo = (CircleImageView) view
										.findViewById(R.id.civ_msgitem_headphoto);
								TextView tv_msgitem_title = (TextView) view.findViewById(R.id.tv_msgitem_title);
								TextView tv_msgitem_time = (TextView) view.findViewById(R.id.tv_msgitem_time);

								TextView tv_msgitem_close = (TextView) view.findViewById(R.id.tv_close);

								tv_msgitem_close.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View view1) {
										// Removes this card and its message from the shared list.
										// When the list becomes empty, the message area is hidden
										// and only ledView is shown.
										ll_msg.removeView(view);
										msglist.remove(msgInfo);
										if(msglist.size()<=0) {
											sl_msg.setVisibility(View.GONE);
											view.setMinimumHeight((int) getMinHeight(msglist.size()));
											ledView.setVisibility(View.VISIBLE);
											ledViewLand.setVisibility(View.GONE);
										}
									}
								});

								if(CommonUtils.judgeFunction("tvdev")) {
									if(msgInfo.getMsg_type() == 2) {
										tv_msgitem_close.setText("1--->我知道了");
									}
								}

								tv_msgitem_txt.setText(msgInfo.getMsg_content());
								FriendInfo agencyService = CommonUtils.getAgencyService(msgInfo.getSender_uid());
								if(agencyService!=null){
									if (agencyService.getUser_photo() != null
											&& !agencyService.getUser_photo().equals("")) {
										String photo = "http://" + HostInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip()
												+ agencyService.getUser_photo();
										RequestCreator imageRequest = Picasso.with(getOwner()).load(photo);
										imageRequest.transform(new CircleTransform());
										imageRequest.placeholder(R.drawable.pic_default_photo);
										imageRequest.into(civ_msgitem_photo);
									}

									if (agencyService.getFriend_alias_name() != null) {
										tv_msgitem_title.setText(agencyService.getFriend_alias_name());
									} else {
										if (agencyService.getUser_name() != null) {
											tv_msgitem_title.setText(agencyService.getUser_name());
										} else {
											tv_msgitem_title.setText(agencyService.getUser_tel());
										}
									}
								}

								// If the stored time does not match the input pattern, the raw
								// time string is shown instead.
								try {
									Date begin = sDateFormat.parse(msgInfo.getTime());
									tv_msgitem_time.setText(sdf.format(begin));
								} catch (ParseException exp) {
									exp.printStackTrace();
									tv_msgitem_time.setText(msgInfo.getTime());
								}
								LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								// Every card gets a 10 dp bottom gap. Its minimum height depends
								// on the size of the whole list, e.g. three messages on a 1920 px
								// portrait window give 1120 px per card.
								lps.setMargins(0, 0, 0, UnitConversionUtil.Dp2Px(getOwner(), 10));// 下边距
								view.setMinimumHeight((int) getMinHeight(msglist.size()));
								ll_msg.addView(view, lps);
							} else {
								LayoutInflater inflater = (LayoutInflater) rootLayout.getContext()
										.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								// All other types share one layout. The voice tip, the "view"
								// button and the third close button start hidden; only type 8
								// shows the last two.
								final View view = inflater.inflate(R.layout.msg_viewpager_item, null);
								view.findViewById(R.id.ll_tv_yuyin_tip).setVisibility(View.GONE);
								TextView tv_msgitem_txt = (TextView) view.findViewById(R.id.tv_msgitem_txt);
								CircleImageView civ_msgitem_photo = (CircleImageView) view
										.findViewById(R.id.civ_msgitem_headphoto);
								TextView tv_msgitem_title = (TextView) view.findViewById(R.id.tv_msgitem_title);
								TextView tv_msgitem_duration = (TextView) view.findViewById(R.id.tv_msgitem_duration);
								ImageView iv_msgitem_voice = (ImageView) view.findViewById(R.id.iv_msgitem_voice);
								TextView tv_msgitem_time = (TextView) view.findViewById(R.id.tv_msgitem_time);
								final WebView wbm = (WebView) view.findViewById(R.id.webview_msg);
								final TextView tv_chakan=(TextView) view.findViewById(R.id.tv_chakan);
								tv_chakan.setVisibility(View.GONE);
								TextView tv_close_3=(TextView) view.findViewById(R.id.tv_close_3);
								tv_close_3.setVisibility(View.GONE);

								TextView tv_close = (TextView) V.f(view,R.id.tv_close);
								LinearLayout btm_btn = (LinearLayout) V.f(view, R.id.btm_btn);

								// A null time leaves the time field as laid out. Any parse failure
								// falls back to the raw string.
								if (msgInfo.getTime() != null) {
									try {
										Date begin = sDateFormat.parse(msgInfo.getTime());
										tv_msgitem_time.setText(sdf.format(begin));
									} catch (Exception exp) {
										exp.printStackTrace();
										tv_msgitem_time.setText(msgInfo.getTime());
									}
								}
								if (msgInfo != null) {
									// Each case fills in the card and then drops through to the
									// shared listeners and addView below. The default case uses
									// continue, so unsupported types add no card at all.
									switch (msgInfo.getMsg_type()) {
										case 1:// 文字
										case 10: {// 订单信息变更
											tv_msgitem_duration.setVisibility(View.GONE);
											iv_msgitem_voice.setVisibility(View.GONE);

											// For order changes the content is JSON parsed into
											// OrderInfo, and the shown text is built from the
											// order status, the product name and the receiver type
											// (0 when unset). Any failure while parsing or
											// building leaves the text view as inflated.
											if(msgInfo.getMsg_type() == 10) { //订单信息变更
												try {
													OrderInfo orderMsg = JsonUtils.jsonToBean(msgInfo.getMsg_content(), OrderInfo.class);
													int type;
													if(orderMsg.getOrder_noti_receiver_type() != 0) {
														type = orderMsg.getOrder_noti_receiver_type();
													}else {
														type = 0;
													}
													String notifaction = OrderStatusChangeMessageUtil.getNotificationMesage(1,orderMsg.getOrder_status(),orderMsg.getProduct_name(),type);
													tv_msgitem_txt.setText(notifaction);
												}catch (Exception e) {
												}
												
											}else {
												tv_msgitem_txt.setText(msgInfo.getMsg_content());
											}
											FriendInfo friend = HostInterfaceManager.getHostApplicationItf()
													.get_friendById(msgInfo.getSender_uid());
											if(friend==null){friend = CommonUtils.getAgencyService(msgInfo.getSender_uid());}
											if (friend != null) {
												AvatarImageLoader.loadFriendOnlinePhoto(civ_msgitem_photo, friend);
												if (friend.getFriend_alias_name() != null) {
													tv_msgitem_title.setText(friend.getFriend_alias_name());
												} else {
													if (friend.getUser_name() != null) {
														tv_msgitem_title.setText(friend.getUser_name());
													} else {
														tv_msgitem_title.setText(friend.getUser_tel());
													}
												}
											}
											// With no known sender, an agency-service sender or
											// sender uid 0, the reply bar is replaced by the
											// single close button, because there is no one to
											// reply to.
											if (friend == null || CommonUtils.isAgencyService(friend)
													|| msgInfo.getSender_uid()==0) {
												btm_btn.setVisibility(View.GONE);
												tv_close.setVisibility(View.VISIBLE);
											}
										}
											break;
										case 2: {// 语音
											// Voice cards hide the text line and show the sender,
											// the duration and a play icon.
											tv_msgitem_txt.setVisibility(View.GONE);
											FriendInfo friend = HostInterfaceManager.getHostApplicationItf()
													.get_friendById(msgInfo.getSender_uid());
											if(friend==null){friend = CommonUtils.getAgencyService(msgInfo.getSender_uid());}
											if (friend != null) {
												AvatarImageLoader.loadFriendOnlinePhoto(civ_msgitem_photo, friend);
												if (friend.getFriend_alias_name() != null) {
													tv_msgitem_title.setText(friend.getFriend_alias_name());
												} else {
													if (friend.getUser_name() != null) {
														tv_msgitem_title.setText(friend.getUser_name());
													} else {
														tv_msgitem_title.setText(friend.getUser_tel());
													}
												}
											}
											// Cache bound to finishhandler with code 2. A null
											// message content skips the whole card through
											// continue, so no view is added for it.
											final com.renbenix.plugin.substitute.download.ImageCache fCache1 = new com.renbenix.plugin.substitute.download.ImageCache(finishhandler, 2);
											if (msgInfo.getMsg_content() == null) {
												continue;
											}
											final VoiceInfo voiceInfo = JsonUtils.jsonToBean(msgInfo.getMsg_content(),
													VoiceInfo.class);
											// Listener setup and auto-play are inside one try. An
											// exception is logged and the card is still added
											// below.
											try {
												tv_msgitem_duration.setText(voiceInfo.getTime() + "\"");
												// Tapping plays from the cache when the file is
												// present. Otherwise it downloads first and plays
												// once the handler sees what = 11011.
												iv_msgitem_voice.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														if (voiceInfo.getPath() != null) {
															if(fCache1 != null && fCache1.isCached(voiceInfo.getPath())){
																playUtil.stopPlayback();
																playUtil.play(FilePathResolver.getDownloadCachePath(voiceInfo.getPath()));
															}else if(fCache1 != null) {
																Handler handler = new Handler(new Handler.Callback() {

																	@Override
																	public boolean handleMessage(Message paramMessage) {
																		if (paramMessage.what == 11011) {
																			playUtil.play(FilePathResolver.getDownloadCachePath(voiceInfo.getPath()));
																		}
																		return false;
																	}
																});
																fCache1.downloadToCache(voiceInfo.getPath(), handler);
															}
														}
													}
												});
												// Records this path for the key-2 replay, then
												// auto-plays at most once per message time. Example:
												// the first showMsg for a cached voice adds its time
												// to msgTimeStrs and plays it. A later rebuild finds
												// the time in the list and stays silent.
												if(voiceInfo.getPath()!=null){
													tvplaypath=voiceInfo.getPath();
													if(fCache1.isCached(voiceInfo.getPath())){
														Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap()
																.get("msgTimeStrs");
														if (obj != null) {
															msgTimeStrs = (ArrayList<String>) obj;
														}
														// Both halves come down to "the time is not yet
														// recorded"; an empty list cannot contain it.
														if (msgTimeStrs.size()==0 || (msgTimeStrs.size()>0&&!msgTimeStrs.contains(msgInfo.getTime())))
														{
															if(msgInfo == null) {
																return;
															}
															if (msgInfo.getTime() != null) {
																msgTimeStrs.add(msgInfo.getTime());
																HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("msgTimeStrs",
																		msgTimeStrs);
															}
															// Playback needs the ring preference; when
															// deskIsInstalled is true it also needs xjbIsBg to
															// be false. The same rule is used in finishhandler
															// and in the download callbacks below.
															if (PreferenceUtil.getInstance().getCallringring()) {
																if (CommonUtils.deskIsInstalled(getOwner())){
																	if( CommonUtils.xjbIsBg() ){
																	}else {
																		playUtil
																		.play(FilePathResolver.getDownloadCachePath(voiceInfo.getPath()));
																	}
																}else {
																	playUtil
																	.play(FilePathResolver.getDownloadCachePath(voiceInfo.getPath()));
																}
															}
														}
													}else{
														// Not cached yet: the once-per-time check and the
														// playback run only after the download reports what
														// = 11011. The handler returns early when the time
														// was already recorded in the meantime.
														Handler handler=new Handler(new Handler.Callback() {							

															@Override
															public boolean handleMessage(Message paramMessage) {
																if(paramMessage.what==11011){
																	Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap()
																			.get("msgTimeStrs");
																	if (obj != null) {
																		msgTimeStrs = (ArrayList<String>) obj;
																	}
																	if (msgTimeStrs.size()==0 || (msgTimeStrs.size()>0  && !msgTimeStrs.contains(msgInfo.getTime())))
																	{
																		
																	}else{
																		return false;
																	}
																	if(msgInfo==null){
																		return false;
																	}
																	if (msgInfo.getTime() != null) {
																		msgTimeStrs.add(msgInfo.getTime());
																		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("msgTimeStrs",
																				msgTimeStrs);
																	}
																	if (PreferenceUtil.getInstance().getCallringring()) {
																		if (CommonUtils.deskIsInstalled(getOwner())){
																			if( CommonUtils.xjbIsBg() ){
																			}else {
																				playUtil
																				.play(FilePathResolver.getDownloadCachePath(voiceInfo.getPath()));
																			}
																		}else{
																			playUtil
																			.play(FilePathResolver.getDownloadCachePath(voiceInfo.getPath()));
																		}
																	}
																}																
																return false;
															}
														}); 
														fCache1.downloadToCache(voiceInfo.getPath(), handler);
														
													}
												}

											} catch (Exception e) {
												e.printStackTrace();
												Log.e("sub", "e=" + e.toString());
											}
											// A sender who is a known non-agency friend keeps the
											// reply bar. An unknown or agency sender gets only the
											// close button.
											if(friend != null) {
												if(!CommonUtils.isAgencyService(friend)){
													break;
												}
											}
											btm_btn.setVisibility(View.GONE);
											tv_close.setVisibility(View.VISIBLE);
										}
											break;
										// Voice reminders show the message tag with a reminder
										// label in place of a sender. They use a cache coded 6,
										// and a card with null content or unparsable voice info is
										// skipped entirely.
										case 6: {// 语音提醒
											civ_msgitem_photo.setVisibility(View.GONE);
											tv_msgitem_txt.setVisibility(View.GONE);
											tv_msgitem_title
													.setText(msgInfo.getMsg_tag() + "\n" + ResourceStrings.getString(R.string.voice_alerts));
											final com.renbenix.plugin.substitute.download.ImageCache fCache1 = new com.renbenix.plugin.substitute.download.ImageCache(finishhandler, 6);
											if (msgInfo.getMsg_content() == null) {
												continue;
											}
											final VoiceInfo voiceInfo = JsonUtils.jsonToBean(msgInfo.getMsg_content(),
													VoiceInfo.class);
											if (voiceInfo == null) {
												continue;
											}
											tv_msgitem_duration.setText(voiceInfo.getTime() + "\"");
											iv_msgitem_voice.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													// Tapping plays only a file that is already cached;
													// unlike voice messages, nothing is downloaded on
													// tap.
													if(fCache1.isCached(voiceInfo.getPath())){
														playUtil.play(FilePathResolver.getDownloadCachePath(voiceInfo.getPath()));
													}
												}
											});
											if(fCache1.isCached(voiceInfo.getPath())){
												// Auto-play of a reminder happens only when it is
												// the sole pending message, with the same
												// once-per-time record. With two or more messages
												// the reminder stays silent until tapped.
												if(msglist.size()==1){												
													Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap()
															.get("msgTimeStrs");
													if (obj != null) {
														msgTimeStrs = (ArrayList<String>) obj;
													}
													if (msgTimeStrs.size()==0 || (msgTimeStrs.size()>0&& !msgTimeStrs.contains(msgInfo.getTime())))
													{
														if (msgInfo.getTime() != null) {
															msgTimeStrs.add(msgInfo.getTime());
															HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("msgTimeStrs",
																	msgTimeStrs);
														}
														if (PreferenceUtil.getInstance().getCallringring()) {
															if (CommonUtils.deskIsInstalled(getOwner())){
																if( CommonUtils.xjbIsBg() ){
																}else {
																	playUtil
																	.play(FilePathResolver.getDownloadCachePath(voiceInfo.getPath()));
																}
															}else {
																playUtil
																.play(FilePathResolver.getDownloadCachePath(voiceInfo.getPath()));
															}
															
														}
													}
												}		
											}else{
												// After a download the list size is checked again at
												// completion time, so a reminder that is no longer
												// alone when the download finishes is not played.
												Handler handler=new Handler(new Handler.Callback() {
													@Override
													public boolean handleMessage(Message paramMessage) {
														if(paramMessage.what==11011){
															if(msglist.size()==1){
																Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap()
																		.get("msgTimeStrs");
																if (obj != null) {
																	msgTimeStrs = (ArrayList<String>) obj;
																}
																if (msgTimeStrs.size()==0 || (msgTimeStrs.size()>0 && !msgTimeStrs.contains(msgInfo.getTime())))
																{
																	
																}else{
																	return false;
																}	
																if (msgInfo.getTime() != null) {
																	msgTimeStrs.add(msgInfo.getTime());
																	HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("msgTimeStrs",
																			msgTimeStrs);
																}
																if (PreferenceUtil.getInstance().getCallringring()) {
																	if (CommonUtils.deskIsInstalled(getOwner())){
																		if( CommonUtils.xjbIsBg() ){
																		}else {
																			playUtil
																			.play(FilePathResolver.getDownloadCachePath(voiceInfo.getPath()));
																		}
																	}else {
																		playUtil
																		.play(FilePathResolver.getDownloadCachePath(voiceInfo.getPath()));
																	}
																	
																}
															}
														}																
														return false;
													}
												}); 
												fCache1.downloadToCache(voiceInfo.getPath(), handler);
												
											}
											btm_btn.setVisibility(View.GONE);
											tv_close.setVisibility(View.VISIBLE);
										}
											break;
										// Text reminders show the tag with a text-alert label and
										// the content, with no photo, no voice controls and only
										// the close button.
										case 7: {// 文字提醒
											civ_msgitem_photo.setVisibility(View.GONE);
											tv_msgitem_duration.setVisibility(View.GONE);
											iv_msgitem_voice.setVisibility(View.GONE);
											tv_msgitem_txt.setText(msgInfo.getMsg_content());
											tv_msgitem_title
													.setText(msgInfo.getMsg_tag() + "\n" + ResourceStrings.getString(R.string.word_alerts));
											btm_btn.setVisibility(View.GONE);
											tv_close.setVisibility(View.VISIBLE);
										}
											break;
										case 8://H5消息
											if (msgInfo.getMsg_content()!=null && (msgInfo.getMsg_content().contains("http://") || msgInfo.getMsg_content().contains("https://"))) {
												wbm.setVisibility(View.VISIBLE);
												tv_msgitem_duration.setVisibility(View.GONE);
												iv_msgitem_voice.setVisibility(View.GONE);
												tv_msgitem_txt.setVisibility(View.GONE);

												tv_chakan.setVisibility(View.VISIBLE);
												tv_close_3.setVisibility(View.VISIBLE);
												// Settings and the WebViewClient are applied before
												// loadUrl so that they cover the first page load.
												setWebViewConfig(wbm);
												wbm.loadUrl(msgInfo.getMsg_content());
												setTitle(tv_msgitem_title, civ_msgitem_photo, msgInfo);

												FriendInfo friend = HostInterfaceManager.getHostApplicationItf()
														.get_friendById(msgInfo.getSender_uid());
												if(friend==null){friend = CommonUtils.getAgencyService(msgInfo.getSender_uid());}
												if (friend == null || CommonUtils.isAgencyService(friend)
														|| msgInfo.getSender_uid()==0) {
													btm_btn.setVisibility(View.GONE);
												}
												// Stores the title and URL under "h5urltitle" and
												// "h5url" in the global map, then switches to
												// H5FulScreenFragment.
												tv_chakan.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View view) {
														HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("h5urltitle", msgInfo.getMsg_title());
														HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("h5url", msgInfo.getMsg_content());
														FragmentController.getInstance().chgFragment(H5FulScreenFragment.class.getName());
													}
												});
											}
											break;
										default:
											// 不支持的消息类型不显示
											continue;
									}
									// A final copy of the card view is needed so the anonymous
									// listeners below can remove it from ll_msg.
									final View fView = view;
									TextView tv_msgitem_close = (TextView) fView.findViewById(R.id.tv_msgitem_close);
									// The three close controls run the same steps. They stop this
									// voice for types 2 and 6, remove the card, destroy its
									// WebView and drop it from listWebViews, and remove the
									// message from the shared list. When the list empties they
									// show ledView and hide the message area. The WebView comes
									// from the layout, so it is destroyed on close even for cards
									// that never loaded a page.
									tv_msgitem_close.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View view) {
											if (msgInfo != null
													&& (msgInfo.getMsg_type() == 2
															|| msgInfo.getMsg_type() == 6)) {
												VoiceInfo voiceInfo = JsonUtils.jsonToBean(msgInfo.getMsg_content(),
														VoiceInfo.class);
												playUtil.stopByUrl(voiceInfo.getPath());
											}
											ll_msg.removeView(fView);
											if(wbm != null){
												wbm.getSettings().setBuiltInZoomControls(true);
												wbm.removeAllViews();
												wbm.destroy();
												listWebViews.remove(wbm);
											}
											msglist.remove(msgInfo);
											if(msglist.size()<=0) {
												sl_msg.setVisibility(View.GONE);
												fView.setMinimumHeight((int) getMinHeight(msglist.size()));
												ledView.setVisibility(View.VISIBLE);
												ledViewLand.setVisibility(View.GONE);
											}
										}
									});
									tv_close.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View view) {
											if (msgInfo != null
													&& (msgInfo.getMsg_type() == 2
													|| msgInfo.getMsg_type() == 6)) {
												VoiceInfo voiceInfo = JsonUtils.jsonToBean(msgInfo.getMsg_content(),
														VoiceInfo.class);
												playUtil.stopByUrl(voiceInfo.getPath());
											}
											ll_msg.removeView(fView);
											if(wbm != null){
												wbm.getSettings().setBuiltInZoomControls(true);
												wbm.removeAllViews();
												wbm.destroy();
												listWebViews.remove(wbm);
											}
											msglist.remove(msgInfo);
											if(msglist.size()<=0) {
												sl_msg.setVisibility(View.GONE);
												fView.setMinimumHeight((int) getMinHeight(msglist.size()));
												ledView.setVisibility(View.VISIBLE);
												ledViewLand.setVisibility(View.GONE);
											}
										}
									});
									tv_close_3.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View view) {
											if (msgInfo != null
													&& (msgInfo.getMsg_type() == 2
													|| msgInfo.getMsg_type() == 6)) {
												VoiceInfo voiceInfo = JsonUtils.jsonToBean(msgInfo.getMsg_content(),
														VoiceInfo.class);
												playUtil.stopByUrl(voiceInfo.getPath());
											}
											ll_msg.removeView(fView);
											if(wbm != null){
												wbm.getSettings().setBuiltInZoomControls(true);
												wbm.removeAllViews();
												wbm.destroy();
												listWebViews.remove(wbm);
											}
											msglist.remove(msgInfo);
											if(msglist.size()<=0) {
												sl_msg.setVisibility(View.GONE);
												fView.setMinimumHeight((int) getMinHeight(msglist.size()));
												ledView.setVisibility(View.VISIBLE);
												ledViewLand.setVisibility(View.GONE);
											}
										}
									});
									// On "tvdev" devices the close buttons carry the key-1 label.
									// Voice cards swap the close buttons for the reply bar, whose
									// reply button is labelled with the key-2 replay; other types
									// hide the reply button.
									TextView tv_msgreply = (TextView) fView.findViewById(R.id.tv_reply);
									if(CommonUtils.judgeFunction("tvdev")) {
										tv_msgitem_close.setText("1--->我知道了");
										tv_close.setText("1--->我知道了");
										tv_close_3.setText("1--->我知道了");
										if(msgInfo.getMsg_type() == 2) {// 语音
											tv_close.setVisibility(View.GONE);
											tv_close_3.setVisibility(View.GONE);
											btm_btn.setVisibility(View.VISIBLE);
											tv_msgreply.setVisibility(View.VISIBLE);
											tv_msgreply.setText("2--->重复收听");
											
										}else {
											tv_msgreply.setVisibility(View.GONE);
										}
									}
									
									// Reply opens SendVoiceFragment with the sender uid as a
									// string under "replyId".
									tv_msgreply.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Bundle bundle = new Bundle();
											bundle.putSerializable("replyId", ""+msgInfo.getSender_uid());
											FragmentController.getInstance().chgFragment(SendVoiceFragment.class.getName(),bundle);
										}
									});

									LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									lps.setMargins(0, 0, 0, UnitConversionUtil.Dp2Px(getOwner(), 10));// 下边距
									// The minimum height uses the list size at build time, so
									// every card in one rebuild gets the same height.
									view.setMinimumHeight((int) getMinHeight(msglist.size()));
									ll_msg.addView(view, lps);
								}
							}
						}
					} else {
						sl_msg.setVisibility(View.GONE);
						ledView.setVisibility(View.VISIBLE);
						ledViewLand.setVisibility(View.GONE);
					}

				}
			});

		}

	}

	@Override
	public String getRealName() {
		// Fixed name of this screen, returned by getRealName.
		return "SubLed";
	}

	/**
	 * Releases the shared player that all playback in this class uses.
	 */
	public void stopPlayVoice() {
			if(playUtil != null) {
				L.e("stop play voice");
				playUtil.release();
			}
	}

}
