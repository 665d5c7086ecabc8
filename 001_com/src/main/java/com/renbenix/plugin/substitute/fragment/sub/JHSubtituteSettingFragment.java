/*
 * Settings screen for the current user. It shows the name, phone and avatar from the host's
 * get_me(), opens other fragments through FragmentController from each row, and shows VIP status.
 * VIP data goes through a file: onShow requests "/app/user/getpeoplevipinfo", the callback writes
 * the raw JSON to vipinfo.txt on external storage with savaVIPFileToSD, then refreshVip reads it
 * back with readFromSD and updates the VIP views. Because initView also calls refreshVip, whatever
 * file is already stored fills those views at once. The update row guards on an "isuploading"
 * global-map key and passes updateHandler to a TimedDialog; messages on that handler build,
 * advance and dismiss a download progress dialog.
 */
package com.renbenix.plugin.substitute.fragment.sub;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugin.substitute.base.AboutFragment;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.base.ModifyUserNameFragment;
import com.renbenix.plugin.substitute.base.MyOrderFragment;
import com.renbenix.plugin.substitute.dialog.ActionSheetDialog;
import com.renbenix.plugin.substitute.dialog.ItemClickListener;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.PeopleVipInfoGetParam;
import com.renbenix.plugin.substitute.entity.PeopleVipInfoGetResult;
import com.renbenix.plugin.substitute.dialog2.TimedDialog;
import com.renbenix.plugin.substitute.util.AvatarImageLoader;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.LocalFilePreference;
import com.renbenix.util.PreferenceUtil;
import com.obtenix.qmsdk.QMCoreApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class JHSubtituteSettingFragment extends BaseFragment {
	CircleImageView civ_myphoto;
	TextView tv_myname;
	/**
	 * A new TimedDialog is created each time an update check passes the "isuploading" guard.
	 */
	TimedDialog manager;
	
	private LinearLayout ll_yue;
	private ImageView iv_vip_pic;
	private TextView tv_yue;
	private TextView tv_vip_time;
	
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_jh_subtitute_setting, container, false);
		civ_myphoto = (CircleImageView) view.findViewById(R.id.civ_subsetting_myphoto);
		
		AvatarImageLoader.loadUserPhoto(civ_myphoto,HostInterfaceManager.getHostApplicationItf().get_me());
		tv_myname = (TextView) view.findViewById(R.id.tv_subsetting_myname); 
		// get_me() may be null here; the exception is caught and the name field keeps its layout
		// text.
		try {  
			tv_myname.setText(HostInterfaceManager.getHostApplicationItf().get_me().getUser_name());
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		// setText(null) leaves the field blank, so a null user name is replaced with the not_named
		// string.
		try { 
			String username = HostInterfaceManager.getHostApplicationItf().get_me().getUser_name();
			if(username == null){
				tv_myname.setText(ResourceStrings.getString(R.string.not_named));
			}
		} catch (Exception e) {
		}
		
		tv_myname.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a current user the rename screen is not opened and a toast is shown
				// instead.
				if(HostInterfaceManager.getHostApplicationItf().get_me() == null){
					HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.disconn_obtenix));
					return ;
				}
				FragmentController.getInstance().chgFragment(ModifyUserNameFragment.class.getName());
			}
		});
		
		TextView tv_myphonenum = (TextView) view.findViewById(R.id.tv_subsetting_myphonenum);
		try { 
			tv_myphonenum.setText(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		RelativeLayout rl_master_setting_qrcode = (RelativeLayout) view
				.findViewById(R.id.rl_master_setting_qrcode);
		rl_master_setting_qrcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment(BindFragment.class.getName());
			}
		});
		

		RelativeLayout rl_master_setting_ecp = (RelativeLayout) view.findViewById(R.id.rl_master_setting_ecp);
		rl_master_setting_ecp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment(SubEcpFragment.class.getName());
			}
		});
		
		RelativeLayout rl_master_setting_order = (RelativeLayout) view.findViewById(R.id.rl_master_setting_order);
		rl_master_setting_order.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment(MyOrderFragment.class.getName());
			}
		});
		
		RelativeLayout rl_master_unbind = (RelativeLayout) view.findViewById(R.id.rl_master_unbind);
		rl_master_unbind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfo me = HostInterfaceManager.getHostApplicationItf().get_me();
				if(me == null){
					HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.disconn_obtenix_server));
					return ;
				}
				
				// Unbinding is offered only when the user has a stored phone number; otherwise
				// only a toast appears.
				if(me.getUser_tel() != null){
					FragmentController.getInstance().chgFragment(UnbindFragment.class.getName());
				}else{
					HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.unbind));
				}
			}
		});
		
		//服药提醒
		RelativeLayout rlRemindMedication = (RelativeLayout) view.findViewById(R.id.rl_remind_medication);
		rlRemindMedication.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment(SubMedicationFragment.class.getName());
			}
		});
		
		//设置紧急工具
		RelativeLayout rlAddEmergency = (RelativeLayout) view.findViewById(R.id.rl_add_emergency);
		rlAddEmergency.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment(AddEmergencyToolFragment.class.getName());
			}
		});
		
		//检查更新
		RelativeLayout rlCheckUpdate = (RelativeLayout) view.findViewById(R.id.rl_master_setting_checkupdate);
		rlCheckUpdate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				// Clearing mProgress makes the next what-0 message on updateHandler build a fresh
				// progress dialog.
				mProgress = null;
				// "isuploading" works as a guard: only a click made while the key is absent starts
				// an update, and this class does not remove the key.
				if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isuploading") == null){
					HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isuploading", "1");
					CommonUtils.hideAppBackBtn();
					// updateHandler is handed to the TimedDialog, and the messages it receives
					// drive the download dialog defined further down.
					manager = new TimedDialog(getOwner(), null, updateHandler);
					manager.close();
				}
			}
		});
		
		//关于
		RelativeLayout rl_subsetting_about = (RelativeLayout) view.findViewById(R.id.rl_subsetting_about);
		rl_subsetting_about.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment(AboutFragment.class.getName());
			}
		});
		
		iv_vip_pic = (ImageView) V.f(view, R.id.iv_vip_pic);
		ll_yue = (LinearLayout) V.f(view, R.id.ll_yue);
		tv_yue = (TextView) V.f(view, R.id.tv_yue);
		tv_vip_time = (TextView) V.f(view, R.id.tv_vip_time);
		
		refreshVip();
		
		return view;
	}
	/**
	 * An empty string from readFromSD hides the three VIP views. A parsed vip_status of 2 shows
	 * them and any other value hides them. Balance text is set whenever parsing succeeds. Parse
	 * errors are caught, and the views keep their previous state.
	 */
	private void refreshVip(){
		String json = readFromSD();
		if(!json.equals("")){
			try {
				PeopleVipInfoGetResult result = (PeopleVipInfoGetResult) JsonUtils.jsonToBean(json, PeopleVipInfoGetResult.class);
				int vip_status = result.getVip_status();
				if(vip_status == 2){
					iv_vip_pic.setVisibility(View.VISIBLE);
					ll_yue.setVisibility(View.VISIBLE);
					tv_vip_time.setVisibility(View.VISIBLE);
				}else{
					iv_vip_pic.setVisibility(View.GONE);
					ll_yue.setVisibility(View.GONE);
					tv_vip_time.setVisibility(View.GONE);
				}
				tv_yue.setText("余额："+result.getBalance()+"元");
				String vip_due_time = result.getVip_due_time();
				if(vip_due_time != null){ 
					if(!vip_due_time.equals("")){
						// Only the text before the first space is kept, and the expiry suffix is
						// added to it.
						tv_vip_time.setText(vip_due_time.split(" ")[0]+"到期");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			iv_vip_pic.setVisibility(View.GONE);
			ll_yue.setVisibility(View.GONE);
			tv_vip_time.setVisibility(View.GONE);
		}
	}
	/**
	 * Returns true only when the path is an existing regular file and delete succeeds; directories
	 * and missing paths give false.
	 */
	public boolean deleteFile(String sPath) {    
	    boolean flag = false;  
	    File file = new File(sPath);    
	    if (file.isFile() && file.exists()) {    
	        flag = file.delete();  
	    }  
	    return flag;  
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onShow() {
		super.onShow();
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1);
		try {
			tv_myname.setText(HostInterfaceManager.getHostApplicationItf().get_me().getUser_name());
			String username = HostInterfaceManager.getHostApplicationItf().get_me().getUser_name();
			if(username == null){
				tv_myname.setText(ResourceStrings.getString(R.string.not_named));
			}
			AvatarImageLoader.loadUserPhoto(civ_myphoto,HostInterfaceManager.getHostApplicationItf().get_me());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		PeopleVipInfoGetParam para = new PeopleVipInfoGetParam();
		para.setPeopleId(HostInterfaceManager.getHostApplicationItf().get_me().getPeople_id());
		
		HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getpeoplevipinfo",
				"encodeInfo", para, new ResultCallback() {
					
					// The save has to finish before refreshVip runs, because refreshVip reads the
					// file rather than msg. Any exception skips the refresh, and onError does
					// nothing, so the views keep the cached data.
					@Override
					public void processMessage(String msg) {
						Log.e("sub", "GET_PEOPLE_VIP_INFO_URL="+msg);
						try {
							savaVIPFileToSD(msg);
							
							refreshVip();
							
						} catch (Exception e) {
							
						}
					}
					
					@Override
					public void onError(int code) {
						
					}
				});
		
	}
	
	/**
	 * Reads the same path that savaVIPFileToSD writes. It returns "" when external storage is not
	 * mounted or when any exception occurs, such as a missing file, and refreshVip treats that as
	 * having no VIP data.
	 */
	public String readFromSD(){
		try {
			StringBuilder sb = new StringBuilder("");
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// 打开文件输入流
				String filePath = Environment.getExternalStorageDirectory().getCanonicalPath() + "/" + QMCoreApi.getParentFileName()+"/ui"+"/vipinfo.txt";
				FileInputStream inputStream = new FileInputStream(filePath);
 
				byte[] buffer = new byte[1024];
				// read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
				// bytes is appended as it arrives.
				int len = inputStream.read(buffer);
				// 读取文件内容
				while (len > 0) {
					sb.append(new String(buffer, 0, len));

					// 继续将数据放到buffer中  
					len = inputStream.read(buffer);
				}
				// 关闭输入流
				inputStream.close();
			}
 
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Posts to the UI thread so callers on other threads can update the name field; a null or
	 * empty name shows the unnamed string.
	 */
	public void refresh() {
		getOwner().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if( HostInterfaceManager.getHostApplicationItf().get_me() != null ){
					String userName = HostInterfaceManager.getHostApplicationItf().get_me().getUser_name();
					tv_myname.setText(TextUtils.isEmpty(userName)? ResourceStrings.getString(R.string.unnamed) : userName);
				}
			}
		});
	}
	
	/**
	 * mkdir creates only the last directory level, so the parent directory must already exist or
	 * FileOutputStream throws. An existing vipinfo.txt is overwritten in full. When storage is not
	 * mounted, only a toast is shown and nothing is written.
	 */
	public void savaVIPFileToSD(String filecontentstr) throws IOException {
		
		String pluginDir = QMCoreApi.getParentFileName()+"/ui";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String filePath =Environment.getExternalStorageDirectory().getCanonicalPath()
					+ "/" + pluginDir;
			File file = new File(filePath);
			if (!file.exists()) {
				file.mkdir();
			}
 
			String fileName = filePath + "/vipinfo.txt";
			FileOutputStream outputStream = new FileOutputStream(fileName);
			outputStream.write(filecontentstr.getBytes());
			// 关闭输出流
			outputStream.close();
		} else {
			Toast.makeText(getOwner(), "SD卡不存在或者不可读写", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public String getRealName() {
		return "JHSubtituteSetting";
	}

	private void toastMsg(String msg) {
	}

	
	/**
	 * Stays null until updateHandler receives a what-0 message, and is reset by the update row
	 * click.
	 */
	private ProgressBar mProgress;

	private Dialog mDownloadDialog;
	
	/**
	 * what 0 builds the dialog once, as long as mProgress is null. what 101 dismisses it. Any
	 * other value is taken as the progress, so what 45 calls setProgress(45), and that needs a
	 * what-0 message to have arrived first.
	 */
	Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {// 显示对话框
				if (mProgress == null) {
					CommonUtils.hideAppBackBtn();
					
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(getOwner());
					alertDialog.setTitle(ResourceStrings.getString(R.string.updating));
					final View view = LayoutInflater.from(getOwner()).inflate(R.layout.download_process, null);
					mProgress = (ProgressBar) view
							.findViewById(R.id.update_progress);
					alertDialog.setView(view);

					alertDialog.setNegativeButton(ResourceStrings.getString(R.string.cancel_), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									HostInterfaceManager.getHostApplicationItf().hostMethod("cancel_update", null, null);
								}
							});
					try { 
						// A second setNegativeButton call replaces the first one, so under "tvdev"
						// the button has a prefixed label but the same cancel action.
						if(CommonUtils.judgeFunction("tvdev")){
							alertDialog.setNegativeButton("2--->"+ResourceStrings.getString(R.string.cancel_), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									HostInterfaceManager.getHostApplicationItf().hostMethod("cancel_update", null, null);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					mDownloadDialog = alertDialog.create();
					// Back presses and outside taps do not close the dialog; only the cancel
					// button or a what-101 message does.
					mDownloadDialog.setCancelable(false);
					mDownloadDialog.show();
					CommonUtils.hideDialogUIMenu(mDownloadDialog);
					// Runs however the dialog closes, restoring the back button and hiding the
					// bottom UI again.
					mDownloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							CommonUtils.showAppBackBtn();
							CommonUtils.hideBottomUIMenu();
						}
					});
				}
			} else if (msg.what == 101) {
				if (mDownloadDialog != null) {
					mDownloadDialog.dismiss();
				}
			} else {
				int process = msg.what;
				mProgress.setProgress(process);
			}
		}
	};
	
	
	private ActionSheetDialog mAlertView;
	
	/**
	 * Item 0 deletes qm.ini from the ini directory, clears shared preferences and restarts the
	 * host. Any other item only dismisses mAlertView.
	 */
	ItemClickListener listener = new ItemClickListener() {
		@Override
		public void onItemClick(Object item, int position) {
			switch (position) {
			case 0:
				String filePath = LocalFilePreference.getIniFileDir(QMCoreApi.getParentFileName()).getAbsolutePath()+File.separator+"qm.ini";
				Log.i("LocalFilePreference", "iniPath="+filePath);
				deleteFile(filePath);
				PreferenceUtil.getInstance().clearSharePreference();
				HostInterfaceManager.getHostApplicationItf().restart(true);
				break;
			default:
				mAlertView.dismiss();
				break;
			}
		}
	};

	int cancelCount = 0;
}
