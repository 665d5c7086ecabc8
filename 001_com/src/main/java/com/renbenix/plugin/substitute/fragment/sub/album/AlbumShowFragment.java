/*
 * Shows the album held by the shared AlbumManager as a picture pager with an overlaid slide image
 * when the manager's type is below 11, or as a video player when it is 11 or higher. Buttons,
 * swipes, keys and the slideshow all move the manager's index first and then reload the current
 * item, so the manager is the shared state the views mirror. Three handlers drive timing: an idle
 * timer that starts a slideshow after 60000 ms, a slide runnable that advances every 10000 ms, and
 * a one-second video progress tick. Incoming photo or video messages are fetched through the host
 * network interface once a "/app/testconnect" command succeeds, then added to the manager and
 * shown from index 0. initView binds every view, so it must run before onShow and the loaders.
 */
package com.renbenix.plugin.substitute.fragment.sub.album;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.MsgInfo;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.FileUtil;
import com.renbenix.plugin.substitute.common.ImageMethod;
import com.renbenix.plugin.substitute.common.OnlyClickListener;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.dialog.ErrorDialog;
import com.renbenix.plugin.substitute.download.ImageDownloader;
import com.renbenix.plugin.substitute.fragment.sub.SubContactFragment;
import com.renbenix.plugin.substitute.util.BitmapFileSaver;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.util.FriendNameUtils;
import com.renbenix.plugin.substitute.view.XVideoView;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.FileDeliver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.WakeLockMgr;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import lib.image.loader.core.PictureLoader;
import lib.image.loader.core.PictureLoaderConfig;

public class AlbumShowFragment extends BaseFragment implements AlbumRefreshable {
	TextView picInfo;

	private ViewPager pager;

	ImageView preBtn;
	ImageView nextBtn;
	TextView prePhotoEn;
	TextView prePhotoCn;
	TextView nextPhotoEn;
	TextView nextPhotoCn;
	FrameLayout slideLayout;
	PhotoView slideImg;
	RelativeLayout titleBar;
	TextView titleView;
	LinearLayout bottomMenu;
	/** 视频播放控件 */
	private XVideoView videoView;
	/** 视频播放开始，暂停按钮 */
	private ImageView videoStopBtn;
	private TextView videoProgress;
	private SeekBar seekBar;
	private TextView videoTotal;
	private LinearLayout videoControl;
	PhotoPagerAdapter pagerAdapter;
	ImageView deleteBtn;
	/**
	 * Read from the "isNewPhoto" argument; when true, the "newpic_list" messages are fetched once,
	 * by initView on the first show or by onShow later, and the flag is then reset to false.
	 */
	private boolean isNewPhoto = false;
	/**
	 * One runnable is reused for every slideshow step. Each post is preceded by removeCallbacks,
	 * so at most one step is ever queued.
	 */
	private SlideRunnable slideTask = new SlideRunnable();
	PictureLoader imageLoader = PictureLoader.getInstance();

	/**
	 * Stays true until the first initView that has arguments. It decides whether initView or
	 * onShow fetches new photos, so the same list is not fetched by both on the first show.
	 */
	boolean firstShow = true;
	/**
	 * The only what code the idle handler acts on. initView, onDestroy and video-mode refreshView
	 * increment it, so an idle message sent under the old value is ignored when it arrives: a
	 * message sent as 3 after the token became 4 fails the check and returns.
	 */
	int messageToken = 0;
	// 自动播放控制
	Handler slideHandler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(),
			new Handler.Callback() {

				public boolean handleMessage(Message msg) {
					if (AlbumManager.getInstance(getOwner()).getItems().size() == 0) {
						return false;
					}
					if (msg.what != messageToken) {
						return false;
					}
					startSlidePlay(0);
					hideMenu();
					return false;
				}
			});

	AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
	AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
	/**
	 * Runs slideTask and binds to the looper of the thread that constructs the fragment. A message
	 * with what 1 advances one item when the album is not empty.
	 */
	private Handler autoPlayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (AlbumManager.getInstance(getOwner()).getItems().size() > 0) {
					showNextPhoto();
				}
			}
		}
	};

	/**
	 * Toggles the video between playing and paused.
	 */
	private void toggleVideoPlay() {
		// Pausing brings back the menus and the play icon so the user can resume; starting hides
		// them to leave the video clear.
		if (videoView.isPlaying()) {
			videoView.pause();
			showMenu();
		} else {
			videoView.start();
			hideMenu();
		}
	}

	/** 视频播放是否结束 */
	boolean videoEnded = false;
	/** 视频播放的位置 */
	private int videoPosition = 0;

	/** 上次点击时间毫秒数 */
	private long lastTouchTime = 0;

	/**
	 * Destroy bitmap.
	 */
	private void destoryBitmap() {
		// Clears the drawables of the pager's child views, detaches the adapter so the pager stops
		// requesting pages, then clears the slide image. The first exception is printed and ends
		// the remaining steps.
		try {
			destoryViewImage(pager);
			pager.setAdapter(null);
			destoryImg((BitmapDrawable) slideImg.getDrawable());
			slideImg.setImageDrawable(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Destroy the image
	 *
	 * @param bmp bmp
	 */
	private void destoryImg(BitmapDrawable bmp) {
		// A null drawable or a null bitmap is skipped; exceptions are printed and not rethrown.
		if (bmp != null) {
			try {
				Bitmap b = bmp.getBitmap(); // 获取图片
				if (b != null) {
					b.isRecycled();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Destroy image in viewGroup
	 *
	 * @param viewGroup viewGroup
	 */
	private void destoryViewImage(ViewGroup viewGroup) {
		// Recurses into nested groups. Any exception, including a failed BitmapDrawable cast,
		// silently ends the walk of that group, while the parent group's loop continues.
		try {
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View childView = viewGroup.getChildAt(i);
				if (childView instanceof ImageView) {
					destoryImg((BitmapDrawable) ((ImageView) childView).getDrawable());
					((ImageView) childView).setImageDrawable(null);
				} else if (childView instanceof ImageButton) {
					destoryImg((BitmapDrawable) ((ImageButton) childView).getDrawable());
					((ImageButton) childView).setImageDrawable(null);
				} else if (childView instanceof PhotoView) {
					destoryImg((BitmapDrawable) ((PhotoView) childView).getDrawable());
					((PhotoView) childView).setImageDrawable(null);
				} else if (childView instanceof ViewGroup) {
					destoryViewImage((ViewGroup) childView);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Hide menu.
	 */
	private void hideMenu() {
		titleBar.setVisibility(View.GONE);
		bottomMenu.setVisibility(View.GONE);

		// In video mode the centre button's image is cleared while the menus are hidden; showMenu
		// puts the play icon back.
		if (AlbumManager.getInstance(getOwner()).getType() >= 11) {
			videoStopBtn.setImageResource(0);
		}
	}

	/**
	 * Show menu.
	 */
	private void showMenu() {
		bottomMenu.setVisibility(View.VISIBLE);
		titleBar.setVisibility(View.VISIBLE);

		if (AlbumManager.getInstance(getOwner()).getType() >= 11) {
			videoStopBtn.setImageResource(R.drawable.pic_album_play);
		}
	}

	/**
	 * Start slide play.
	 *
	 * @param delayTime the delay time
	 */
	private void startSlidePlay(long delayTime) {
		// delayTime is in seconds and is multiplied by 1000 for postDelayed, so 0 runs the first
		// step immediately; SlideRunnable then reposts itself every 10000 ms while auto play stays
		// enabled.
		HostInterfaceManager.getHostApplicationItf().toast(
				ResourceStrings.getString(R.string.
						photo_album_auto_play));
		autoPlayHandler.removeCallbacks(slideTask);
		slideTask.enableAutoPlay();
		autoPlayHandler.postDelayed(slideTask, delayTime * 1000L);
	}

	/**
	 * Stop slide play.
	 */
	private void stopSlidePlay() {
		// Both steps are needed: removeCallbacks drops the queued step, and the cleared flag keeps
		// a step that is already running from posting another.
		slideTask.disableAutoPlay();
		autoPlayHandler.removeCallbacks(slideTask);
	}

	/** 视频播放控制 */
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seek) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seek) {
		}

		@Override
		public void onProgressChanged(SeekBar seek, int progress,
									  boolean fromUser) {
			// setProgress calls from the progress tick arrive with fromUser false, so only drags
			// seek; otherwise every tick would seek the player to where it already is. The tick is
			// restarted at once so the label follows the new position.
			if (fromUser) {
				videoView.seekTo(progress);
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = seek.getProgress();
				progressHandler.removeMessages(0);
				progressHandler.sendEmptyMessage(0);
			}
		}
	};

	/** 视频播放进度监听，显示播放进度 */
	public Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				videoPosition = videoView.getCurrentPosition();
				seekBar.setProgress(videoPosition);
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
				// java.util.TimeZone falls back to GMT for an ID it does not recognise, so
				// milliseconds format as elapsed time with no zone offset: 65000 prints as
				// 00:01:05.
				formatter.setTimeZone(TimeZone.getTimeZone("00:00:00"));
				String hms = formatter.format(videoPosition);
				videoProgress.setText(hms);
				progressHandler.removeMessages(0);
				progressHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	/**
	 * Bind video listeners.
	 */
	private void bindVideoListeners() {
		// seekbar控制视频播放监听
		seekBar.setOnSeekBarChangeListener(seekListener);
		// 播放完监听，进度条归零
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				// Stops the tick and rewinds the display to zero, then sets videoEnded so the next
				// press of the centre button reinitialises playback from the start.
				Log.e("播放完成", "时间暂停");
				progressHandler.removeMessages(0);
				videoProgress.setText("00:00:00");
				seekBar.setProgress(0);
				videoPosition = 0;
				videoView.pause();
				showMenu();
				videoEnded = true;
			}
		});
		// 视频播放异常处理
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer player, int arg1, int arg2) {
				// Returning false reports the error as not handled by this listener.
				return false;
			}
		});
		// 视频加载设置
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						// 3 is the MediaPlayer info code for the start of video rendering; the
						// background turns transparent only then, so nothing shows through before
						// the first frame.
						if (what == 3) {
							videoView.setBackgroundColor(Color.TRANSPARENT);
						}
						return true;
					}

				});
				// The seek bar's range is the duration in milliseconds, matching the units of
				// seekTo and getCurrentPosition. The player resumes from videoPosition, which
				// loadVideo has just set to 0, and the tick is started.
				int duration = videoView.getDuration();
				Log.e("视频总时长准备", duration + "  转换成秒  " + duration
						/ 1000);
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
				formatter.setTimeZone(TimeZone.getTimeZone("00:00:00"));
				String hms = formatter.format(duration);
				videoTotal.setText(hms);
				seekBar.setMax(duration);
				seekBar.setProgress(videoPosition);
				videoView.seekTo(videoPosition);
				progressHandler.sendEmptyMessage(0);

			}
		});
		// 视频控制：两次按下间隔不超过500毫秒时切换播放/暂停
		videoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Only ACTION_DOWN counts. A second press within 500 ms of the previous one
				// toggles playback (presses at 1000 and 1300 ms toggle; 1000 and 1600 ms only
				// record the new time). Returning false leaves the event to other handlers.
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {

					long currentTime = System.currentTimeMillis(); // 当前时间
					if (lastTouchTime == 0) {
						lastTouchTime = currentTime; // 记录第一次点击时间
					} else if (currentTime - lastTouchTime > 500L) {
						lastTouchTime = currentTime; // 记录第一次点击时间
					} else {
						lastTouchTime = currentTime;
						toggleVideoPlay();
					}
				}
				return false;
			}
		});
		// 视频播放状态监听
		videoView.setPlayListener(new XVideoView.PlayStateListener() {

			@Override
			public void onPause() {
				Log.e("视频播放暂停位置", videoPosition + "    "
						+ "暂停毫秒");
				seekBar.setProgress(videoPosition);
			}

			@Override
			public void onStart() {
				// On start the player seeks to videoPosition, the position the progress tick last
				// recorded.
				Log.e("视频播放开始位置", videoPosition + 1 + "    "
						+ "开始毫秒");
				videoView.seekTo(videoPosition);

			}
		});
		// 播放暂停按钮
		videoStopBtn.setOnClickListener(new OnlyClickListener() {
			public void onlyClick(View v) {
				// After completion the duration and seek range are read again and the player is
				// rewound to 0 with the tick restarted, so the toggle below starts playback from
				// the beginning.
				if (videoEnded) {
					// 获取视频总时长
					int duration = videoView.getDuration();
					Log.e("视频总时长按钮", duration + "  转换成秒  "
							+ duration / 1000);
					SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
					formatter.setTimeZone(TimeZone.getTimeZone("00:00:00"));
					String hms = formatter.format(duration);
					videoTotal.setText(hms);
					// 初始化seekBar的最大值
					seekBar.setMax(duration);
					seekBar.setProgress(0);
					videoView.seekTo(0);
					progressHandler.sendEmptyMessage(0);
					videoEnded = false;
				}
				toggleVideoPlay();
			}
		});
	}

	/**
	 * Bind pager views.
	 *
	 * @param v the v
	 */
	private void bindPagerViews(View v) {
		fadeIn.setDuration(300);
		fadeOut.setDuration(300);
		LinearLayout imageLoading = V.f(v, R.id.loading_ll);
		TextView tv_loading = V.f(v, R.id.tv_loading);
		preBtn = V.f(v, R.id.iv_album_pre);
		nextBtn = V.f(v, R.id.iv_album_next);
		prePhotoEn = V.f(v, R.id.tv_album_pre_en);
		prePhotoCn = V.f(v, R.id.tv_album_pre_cn);
		nextPhotoEn = V.f(v, R.id.tv_album_next_en);
		nextPhotoCn = V.f(v, R.id.tv_album_next_cn);
		slideLayout = V.f(v, R.id.slide_layout);
		slideImg = V.f(v, R.id.slide_img);
		bottomMenu = V.f(v, R.id.ll_albums_btm);
		// Only in picture mode: a tap stops the slideshow and flips both menus together. Taps are
		// ignored in video mode.
		slideLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (AlbumManager.getInstance(getOwner()).getType() < 11) {
					stopSlidePlay();
					if (bottomMenu.getVisibility() == View.VISIBLE) {
						hideMenu();
					} else {
						showMenu();
					}
				}
			}
		});

		preBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPrePhoto();
			}
		});
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNextPhoto();
			}
		});

		pager = V.f(v, R.id.my_pagers);
		pager.requestFocus();
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Swipes arrive here with a page different from the manager's index and are turned
			// into a step forward or back. When showNextPhoto or showPrePhoto call setCurrentItem
			// themselves, the index already equals the page, so neither branch runs and there is
			// no loop.
			@Override
			public void onPageSelected(int arg0) {
				if (AlbumManager.getInstance(getOwner()).getIndex() < arg0) {
					showNextPhoto();
				} else if (AlbumManager.getInstance(getOwner()).getIndex() > arg0) {
					showPrePhoto();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		pagerAdapter = new PhotoPagerAdapter();
		pager.setAdapter(pagerAdapter);
		// Keeps the current page plus one neighbour on each side alive. clearViews empties the
		// adapter's list of live page views.
		pager.setOffscreenPageLimit(1);
		pagerAdapter.clearViews();
	}

	/**
	 * Bind video views.
	 *
	 * @param v the v
	 */
	private void bindVideoViews(View v) {
		videoView = V.f(v, R.id.xvv_album_video);
		videoStopBtn = V.f(v, R.id.iv_album_show_video_stop);
		// 视频当前播放时长栏
		videoProgress = V.f(v, R.id.tv_album_show_video_progress);
		// 播放进度栏
		seekBar = V.f(v, R.id.sk_album_show_video_progress);
		// 视频总时长栏
		videoTotal = V.f(v, R.id.tv_album_show_video_all);

		videoControl = V.f(v, R.id.ll_album_show_video_control);

		// 设置监听器
		bindVideoListeners();
	}

	/**
	 * A null list is ignored. Each message is fetched separately, so each one shows its own
	 * progress fragment and triggers its own pop.
	 */
	public void newPhoto(LinkedList<MsgInfo> messageInfoList) {
		if (messageInfoList != null) {
			for (MsgInfo msgObj : messageInfoList) {
				receivePhoto(msgObj);
			}
		}
	}

	/**
	 * Shows a receiving fragment naming the sender, sends "/app/testconnect", and on success
	 * fetches the content as a bitmap or a file. The handler then adds the result to the manager
	 * and reopens the album at index 0.
	 */
	private void receivePhoto(final MsgInfo msgInfo) {
		FriendInfo sender =
				HostInterfaceManager.getHostApplicationItf().get_friendById(
						msgInfo.getSender_uid());
		// When the host has no friend with this uid, an agency service lookup is tried; if both
		// are null the name stays empty.
		if (sender == null) {
			sender = CommonUtils.getAgencyService(msgInfo
					.getSender_uid());
		}

		String senderName = "";
		if (sender != null) {
			senderName = FriendNameUtils.getDisplayName(sender);
		}

		FragmentSwitcher.showFragment(ResourceStrings.getString(R.string.receive_) + senderName
				+ ResourceStrings.getString(R.string.receiving_sending_photo));

		// Bound to the looper of the thread that calls receivePhoto. The network helpers report
		// their results here through message.what and message.obj.
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
					case 11011:// 下载完成，obj 为本地文件路径
						AlbumManager
								.getInstance(FragmentController.getInstance().getOwner())
								.filterByType(11);
						AlbumManager.getInstance(FragmentController.getInstance().getOwner())
								.addItem(msgInfo, (String) message.obj);
						AlbumManager.getInstance(getOwner()).setIndex(0);
						AlbumShowFragment.this.refreshView();
						break;
					// Produces no album change but still goes through the tip sound and delayed
					// pop below.
					case 11012:
						break;
					default:
						if (message.obj != null) {
							final FileDeliver fileDeliver = (FileDeliver) message.obj;

							// Any other code carries a FileDeliver whose file is a Bitmap. The
							// manager is switched to type 1 (titled E-Albums) before the saved
							// file's path is added, and a null obj means the download failed.
							AlbumManager
									.getInstance(FragmentController.getInstance().getOwner())
									.filterByType(1);

							// 添加完图片后做的
							AlbumManager.getInstance(getOwner())
									.addItem(msgInfo, BitmapFileSaver.saveBitmap((Bitmap)
											fileDeliver.getFile(), fileDeliver.getUrl(), true));
							AlbumManager.getInstance(getOwner()).setIndex(0);

							AlbumShowFragment.this.refreshView();
							AlbumShowFragment.this.showMenu();
						} else {
							HostInterfaceManager.getHostApplicationItf().toast(
									ResourceStrings.getString(R.string.download_photo_fail));
						}
						break;

				}

				// Runs after every message, including failures: the optional tip sound, then after
				// 1000 ms the "picList" global entry is removed, a toast is shown and one fragment
				// is popped, matching the showFragment made when the fetch began.
				if (PreferenceUtil.getInstance().getCallringring()) {
					HostInterfaceManager.getHostApplicationItf().playTipSound();
				}

				postDelayed(new Runnable() {
					@Override
					public void run() {
						HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("picList");
						HostInterfaceManager.getHostApplicationItf().toast(
								ResourceStrings.getString(R.string.receive_a_new_photo));
						FragmentSwitcher.popFragment();
					}
				}, 1000);
				super.handleMessage(message);
			}
		};
		ResultCallback callback = new ResultCallback() {
			@Override
			public void processMessage(String resultMessage) {
				// A result that arrives after the fragment has finished is dropped.
				if (isFinished()) {
					return;
				}

				String data = msgInfo.getMsg_content();
				// MIME type 1 is fetched as an ARGB_8888 bitmap with purgeable options; any other
				// content is downloaded as a file into the app's videofile folder.
				if (FileUtil.getMimeType(data) == 1) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					options.inPurgeable = true;
					options.inInputShareable = true;

					HostInterfaceManager.getHostNetItf().c2s_getBitmap(data, handler, options);
				} else {
					ImageDownloader downloader = new ImageDownloader();
					downloader.downloadImage(data,
							"/" + CommonUtils.getAppParentFileName() + "/videofile", handler);
				}
			}

			@Override
			public void onError(int message) {
				// Removes the receiving fragment, tells the user and writes a host log entry.
				FragmentSwitcher.popFragment();
				HostInterfaceManager.getHostApplicationItf().toast(
						ResourceStrings.getString(R.string.download_photo_network_exception));
				HostInterfaceManager.getHostApplicationItf().addlog(
						ResourceStrings.getString(R.string.download_photo_network_exception_));
			}
		};
		HostInterfaceManager.getHostNetItf().c2s_cmd("/app/testconnect",
				null, null, callback);
	}

	@Override
	public void refreshAdapters() {
		// pagerAdapter is null until bindPagerViews has run, so calls that come before initView do
		// nothing.
		if (pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
							Bundle savedInstanceState) {
		Log.d("sub", "initView");
		View v = inflater.inflate(R.layout.fm_album_show, container, false);

		ImageView back = (ImageView) v.findViewById(R.id.iv_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FragmentController.getInstance().chgFragment("back");
			}
		});
		titleView = (TextView) v.findViewById(R.id.tv_title);

		// Without arguments, firstShow stays true and no new photos are fetched here.
		Bundle args = getArguments();
		if (args != null) {
			isNewPhoto = args.getBoolean("isNewPhoto");

			if (firstShow) {
				firstShow = false;
				if (isNewPhoto) {
					List<MsgInfo> picList = (List<MsgInfo>) getArguments()
							.getSerializable("newpic_list");
					// 获取图片
					if (picList != null) {
						for (MsgInfo msgObj : picList) {
							receivePhoto(msgObj);
						}
					}
					// Clearing the contact fragment's pending list keeps the same pictures from
					// being fetched again.
					SubContactFragment sf = (SubContactFragment) FragmentController
							.getInstance().getFragmentByTag(SubContactFragment.class.getName());

					if (sf != null) {
						sf.clearNewPicList();
					}
					isNewPhoto = false;
				}
			}
		}

		picInfo = V.f(v, R.id.tv_album_pic_info);
		picInfo.setText("");
		titleBar = V.f(v, R.id.title);
		// 相册布局控制
		bindPagerViews(v);
		deleteBtn = (ImageView) v.findViewById(R.id.iv_album_show_del);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ErrorDialog dialog = CommonUtils.showDialog(ResourceStrings.
						getString(R.string.del_pic) + "?");
				dialog.setOkClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						AlbumManager.getInstance(getOwner()).removeCurrent();
						// refreshView reads the current item, so it is only called while items
						// remain.
						if (!AlbumManager.getInstance(getOwner()).getItems().isEmpty()) {
							AlbumShowFragment.this.refreshView();
						}
					}
				});
			}
		});

		// 相册数据变化时回调 refreshAdapters
		AlbumManager.getInstance(getOwner()).setListener(this);

		bindVideoViews(v);
		// Invalidates idle messages left from an earlier view of this fragment.
		messageToken++;
		Log.d("sub", "initView end");
		return v;
	}

	@Override
	public String getRealName() {
		return "AlbumShowFragment";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both modes cancel the idle slideshow, invalidate its token, stop auto play and stop the
		// progress tick. Picture mode also releases the pager and slide images, and requests
		// garbage collection after 1000 ms.
		if (AlbumManager.getInstance(getOwner()).getType() < 11) {
			slideHandler.removeMessages(messageToken);
			messageToken++;
			autoPlayHandler.removeCallbacks(slideTask);
			progressHandler.removeCallbacksAndMessages(null);

			destoryBitmap();

			new Handler().postDelayed(new Runnable() {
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
		} else {
			progressHandler.removeCallbacksAndMessages(null);
			slideHandler.removeMessages(messageToken);
			messageToken++;
			autoPlayHandler.removeCallbacks(slideTask);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and never reaches super.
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
			case KeyEvent.KEYCODE_DPAD_UP:
				toastMsg("up--->");
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			case KeyEvent.KEYCODE_PAGE_UP:
				toastMsg("page up--->");
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
			case KeyEvent.KEYCODE_PAGE_DOWN:
				toastMsg("page down--->");
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					toastMsg("down--->");
				}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				toastMsg("left--->");
				break;
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				toastMsg("enter--->");
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				toastMsg("right--->");
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:
				toastMsg("voice up--->");
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				toastMsg("voice down--->");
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
			// 9 and 8 stop the slideshow and show the menus before stepping next or back;
			// exceptions from stopping are ignored so the step still happens.
			case KeyEvent.KEYCODE_9:
				toastMsg("9--->");
				try {
					stopSlidePlay();
					showMenu();
				} catch (Exception e) {
				}
				showNextPhoto();
				break;
			case KeyEvent.KEYCODE_8:
				toastMsg("8--->");
				try {
					stopSlidePlay();
					showMenu();
				} catch (Exception e) {
				}
				showPrePhoto();
				break;
			// 0 leaves the album the same way as the back button.
			case KeyEvent.KEYCODE_0:
				toastMsg("0--->");
				FragmentController.getInstance().chgFragment("back");
				break;
		}
		// Every key except Back, including the handled ones, is still passed to the base class.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onShow() {
		super.onShow();
		WakeLockMgr.getInst(getOwner()).showScreen(0);
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1000);

		// On later shows, new photos are fetched here after the manager is switched to type 2
		// (titled All Pictures).
		if (!firstShow) {
			if (isNewPhoto) {
				AlbumManager.getInstance(getOwner()).filterByType(2);
				List<MsgInfo> picList = (List<MsgInfo>) getArguments()
						.getSerializable("newpic_list");
				// 获取图片
				if (picList != null) {
					for (MsgInfo msgObj : picList) {
						receivePhoto(msgObj);
					}
				}
				SubContactFragment sf = (SubContactFragment) FragmentController
						.getInstance().getFragmentByTag(SubContactFragment.class.getName());
				if (sf != null) {
					sf.clearNewPicList();
				}

				isNewPhoto = false;
			}
		}

		if (!CommonUtils.xjbIsBg()) {
			CommonUtils.sendBdcastToDesk(3, "com.obtenix.home.receive.msg", "msgType");
		}
		// 显示幻灯片时
		Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().
				get("needSlide");
		// "needSlide" set to "1" keeps the screen on for 300000 ms and starts the slideshow
		// immediately; the key is removed afterwards so it applies to one show only.
		if (obj != null) {
			String ret = (String) obj;
			if (ret.equals("1")) {
				WakeLockMgr.getInst(getOwner()).showScreen(300000);
				// the timer's slideshow may come before the album was ever opened: all pictures then
				if (AlbumManager.getInstance(getOwner()).getItems().isEmpty()) AlbumManager.getInstance(getOwner()).filterByType(1);
				if (AlbumManager.getInstance(getOwner()).getItems().size() == 0) {
					HostInterfaceManager.getHostApplicationItf().toast(
							ResourceStrings.getString(R.string.photo_album_empty));
					// This early return also skips removing "needSlide" and the refresh below.
					return;
				}
				startSlidePlay(0);
				hideMenu();
			}
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("needSlide");
		}
		CommonUtils.showAppBackBtn();
		// showMenu at the end shows the menus again after a slideshow start, while the slideshow
		// keeps running.
		pagerAdapter.notifyDataSetChanged();
		refreshView();
		showMenu();
		Log.d("sub", "onShow end");
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void showNextPhoto() {
		// Wraps to the first item: with 3 items, index 2 becomes 0, and index 0 becomes 1.
		if (AlbumManager.getInstance(getOwner()).getIndex() + 1 >= AlbumManager
				.getInstance(getOwner()).getItems().size()) {
			AlbumManager.getInstance(getOwner()).setIndex(0);
		} else {
			AlbumManager.getInstance(getOwner()).setIndex(
					AlbumManager.getInstance(getOwner()).getIndex() + 1);
		}
		if (AlbumManager.getInstance(getOwner()).getType() < 11) {
			// Setting the page first keeps the pager in step with the index; the slide image is
			// then reloaded from the file path.
			pager.setCurrentItem(AlbumManager.getInstance(getOwner()).getIndex());
			// refresh view
			ImageMethod.loadByPicasso(getOwner(),
					"file://" + AlbumManager.getInstance(getOwner()).getCurrent().getPath(),
					slideImg);
			// Only the fade-in is started, over 500 ms, on the slide image.
			AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
			fadeIn.setDuration(500);
			slideImg.startAnimation(fadeIn);
			AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
			fadeOut.setDuration(500);
			fadeOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					AlbumShowFragment.this.getOwner().runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
					AlbumShowFragment.this.getOwner().runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			});
		} else {
			// Video mode loads the item's file into the player instead of the pager.
			loadVideo(AlbumManager.getInstance(getOwner()).getCurrent().getPath());
		}
		picInfo.setText(AlbumManager.getInstance(getOwner()).getCurrent().getSender() +
				" " + AlbumManager.getInstance(getOwner()).getCurrent().getTime());
		updateNavVisibility();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void showPrePhoto() {
		// Wraps to the last item: with 3 items, index 0 becomes 2, and index 2 becomes 1.
		if (AlbumManager.getInstance(getOwner()).getIndex() == 0) {
			AlbumManager.getInstance(getOwner()).setIndex(
					AlbumManager.getInstance(getOwner()).getItems().size() - 1);
		} else {
			AlbumManager.getInstance(getOwner()).setIndex(
					AlbumManager.getInstance(getOwner()).getIndex() - 1);
		}

		if (AlbumManager.getInstance(getOwner()).getType() < 11) {
			pager.setCurrentItem(AlbumManager.getInstance(getOwner()).getIndex());
			// refresh view
			ImageMethod.loadByPicasso(getOwner(),
					"file://" + AlbumManager.getInstance(getOwner()).getCurrent().getPath(),
					slideImg);
		} else {
			loadVideo(AlbumManager.getInstance(getOwner()).getCurrent().getPath());
		}

		picInfo.setText(AlbumManager.getInstance(getOwner()).getCurrent().getSender() + " " +
				AlbumManager.getInstance(getOwner()).getCurrent().getTime());
		updateNavVisibility();
	}

	/**
	 * Reload.
	 */
	public void refreshView() {
		// Reloads the current item without moving the index, then sets the title and switches the
		// layout between video and picture mode.
		if (AlbumManager.getInstance(getOwner()).getType() < 11) {
			pager.setCurrentItem(AlbumManager.getInstance(getOwner()).getIndex());
			// refresh view
			ImageMethod.loadByPicasso(getOwner(),
					"file://" + AlbumManager.getInstance(getOwner()).getCurrent().getPath(),
					slideImg);
		} else {
			loadVideo(AlbumManager.getInstance(getOwner()).getCurrent().getPath());
		}

		picInfo.setText(AlbumManager.getInstance(getOwner()).getCurrent().getSender() +
				" " + AlbumManager.getInstance(getOwner()).getCurrent().getTime());

		// Types 4 and 13 are titled with the current group's sender, or left empty when there is
		// no group.
		switch (AlbumManager.getInstance(getOwner()).getType()) {
			case 3:// 最近图片
				titleView.setText("Albums-Recent Picture 最近照片");
				break;
			case 2:// 全部图片
				titleView.setText("Albums-All Pictures 全部照片");
				break;
			case 12:// 最近视频
				titleView.setText("Recent Video 最近视频");
				break;
			case 11:// 全部视频
				titleView.setText("Video Albums 全部视频");
				break;
			case 4:
			case 13:// 相册分组

				AlbumGroup group =
						AlbumManager.getInstance(getOwner()).getCurrentGroup();
				if (group != null) {
					titleView.setText(group.getSender());
				} else {
					titleView.setText("");
				}

				break;
			case 1:
				titleView.setText("E-Albums 电子相册");
				break;
			default:
				titleView.setText("");
		}

		// Video mode hides the pager and slide layout and invalidates any pending idle message, so
		// a slideshow can never start over a video.
		if (AlbumManager.getInstance(getOwner()).getType() >= 11) {
			videoView.setVisibility(View.VISIBLE);
			videoControl.setVisibility(View.VISIBLE);
			videoStopBtn.setVisibility(View.VISIBLE);
			pager.setVisibility(View.GONE);
			slideImg.setVerticalScrollbarPosition(View.GONE);
			slideLayout.setVisibility(View.GONE);
			slideHandler.removeMessages(messageToken);
			messageToken++;
		} else {
			imageLoader.init(PictureLoaderConfig.createDefault(FragmentController.getInstance().getOwner()));
			videoView.setVisibility(View.GONE);
			videoControl.setVisibility(View.GONE);
			pager.setVisibility(View.VISIBLE);
			slideImg.setVerticalScrollbarPosition(View.VISIBLE);
			slideLayout.setVisibility(View.VISIBLE);
			// Picture mode arms the idle timer under the current token; after 60000 ms the
			// slideshow starts unless the token has changed.
			slideHandler.sendEmptyMessageDelayed(messageToken, 60000);
			videoStopBtn.setVisibility(View.GONE);
		}
		updateNavVisibility();
	}

	private void updateNavVisibility() {
		preBtn.setVisibility(View.VISIBLE);
		prePhotoEn.setVisibility(View.VISIBLE);
		prePhotoCn.setVisibility(View.VISIBLE);

		nextBtn.setVisibility(View.VISIBLE);
		nextPhotoEn.setVisibility(View.VISIBLE);
		nextPhotoCn.setVisibility(View.VISIBLE);

		// The prev and next controls hide at the ends, although the step methods themselves wrap.
		// With a single item both sides are hidden.
		if (AlbumManager.getInstance(getOwner()).getIndex() == 0) {
			// 第一张 上一张不可视
			preBtn.setVisibility(View.INVISIBLE);
			prePhotoEn.setVisibility(View.INVISIBLE);
			prePhotoCn.setVisibility(View.INVISIBLE);
		}

		if ((AlbumManager.getInstance(getOwner()).getIndex() + 1) ==
				AlbumManager.getInstance(getOwner()).getItems().size()) {
			// 最后一张 下一张不可视
			nextBtn.setVisibility(View.INVISIBLE);
			nextPhotoEn.setVisibility(View.INVISIBLE);
			nextPhotoCn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Builds one PhotoView page per album item, read live from the manager on each call.
	 */
	public class PhotoPagerAdapter extends android.support.v4.view.PagerAdapter {
		private List<View> views = new ArrayList<View>();

		public PhotoPagerAdapter() {
		}

		public void clearViews() {
			views.clear();
		}

		@Override
		public int getCount() {
			// The page count always equals the manager's current item count.
			return AlbumManager.getInstance(getOwner()).getItems().size();
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return (arg0 == arg1);
		}

		public int getItemPosition(Object object) {
			// The base PagerAdapter returns POSITION_UNCHANGED, so notifyDataSetChanged keeps
			// pages that already exist and only adds or drops pages as the count changes.
			return super.getItemPosition(object);
		}

		/**
		 * The page view is the key object passed in, and it is dropped from the list on removal.
		 * Errors are printed.
		 */
		public void destroyItem(ViewGroup container, int position, Object object) {
			try {
				View view = (View) object;
				PhotoView bzPhotoView = V.f(view, R.id.pv_item);
				BitmapDrawable bmp = (BitmapDrawable) bzPhotoView.getDrawable();
				destoryImg(bmp);
				bzPhotoView.setImageDrawable(null);
				((ViewPager) container).removeView(view);
				views.remove(view);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Inflates a page, loads the file at this position into its PhotoView, and records the
		 * view; the view itself is the key object that isViewFromObject compares by identity.
		 */
		public Object instantiateItem(ViewGroup container, int pos) {
			final ViewPager viewPager = (ViewPager) container;
			View view = LayoutInflater.from(getOwner()).inflate(R.layout.item_pic, null);
			PhotoView bzPhotoView =
					V.f(view, R.id.pv_item);
			ImageMethod.loadByPicasso(FragmentController.getInstance().getOwner(),
					"file://" + AlbumManager.getInstance(getOwner()).
							getItems().get(pos).getPath(), bzPhotoView);
			bzPhotoView.enable();
			bzPhotoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Touching a page stops the slideshow and shows the menus.
					stopSlidePlay();
					showMenu();
				}
			});

			views.add(view);
			viewPager.addView(view);
			return view;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
	}

	/**
	 * The Class SlideRunnable.
	 */
	class SlideRunnable implements Runnable {

		/**
		 * Enable auto play.
		 */
		public void enableAutoPlay() {
			autoPlay = true;
		}

		/**
		 * Disable auto play.
		 */
		public void disableAutoPlay() {
			autoPlay = false;
		}

		/**
		 * indicator if auto play.
		 */
		private boolean autoPlay = false;

		/**
		 * Steps forward only when the album has items and this fragment is the controller's
		 * current tag, so a hidden album does not advance.
		 */
		public void run() {
			if (AlbumManager.getInstance(getOwner()).getItems().size() > 0) {
				if (FragmentController.getInstance().currentTag != null) {
					if (FragmentController.getInstance().currentTag.equals
							(AlbumShowFragment.class.getName())) {
						AlbumShowFragment.this.showNextPhoto();
					}
				}
			}
			// While auto play is on, the next step is queued 10000 ms later, replacing any step
			// already queued.
			if (autoPlay) {
				autoPlayHandler.removeCallbacks(slideTask);
				slideTask.enableAutoPlay();
				autoPlayHandler.postDelayed(slideTask, 10000);
			}
		}
	}

	private void loadVideo(String path) {
		Uri uri = Uri.fromFile(new File(path));
		// Resetting videoPosition before setting the URI makes onPrepared start the new video from
		// 0.
		seekBar.setProgress(0);
		videoPosition = 0;
		videoView.setVideoURI(uri);
	}

	private void toastMsg(String msg) {
	}
}
