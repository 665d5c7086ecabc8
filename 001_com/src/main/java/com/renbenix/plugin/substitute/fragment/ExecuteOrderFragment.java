/*
 * Collects an order's final details and pays it: the order arrives as JSON in the arguments, and
 * the user can type text, take a camera photo, attach a recorded clip and change the amount with a
 * note. Pressing pay runs a fixed chain: the note check, a confirmation dialog, the photo upload,
 * the audio upload, submitOrder, and then either payOrder directly or a pay-type dialog that opens
 * another screen. Each upload step goes on to the next whether it succeeds or fails, and writes
 * any returned URL into orderInfo, the object every step reads and changes. The clip path is
 * shared with other screens through the host global map under "audioPath". A background thread
 * refreshes the elapsed service time until onDestroy.
 */
package com.renbenix.plugin.substitute.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.common.c2s.UploadFileResult;
import com.renbenix.plugin.substitute.common.PayOrderInfo;
import com.renbenix.plugin.substitute.dialog.CommonDialog;
import com.renbenix.plugin.substitute.dialog.PayTypeDialog;
import com.renbenix.plugin.substitute.entity.OrderBasicInfoWeb;
import com.renbenix.plugin.substitute.entity.StaffUpdateOrderResult;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.util.FilePathResolver;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.util.UrlMediaPlayer;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExecuteOrderFragment extends BaseFragment implements
		OnClickListener {

	private TextView titleView;
	private ImageView backView;
	private ImageView pictureView;
	private ImageView voiceView;
	private Button payButton;

	private EditText wordEdit;
	private EditText notesEdit;
	private EditText amountEdit;

	private RelativeLayout pictureLayout;
	private TextView voiceTextView;

	private ImageView playButton;

	private TextView wordCountView;

	private Uri photoUri;
	private String photoPath;

	/**
	 * Raw order JSON from the arguments; loadArguments treats "1" as its absent marker and
	 * replaces this default whenever arguments exist.
	 */
	private String orderJson = "-1";
	private OrderBasicInfoWeb orderInfo;

	/**
	 * Two decimals with at least one integer digit, e.g. 5 becomes "5.00"; the pay button compares
	 * the amount field against this text.
	 */
	private DecimalFormat amountFormat = new DecimalFormat("#0.00");
	/**
	 * The counter shows this budget minus the current length of the word field.
	 */
	private int maxWordCount = 100;

	private TextView timeView;
	private TextView durationView;
	/**
	 * Set only when the arguments carry service start data; the NFC pay path reads its start time
	 * for order type 4.
	 */
	StaffUpdateOrderResult staffUpdateResult;

	Thread timerThread;
	/**
	 * Date and time halves of the service start time, split on a space; the timer loop ends when
	 * either is null.
	 */
	String [] serviceTimeParts = new String[2];

	private LinearLayout payLayout;
	/**
	 * Pay status from the order; value 2 hides the pay section and makes submitOrder pay directly
	 * without the pay-type dialog.
	 */
	private int payStatus;

	UrlMediaPlayer audioPlayer = new UrlMediaPlayer();

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View dialogView = inflater.inflate(R.layout.fragment_execute_order,
				container, false);
		payLayout = (LinearLayout) dialogView.findViewById(R.id.ll_pay);

		ImageView iv_picture = (ImageView) dialogView.findViewById(R.id.iv_picture);
		pictureView = (ImageView) dialogView.findViewById(R.id.iv_show_picture);
		backView = (ImageView) dialogView.findViewById(R.id.iv_back);
		voiceView = (ImageView) dialogView.findViewById(R.id.iv_voice);
		payButton = (Button) dialogView.findViewById(R.id.btn_pay);
		titleView = (TextView) dialogView.findViewById(R.id.tv_title);
		wordCountView = (TextView) dialogView
				.findViewById(R.id.tv_word_number);
		amountEdit = (EditText) dialogView.findViewById(R.id.tv_account);

		wordEdit = (EditText) dialogView.findViewById(R.id.et_input_word);
		notesEdit = (EditText) dialogView.findViewById(R.id.tv_notes);
		pictureLayout = (RelativeLayout) dialogView
				.findViewById(R.id.rl_picture);
		RelativeLayout voiceLayout = (RelativeLayout) dialogView
				.findViewById(R.id.rl_voice);
		voiceTextView = (TextView) dialogView.findViewById(R.id.tv_voice);
		playButton = (ImageView) dialogView.findViewById(R.id.btn_play);

		timeView = (TextView) dialogView.findViewById(R.id.tv_time);
		durationView = (TextView) dialogView.findViewById(R.id.tv_duration_time);

		titleView.setText("工单执行");

		backView.setOnClickListener(this);
		payButton.setOnClickListener(this);
		pictureLayout.setOnClickListener(this);
		voiceView.setOnClickListener(this);
		voiceTextView.setOnClickListener(this);
		playButton.setOnClickListener(this);

		// Must run after every view above is looked up, because it fills the amount and note
		// fields and toggles the time views.
		loadArguments();

		wordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: 30 characters gives 100 − 30 = 70 remaining; a cleared field 100.
				String etSignature = wordEdit.getText().toString();
				int len = etSignature.length();
				wordCountView.setText("剩余"+(maxWordCount-len)+"字" );
			}
		});
		return dialogView;
	}

	/** Time elapsed since the given start date and "HH:mm" time, as display text. */
	private String calculateElapsed(String dateString,String timeString){
		DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String elapsedTime = "";
		try{
			// Appending ":00" lets an "HH:mm" time match the seconds pattern.
			Date baseDate=df.parse(dateString+" "+timeString+":00");
			// Formatting now and parsing it back drops the milliseconds, so the difference is
			// whole seconds.
			Date curDate=df.parse(df.format(new Date()));
			long diff=curDate.getTime()-baseDate.getTime();
			// Splits off whole days, hours, minutes and seconds in turn; e.g. 90,061,000 ms gives
			// 1 day, 1 hour, 1 minute and 1 second, shown as "  1天1时1分1秒".
			long days=diff/(1000*60*60*24);
			long hours=(diff-days*(1000*60*60*24))/(1000*60*60);
			long minutes=(diff-days*(1000*60*60*24)-hours*(1000*60*60))/(1000*60);
			long seconds=(diff-days*(1000*60*60*24)-hours*(1000*60*60)-minutes*(1000*60))/1000;
			// The day part is left out under one day, so 3,725,000 ms shows "  1时2分5秒".
			if(days > 0){
				elapsedTime = "  "+days+"天"+hours+"时"+minutes+"分"+seconds+"秒";
			}else{
				elapsedTime = "  "+hours+"时"+minutes+"分"+seconds+"秒";
			}
		} catch (Exception e) {
			// an unparsable start time yields an empty duration
		}
		return elapsedTime;
	}

	/**
	 * Builds a new timestamped .jpg path in a temp folder and, for type 1, asks a camera app to
	 * write the photo there with request code 1, which onActivityResult handles.
	 */
	private void openCamera(int type) {
		String state = Environment.getExternalStorageState();
		File fileDir;
		try {
			// Uses external storage when it is mounted, otherwise the app's internal files
			// directory, creating the temp folder if it is missing.
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				fileDir = new File(Environment.getExternalStorageDirectory(),
						"/" + CommonUtils.getAppParentFileName() + "/temp");
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
			} else {
				fileDir = new File(getOwner().getFilesDir()
						.getAbsolutePath(), "/"
						+ CommonUtils.getAppParentFileName() + "/temp");
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
			}
			// photoPath is set before the camera returns, so onActivityResult clears it on cancel
			// to keep uploadImage from sending a file that was never written.
			photoPath = fileDir.getPath() + "/"
					+ String.valueOf(System.currentTimeMillis()) + ".jpg";
			photoUri = Uri.fromFile(new File(photoPath));
			if (type == 1) {
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				getOwner().startActivityForResult(intent,
						1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decode options that downsample by the given factor; with 2 the bitmap is half the width and
	 * half the height, a quarter of the pixels.
	 */
	private BitmapFactory.Options createSampleOptions(int size) {
		System.gc();
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inPurgeable = true;
		option.inSampleSize = size;
		return option;
	}

	/**
	 * Reads the order and the optional service start data from the arguments, fills the pay fields
	 * and starts the elapsed timer; each failure is printed and skipped.
	 */
	private void loadArguments() {
		Bundle bundle = getArguments();
		if (bundle == null) {
			return;
		}
		try {
			orderJson = bundle.getString("OrderBasicInfoWeb",
					"1");
			// Absent keys read as "1", which means no order was passed.
			if (!orderJson.equals("1")) {
				orderInfo = JsonUtils.jsonToBean(orderJson,
						OrderBasicInfoWeb.class);
			}
			// A separate try, so a failure here still lets the start-time section below run.
			try {
				payStatus = orderInfo.getPay_status();
				// Status 2 hides the pay section; any other status pre-fills the note and the
				// two-decimal amount, or a blank amount when there is none.
				if(payStatus == 2){
					payLayout.setVisibility(View.GONE);
				}else{
					notesEdit.setText(orderInfo.getOrder_note());
					amountEdit.setText(orderInfo.getAmount() != null ? ""
							+ amountFormat.format(orderInfo.getAmount()) : "");
				}
			}catch (Exception e){
				e.printStackTrace();
			}

			// Same "1" marker: when data is present the time and duration views are shown and the
			// timer starts, otherwise both views are hidden.
			String updateJson = bundle.getString("StaffUpdateOrderResult", "1");
			if(!updateJson.equals("1")) {
				timeView.setVisibility(View.VISIBLE);
				durationView.setVisibility(View.VISIBLE);
				staffUpdateResult = JsonUtils.jsonToBean(updateJson, StaffUpdateOrderResult.class);
				timeView.setText("开始时间: "+staffUpdateResult.getService_start_time());

				String curTime = staffUpdateResult.getService_start_time();
				// Expects "date time" with one space between; the halves feed calculateElapsed.
				serviceTimeParts = curTime.split(" ");

				startTimer();

			}else{
				timeView.setVisibility(View.GONE);
				durationView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Last elapsed text; the timer thread writes it, and the UI update and the NFC pay option read
	 * it.
	 */
	String durationText;
	// refreshes the elapsed service time once a second until the fragment is destroyed
	private void startTimer(){
		// Each pass computes the elapsed text off the UI thread, posts only the view update to it,
		// then sleeps one second.
		timerThread = new Thread(new Runnable() {
			public void run() {
				try {
					while (timerRunning) {
						if (serviceTimeParts[0] != null && serviceTimeParts[1] != null) {
							durationText = calculateElapsed(serviceTimeParts[0],serviceTimeParts[1]);
							getOwner().runOnUiThread(new Runnable() {
								public void run() {
									durationView.setText("执行时间: "+durationText);
								}
							});
						} else {
							break;
						}
						Thread.sleep(1000);
					}
				}catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		// Set before the thread starts so the loop runs; onDestroy clears it.
		timerRunning = true;
		if(!timerThread.isAlive()){
			timerThread.start();
		}
	}

	/**
	 * volatile so the timer thread sees the false from onDestroy and leaves the loop after its
	 * current sleep.
	 */
	volatile boolean timerRunning = true;
	@Override
	public void onDestroy() {
		super.onDestroy();
		timerRunning = false;
	}

	/**
	 * Sends the payment built from orderInfo and, on success, steps back through navigation and
	 * refreshes whichever screen ends up current.
	 */
	private void payOrder(){
		// Paired with a popFragment in both callbacks below.
		FragmentSwitcher.showFragment("");
		PayOrderInfo info = new PayOrderInfo();
		info.setOrderID(orderInfo.getId());
		info.setIsChanged(0);
		info.setOrder_audio_file(orderInfo.getOrder_audio_file());
		info.setOrder_images_file(orderInfo.getOrder_images_file());
		info.setOrder_text(orderInfo.getOrder_text());
		// An amount change is reported only when the pay way is not 3 and a non-empty change
		// reason exists; then isChanged is 1 and the changed amount and reason go along, otherwise
		// isChanged stays 0.
		if(orderInfo.getPay_way() != 3 ){
			if(orderInfo.getChange_amount_reason() != null ){
				if(!orderInfo.getChange_amount_reason().equals("")){
					info.setChangedAmount(orderInfo.getChanged_amount());
					info.setChangedNote(orderInfo.getChange_amount_reason());
					info.setIsChanged(1);
				}
			}
		}
		HostInterfaceManager.getHostNetItf().c2s_cmd(
				"/app/user/payorder", "payInfo", info, new ResultCallback() {

					@Override
					public void processMessage(String jstr) {
						FragmentSwitcher.popFragment();
						// Leaves this screen; if that lands on WorkOrderInfoFragment, a second
						// back goes one step further.
						FragmentController.getInstance().chgFragment("back");
						if(FragmentController.getInstance().currentTag != null && (FragmentController.getInstance().currentTag).equals(WorkOrderInfoFragment.class.getName())){
							FragmentController.getInstance().chgFragment("back");
						}
						// The screen now current is refreshed: the order list shows status 3, the
						// service screen shows its pay result page, or the main screen refreshes
						// its tools.
						if(FragmentController.getInstance().currentTag != null && (FragmentController.getInstance().currentTag).equals(WorkOrderFragment.class.getName())){
							WorkOrderFragment fragment = (WorkOrderFragment) FragmentController.getInstance().getFragmentByTag(WorkOrderFragment.class.getName());
							fragment.showOrdersByStatus(3);
						}
						if(FragmentController.getInstance().currentTag != null && (FragmentController.getInstance().currentTag).equals(ServiceStaffFragment.class.getName())){
							ServiceStaffFragment fragment = (ServiceStaffFragment) FragmentController.getInstance().getFragmentByTag(ServiceStaffFragment.class.getName());
							fragment.showPayResultPage();
						}
						if(FragmentController.getInstance().currentTag != null && (FragmentController.getInstance().currentTag).equals(NewPhoneMain.class.getName())){
							NewPhoneMain fragment = (NewPhoneMain) FragmentController.getInstance().getFragmentByTag(NewPhoneMain.class.getName());
							fragment.refreshTools();
						}
						Toast.makeText(getOwner(),ResourceStrings.getString(R.string.nfc_tip4),Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onError(int errorCode) {
						// A few error codes get their own message and any other code gets the
						// generic failure text; the switcher is popped in every case.
						if(errorCode == 16){
							HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.pay_fail_1));
						}else if(errorCode == 24){
							HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.pay_fail_3));
						}else if(errorCode == 141){
							HostInterfaceManager.getHostApplicationItf().toast("nfc卡密码未设置");
						}else if(errorCode == 12){
							HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.rsp_invalid_pwd));
						}else {
							HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.pay_fail_2));
						}
						FragmentSwitcher.popFragment();
					}
				});
	}

	/**
	 * First step of the pay chain: uploads the photo if one was taken, stores the returned URL as
	 * the order's image file, and always goes on to uploadAudio, also on failure.
	 */
	public void uploadImage(){
		Log.e("sub","upload="+photoPath);
		ResultCallback callback = new ResultCallback() {

			@Override
			public void processMessage(String jstr) {
				Log.e("sub","upload suc");
				UploadFileResult fileURL = JsonUtils.jsonToBean(jstr,
						UploadFileResult.class);
				orderInfo.setOrder_images_file(fileURL.getUrl());
				FragmentSwitcher.popFragment();
				uploadAudio();
			}

			@Override
			public void onError(int errorCode) {
				Log.e("sub","upload fail");
				FragmentSwitcher.popFragment();
				uploadAudio();
			}
		};
		// With no photo, whether never taken or cancelled, it skips straight to the audio step
		// without showing the switcher.
		if (!TextUtils.isEmpty(photoPath)){
			FragmentSwitcher.showFragment("");
			HostInterfaceManager.getHostNetItf().c2s_uploadFile(new File(photoPath), callback);
		}else{
			uploadAudio();
		}
	}

	/**
	 * Second step: uploads the clip named by the global "audioPath", stores its URL as the order's
	 * audio file, then calls submitOrder whether the upload worked or not.
	 */
	private void uploadAudio(){
		ResultCallback callback = new ResultCallback() {

			@Override
			public void processMessage(String jstr) {
				Log.e("sub","uploadAudio suc");
				UploadFileResult fileURL = JsonUtils.jsonToBean(jstr,
						UploadFileResult.class);
				orderInfo.setOrder_audio_file(fileURL.getUrl());
				submitOrder();
				FragmentSwitcher.popFragment();
				// The path is removed only after a successful upload, so after a failure the clip
				// is still there for the play button.
				HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("audioPath");
			}

			@Override
			public void onError(int errorCode) {
				Log.e("sub","uploadAudio fail");
				HostInterfaceManager.getHostApplicationItf().addlog("send voice fail");
				submitOrder();
				FragmentSwitcher.popFragment();
			}
		};
		Object audioPath = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("audioPath");
		Log.e("sub","audioPath="+audioPath);
		if (audioPath != null){
			FragmentSwitcher.showFragment("");
			String fileName = (String) audioPath;
			HostInterfaceManager.getHostNetItf().c2s_uploadFile(new File(fileName), callback);
		}else{
			submitOrder();
		}
	}

	/**
	 * Copies the edited text, amount and note into orderInfo, snapshots it as JSON, and then
	 * either pays directly or lets the user choose a payment screen.
	 */
	public void submitOrder() {
		orderInfo.setOrder_text(wordEdit.getText().toString());
		try{
			// A changed amount is recorded only when the field is non-empty and differs in value;
			// e.g. an original 50.0 with "50.00" records nothing, while "45" records 45.0.
			// Non-numeric input throws and is skipped.
			if(! (amountEdit.getText().toString().equals("")) && !Double.valueOf(amountEdit.getText().toString()).equals(orderInfo.getAmount())) {
				orderInfo.setChanged_amount(Double.valueOf(amountEdit.getText().toString()));
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		// The note becomes the change reason whenever it is non-empty, even if the amount is
		// unchanged.
		if (! (notesEdit.getText().toString().equals(""))) {
			orderInfo.setChange_amount_reason(notesEdit.getText().toString());
		}
		// Serialized here, so later changes to orderInfo do not reach the payment screens given
		// this JSON.
		final String orderJsonText = JsonUtils.objectToJson(orderInfo);
		if(payStatus == 2 || orderInfo.getPay_way() == 1 ){
			payOrder();
		}else {
			final PayTypeDialog payTypeDialog = new PayTypeDialog(getOwner());
			payTypeDialog.show();
			payTypeDialog.updateServiceCodeVisibility(orderInfo.getContact_phone());

			// Each pay option stores the snapshot under "OrdertoPay" in the global map before it
			// opens its target screen.
			payTypeDialog.setNfcPayListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					payTypeDialog.dismiss();
					Bundle bundle = new Bundle();
					// Only order type 4 passes on the start time and the last elapsed text, each
					// one only when present.
					if(orderInfo.getOrder_type() == 4){
						if(staffUpdateResult != null){
							bundle.putString("startTime",staffUpdateResult.getService_start_time());
						}
						if(durationText != null && !durationText.equals("")){
							bundle.putString("durationTime",durationText);
						}
					}
					HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("OrdertoPay", orderJsonText);
					FragmentController.getInstance().chgFragment(ReadNfcFragment.class.getName(), bundle);
				}
			});
			payTypeDialog.setScanListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					payTypeDialog.dismiss();
					Bundle bundle = new Bundle();
					bundle.putString("orderID",""+orderInfo.getId());
					HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("OrdertoPay", orderJsonText);
					FragmentController.getInstance().chgFragment(QrPayFragment.class.getName(), bundle);
				}
			});
			payTypeDialog.setServiceCodeListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					payTypeDialog.dismiss();
					Bundle bundle = new Bundle();
					bundle.putString("orderID",""+orderInfo.getId());
					bundle.putString("userTel",""+orderInfo.getContact_phone());
					HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("OrdertoPay", orderJsonText);
					FragmentController.getInstance().chgFragment(FuWuMaPayFragment.class.getName(), bundle);
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("sub","requestCode:"+requestCode);
		if (requestCode == 1) {
			if (resultCode != Activity.RESULT_OK) {
				photoPath = null;
				return;
			}
			try {
				Bitmap bitmap = BitmapFactory.decodeFile(photoPath,
						createSampleOptions(2));
				pictureView.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the play button only while a clip path is stored in the global map.
	 */
	public void updatePlayButton(){
		Object audioPath = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("audioPath");
		if(audioPath != null){
			playButton.setVisibility(View.VISIBLE);
		}else{
			playButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				FragmentController.getInstance().chgFragment("back");
				break;
			case R.id.btn_pay:
					try {
						// A changed amount needs a note. The field is compared as text with the
						// two-decimal original, so for an original of 50 the entry "50" also
						// counts as changed. Without a note the field is reset and the click ends.
						if(!(amountEdit.getText().toString().equals("")) && !(amountEdit.getText().toString().equals(amountFormat.format(orderInfo.getAmount())))){
							if(notesEdit.getText().toString().equals("")){
								amountEdit.setText(amountFormat.format(orderInfo.getAmount()));
								HostInterfaceManager.getHostApplicationItf().toast("修改工单金额必须填写备注!");
								return;
							}
						}
			}catch (Exception e){
				// A failure in the check is only printed, and the confirmation dialog still opens.
				e.printStackTrace();
			}
				{
				// The right button starts the upload and pay chain; the left one only closes the
				// dialog.
				final CommonDialog eventDialog = new CommonDialog(getOwner());
				eventDialog
						.setListener(new CommonDialog.ButtonListener() {

							@Override
							public void onLeftClick() {
								eventDialog.dismiss();
							}

							@Override
							public void onRightClick() {
								uploadImage();
								eventDialog.dismiss();
							}
						});
				eventDialog.show();
			}
			break;
			case R.id.iv_voice:
			case R.id.tv_voice:
				Bundle bundle = new Bundle();
				bundle.putSerializable("replyId", "-2");
				FragmentController.getInstance().chgFragment(
						SendVoiceFragment.class.getName(),bundle);
				break;
			case R.id.rl_picture:
				// Only type 1 launches the camera.
				openCamera(1);
				break;
			case R.id.btn_play:
				Object audioPath = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("audioPath");
				if(audioPath != null){
					String audio = (String)audioPath;
					audioPlayer.play(FilePathResolver.getDownloadCachePath(audio));
				}
				break;
			default:
				break;
		}
	}

	@Override
	public String getRealName() {
		return "ExecuteOrder";
	}
}
