/*
 * Builds the About screen. findView binds each row to a click action: most rows open
 * WebShowFragment with a URL resource and a title, and one row asks the host to check for an
 * update. The update check passes updateHandler to the host through hostMethod, and the host's
 * messages then drive a progress dialog. progressBar and updateDialog are shared between the
 * check-update click listener and the handler. progressBar is reset before each check so that a
 * new dialog can be built.
 */
package com.renbenix.plugin.substitute.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.base.WebShowFragment;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;

public class AboutFragment extends BaseFragment {

	private ImageView backIcon;
	private View rootView;

	private ProgressBar progressBar;
	private Dialog updateDialog;

	/**
	 * Message codes: 0 creates and shows the dialog once per check, guarded by progressBar being
	 * null, and 101 dismisses it. Every other what value is passed to setProgress, so what 42 sets
	 * the bar to 42. Progress messages assume a 0 message came first, since progressBar is
	 * assigned there.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (progressBar == null) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							getOwner());
					alertDialog
							.setTitle(ResourceStrings.get(R.string.updating));

					final View view = LayoutInflater.from(getOwner()).inflate(
							R.layout.download_process, null);
					progressBar = (ProgressBar) view
							.findViewById(R.id.update_progress);

					// Cancel closes the dialog and also tells the host to stop, through the
					// "cancel_update" host method.
					alertDialog.setNegativeButton(
							ResourceStrings.get(R.string.cancel_),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									HostInterfaceManager
											.getHostApplicationItf().hostMethod(
													"cancel_update", null, null);
								}
							});

					alertDialog.setView(view);
					updateDialog = alertDialog.create();
					// The dialog is not cancelable, so it closes only through the Cancel button or
					// a 101 message.
					updateDialog.setCancelable(false);
					updateDialog.show();
				}
				break;
			case 101:
				if (updateDialog != null) {
					updateDialog.dismiss();
				}
				break;
			default:
				progressBar.setProgress(msg.what);
			}
		}
	};

	/**
	 * Handles only the iv_back id. Both this image and the text back button go "back" through
	 * FragmentController.
	 */
	OnClickListener backClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				FragmentController.getInstance().chgFragment("back");
				break;
			}

		}

	};

	private void findView() {
		backIcon = (ImageView) rootView.findViewById(R.id.iv_back);
		backIcon.setOnClickListener(backClickListener);
		TextView tvBack = (TextView) V.f(rootView, R.id.tv_back);
		tvBack.setVisibility(View.VISIBLE);
		tvBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment("back");
			}
		});
		
		// The explain section is hidden when CommonUtils.judgeFunction reports "noexplain", and
		// shown otherwise.
		LinearLayout ll_explain_1 = (LinearLayout)rootView.findViewById(R.id.ll_explain_1);
		if(CommonUtils.judgeFunction("noexplain")){
			ll_explain_1.setVisibility(View.GONE);
		}else{
			ll_explain_1.setVisibility(View.VISIBLE);
		}

		RelativeLayout tv_intro = (RelativeLayout) rootView
				.findViewById(R.id.tv_mastersetting_intro);
		tv_intro.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The bundle uses the "webUrl" and "webTitle" keys that WebShowFragment reads when
				// it sets up its page.
				Bundle bundle = new Bundle();
				bundle.putString("webUrl",
						getString(R.string.str_url_fun));
				bundle.putString("webTitle", ResourceStrings.get(R.string.function_information));
				FragmentController.getInstance()
						.chgFragment(WebShowFragment.class.getName(),
								bundle);

			}

		});
		RelativeLayout tv_help = (RelativeLayout) rootView
				.findViewById(R.id.tv_mastersetting_help);
		tv_help.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putString("webUrl", getString(R.string.str_url_que));
				bundle.putString("webTitle", ResourceStrings.get(R.string.common_question));
				FragmentController.getInstance()
						.chgFragment(WebShowFragment.class.getName(),
								bundle);
			}

		});

		RelativeLayout tv_updatedes = (RelativeLayout) rootView
				.findViewById(R.id.rl_master_setting_versiondescribe);

		tv_updatedes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				 Bundle bundle = new Bundle();
				 bundle.putString("webUrl",
				 getString(R.string.str_url_ver));
				 bundle.putString("webTitle", ResourceStrings.get(R.string.new_version_info));
				 FragmentController.getInstance()
				 .chgFragment(WebShowFragment.class.getName(),
				 bundle);

			}

		});

		RelativeLayout rl_checkupdate = (RelativeLayout) rootView
				.findViewById(R.id.rl_master_setting_checkupdate);

		rl_checkupdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing progressBar lets the next 0 message build a fresh dialog. Without this,
				// a second check would skip dialog creation and reuse the old bar.
				progressBar = null;
				HostInterfaceManager.getHostApplicationItf().hostMethod(
						"check_main_update", null, updateHandler);
			}

		});
		RelativeLayout tv_version = (RelativeLayout) rootView
				.findViewById(R.id.tv_mastersetting_aboutus);
		
		tv_version.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Navigates by class name to the AboutFragment in the base package, not to this
				// class.
				FragmentController.getInstance().chgFragment(com.renbenix.plugin.substitute.base.AboutFragment.class.getName());
				
			}});
		TextView tvAboutus=(TextView)rootView.findViewById(R.id.tv_aboutus);
		// The label is the about string followed directly by the device name string, with no
		// separator.
		tvAboutus.setText(getOwner().getResources().getString(
				R.string.about)+getOwner().getResources().getString(R.string.DEVICE_NAME));

	}

	/**
	 * Empty: every view on this screen is set up in findView.
	 */
	private void fillView() {
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_about, container, false);

		HostInterfaceManager.getHostApplicationItf()
				.getApplication();

		findView();

		fillView();

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onShow() {
		super.onShow();
	}

	@Override
	public String getRealName() {
		return "About";
	}
}
