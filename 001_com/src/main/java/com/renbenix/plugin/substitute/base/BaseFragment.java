/*
 * Base for the plugin's screens: subclasses supply their view through initView and a name through
 * getRealName, and the base adds shared lifecycle behavior around them. onCreateView applies the
 * English font and makes the subclass view its clickable root, onStart and un-hiding both lead
 * into onShow, and onDestroy marks the fragment finished, clears images in the tree and logs.
 * onShow uses the name to decide whether the floating drag view is visible and to keep the
 * ISCall2OpenYX preference flag.
 */
package com.renbenix.plugin.substitute.base;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bm.library.PhotoView;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.FontOverride;
import com.renbenix.plugin.substitute.fragment.MasterSettingFragment;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.PreferenceUtil;

public abstract class BaseFragment extends Fragment {
	/**
	 * Set by base_finish or onDestroy and read through isFinished; nothing here resets it to
	 * false.
	 */
	private boolean isFinished = false;

	private void destoryImg(BitmapDrawable drawable) {
		Bitmap bitmap = drawable.getBitmap();
		if(bitmap!=null)
		{
			bitmap.isRecycled();
		}
	}

	/**
	 * 销毁界面时清理imageview
	 *
	 * @param parent
	 */
	private void destoryViewImage(ViewGroup parent) {
		// Walks the view tree recursively and clears the drawable of each image view it reaches;
		// any exception ends the walk without a trace.
		try
		{
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child instanceof ImageView) {
				destoryImg((BitmapDrawable) ((ImageView) child).getDrawable());
				((ImageView) child).setImageDrawable(null);
			}
			else if(child instanceof ImageButton)
			{
				destoryImg((BitmapDrawable) ((ImageButton) child).getDrawable());
				((ImageButton) child).setImageDrawable(null);
			}
			else if(child instanceof PhotoView)
			{
				destoryImg((BitmapDrawable) ((PhotoView) child).getDrawable());
				((PhotoView) child).setImageDrawable(null);
			}
			else if (child instanceof ViewGroup) {
				destoryViewImage((ViewGroup) child);
			}
		}
		}
		catch(Exception e)
		{

		}
	}

	protected abstract View initView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	public void base_finish() {
		// A finish is logged only while the current tag is call_out or call_in; the flag is set in
		// every case.
		if(FragmentController.getInstance().currentTag!=null && (FragmentController.getInstance().currentTag.equals("call_out")||FragmentController.getInstance().currentTag.equals("call_in")))
		HostInterfaceManager.getHostApplicationItf().addlog("call finish true");
		isFinished = true;
	}

	public abstract String getRealName();

	public Activity getOwner() {
		return FragmentController.getInstance().getOwner();
	}

	private ViewGroup mLayout;

	public boolean isFinished() {
		return isFinished;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps this fragment object and its fields across activity
		// recreation.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    // The default font is replaced only when the language is English and FontOverride reports no
    // earlier change.
    if (!FontOverride.typeFaceIsChanged) {
    	if (CommonUtils.isEnLanguage()) {

    		FontOverride.setDefaultFont(getOwner(),"SERIF", "fonts/SegoeUI-Regular.ttf");
    	}
    }
		mLayout = (ViewGroup) initView(inflater, container, savedInstanceState);
		// A clickable root consumes the touches that reach it, so taps do not fall through to
		// views underneath.
		mLayout.setClickable(true);
		return mLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isFinished = true;
		destoryViewImage(mLayout);
		try
		{
		// The player release has its own try, so a failure there still lets the destroy log line
		// below be written.
		if(this instanceof MasterSettingFragment) ((MasterSettingFragment) this).releasePlayer();
		}
		catch(Exception e)
		{e.printStackTrace();}
		HostInterfaceManager.getHostApplicationItf().addlog(getRealName()+":onDestroy");
	}

	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // The default is false, meaning not consumed; subclasses override it to handle remote
        // keys.
        return false;
    }

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			onShow();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onShow() {
		CommonUtils
		.hideBottomUIMenu();
		HostInterfaceManager.getHostApplicationItf().addlog(getRealName()+":onShow");
		Object obj=HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("FloatDragView");
		if(getRealName()!=null) {
			// "Call" and "Black" hide the floating drag view, "Loading" leaves it as it was, and
			// every other screen shows it.
			if (getRealName().equals("Call") || getRealName().equals("Black")) {
				if (obj != null) {
					((ImageView) obj).setVisibility(View.GONE);
				}
			} else {
				if (!getRealName().equals("Loading")) {
					if (obj != null) {
						((ImageView) obj).setVisibility(View.VISIBLE);
					}
				}
			}
			// The flag becomes "1" on the Call screen when the call ringing preference is off, and
			// any later screen other than Loading resets it to "0".
			if(getRealName().equals("Call"))
			{
				 if(!PreferenceUtil.getInstance().getCallringring()) {
					 PreferenceUtil.getInstance().setString("ISCall2OpenYX", "1");

				 }
			}
			else if (!getRealName().equals("Loading")) {
				if (PreferenceUtil.getInstance().getString("ISCall2OpenYX", "0").equals("1"))
					PreferenceUtil.getInstance().setString("ISCall2OpenYX", "0");
			}
		}
	}


	@Override
	public void onStart() {
		super.onStart();

		// Calling onShow from onStart as well as from onHiddenChanged covers both a fresh start
		// and a show after a hide.
		onShow();
	}


}
