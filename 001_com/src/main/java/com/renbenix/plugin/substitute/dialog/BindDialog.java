/*
 * Lets the user bind a device in one of two ways, chosen by the constructor's mode: entering a
 * 12-character machine serial, or entering a code that is sent to the server. In serial mode the
 * dialog closes at once. The serial is then turned into a stored Bluetooth address, identity and
 * password, and the contact view registers or logs in, or the contact fragment is refreshed. In
 * code mode the code goes out as a QR submit request, and bindCallback handles the reply and pops
 * the fragment shown while waiting. onCreate hides the app back button and onStop shows it again.
 */
package com.renbenix.plugin.substitute.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.bluetooth.connect.BluetoothConnectManager;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.QRBindResult;
import com.renbenix.plugin.substitute.entity.QRSubmitInfo;
import com.renbenix.plugin.substitute.fragment.sub.SubContactFragment;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;

public class BindDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private EditText serialInput;
    private EditText codeInput;
    private Button btn;
    /**
     * Screen width divided by 720, set by initScale and used only to size the dialog.
     */
    private float scale;
    private TextView tv;
    /**
     * 0 shows and submits the serial field; any other value uses the code field instead.
     */
    private int mode = 0;
    public BindDialog(Context context,int mode) {
        super(context,R.style.MyDialog);
        this.context = context;
        this.mode = mode;
    }

    @SuppressLint("HandlerLeak")
    ResultCallback bindCallback = new ResultCallback(){

		@Override
		public void onError(int resultCode) {
			FragmentSwitcher.popFragment();
			HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.bind_fail));
			dismiss();
		}

		@Override
		public void processMessage(String msg) {
			FragmentSwitcher.popFragment();
			// A reply that fails to parse shows the bind failure message: no logout is sent, and
			// the dialog still closes.
			try{
		    	   QRBindResult mainResult = JsonUtils.jsonToBean(msg, QRBindResult.class);
		    	   // On success the current user is marked as bound with type 1, and the returned
		    	   // service code becomes both the provider flag and, as text, the user phone.
		    	   HostInterfaceManager.getHostApplicationItf().get_me().setBind_type(1);
		    	   HostInterfaceManager.getHostApplicationItf().get_me().setService_provider_flag(mainResult.getService_code());
		    	   HostInterfaceManager.getHostApplicationItf().get_me().setUser_tel(mainResult.getService_code()+"");

		    	   // The logout is sent only after all three bind values are set on the user.
		    	   HostInterfaceManager.getHostNetItf().c2s_cmd("/app/logout", null, null, null);

			}catch (Exception e){
				HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.bind_fail));
			}

			dismiss();

		}};




    /**
     * Sends the code as a type-2 QR submit with bindCallback as handler; the dialog stays open
     * until that callback dismisses it.
     */
    private void submitQrCode(String code)
    {
    	String msg = ResourceStrings.getString(R.string.wait_for_config);

    	QRSubmitInfo qrSubmitInfo = new QRSubmitInfo();
    	qrSubmitInfo.setInfoType(2);
    	qrSubmitInfo.setQRCodeContent(code);
		// Paired with the popFragment call in both bindCallback paths.
		FragmentSwitcher.showFragment("");

	    HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/QRcodesubmit", "submitinfo", qrSubmitInfo, bindCallback);
		Toast.makeText(FragmentController.getInstance().getOwner(), msg, Toast.LENGTH_SHORT).show();

    }
    private void submitSerial(String serial)
    {
		// Only the length is checked, on the value trimmed by onClick; a wrong length clears the
		// field, shows a warning hint and keeps the dialog open.
		if(serial.length() != 12) {
			serialInput.setText("");
			serialInput.setHint(ResourceStrings.getString(R.string.input_s_n_incorrect));
			serialInput.setHintTextColor(context.getResources().getColor(R.color.lightBlue));
			return;
		}
		else{
			// The dialog closes before the Bluetooth and login steps, so none of them report back
			// into it.
			dismiss();

			PreferenceUtil.getInstance().setBluetoothMac(toBluetoothMac(serial));
			PreferenceUtil.getInstance().setString("noble","1");
			PreferenceUtil.getInstance().setString("BrightscreenWay","1");
			BluetoothConnectManager.getInstance().pendingAdjust = false;

			// The current link is dropped before it is switched to mode 3.
			BluetoothConnectManager.getInstance().bluetoothLink.disconnect();

			BluetoothConnectManager.getInstance().bluetoothLink.setMode(3);

			// flag is 1 only when the current user is online
			int flag=0;
			if(null != HostInterfaceManager.getHostApplicationItf().get_me()) {
				// A bind type of 1 is kept; any other value is reset to 0.
				if (HostInterfaceManager.getHostApplicationItf().get_me().getBind_type() != 1)
					HostInterfaceManager.getHostApplicationItf().get_me().setBind_type(0);
			}
			if(null != HostInterfaceManager.getHostApplicationItf().get_me()){
				if (HostInterfaceManager.getHostApplicationItf().get_me().getUser_online() == 2)
					flag = 1;
			}
			// the serial is split into an identity and a 4-character password
			String _phone = serial.substring(0, serial.length() - 4);
			String _pass = serial.substring(serial.length() - 4);
			String phone = PreferenceUtil.getInstance().getIdentity();
			String pass =  PreferenceUtil.getInstance().getPassword();

			// The raw serial goes into the global map under "tempsn" whichever branch follows.
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("tempsn", serial);
			// With no stored identity, the serial's credentials are saved and the view kept under
			// "contactview" registers, if present.
			if(phone.isEmpty())
			{

				PreferenceUtil.getInstance().setIdentify(_phone);
				PreferenceUtil.getInstance().setPassword(_pass);
				SubContactFragment view = (SubContactFragment)HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview");
				if(view != null) {

					view.regist();
				}
			}
			else {
				// Same credentials and an online user: nothing is stored or sent, and the contact
				// fragment is refreshed on the UI thread only if it is the current one.
				if (_phone.equals(phone) && _pass.equals(pass) && flag != 0) {
					if (FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())) {
						FragmentController.getInstance().getOwner().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								SubContactFragment view = (SubContactFragment) FragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName());
								view.onShow();

							}
						});
					}
				} else {

					// Different credentials, or a user who is not online: the new values replace
					// the stored ones and the contact view logs in.
					PreferenceUtil.getInstance().setIdentify(_phone);
					PreferenceUtil.getInstance().setPassword(_pass);
					SubContactFragment view = (SubContactFragment) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview");
					if (view != null) {
						view.login();
					}
				}
			}

		}


    }

	public void initScale() {
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// For example, a 1080-pixel-wide screen gives 1.5; an exception here leaves scale at
			// 0.
			scale = ((float) dm.widthPixels)/720f;

			int heightPixels = dm.heightPixels;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// builds a MAC address from the first 8 characters of the serial
	public String toBluetoothMac(String s)
	{
		StringBuilder sb = new StringBuilder();
		String temp="97:13:";
		String temp2 = s.substring(0,8);
		sb.append(temp2);
		sb.insert(2,":");
		sb.insert(5,":");
		sb.insert(8,":");
		// Worked example: "123456789012" keeps "12345678", the colons make "12:34:56:78",
		// replacing the second character gives "19:34:56:78", and the result is
		// "97:13:19:34:56:78".
		sb.replace(1,2,"9");
		temp = temp + sb.toString();
		return  temp;
	}
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.btn_confrim)
		{
			if(mode == 0)
			{
				// The empty check is on untrimmed text, while the value submitted is trimmed.
				if(serialInput.getText().toString().equals("")) {
					serialInput.setHint(ResourceStrings.getString(R.string.input_machine_s_n));
					serialInput.setHintTextColor(context.getResources().getColor(R.color.lightBlue));
					return;
				}
				submitSerial(serialInput.getText().toString().trim());
			}
			else
			{
				if(codeInput.getText().toString().equals("")) {
					codeInput.setHint(ResourceStrings.getString(R.string.input_old_man_code));
					codeInput.setHintTextColor(context.getResources().getColor(R.color.lightBlue));
					return;
				}
				submitQrCode(codeInput.getText().toString().trim());
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.hideDialogUIMenu(this);
		View view = getLayoutInflater().inflate(R.layout.no_bluetooth_login, null);
		initScale();
		CommonUtils.hideAppBackBtn();
		// 580 design pixels scaled, for example 870 at scale 1.5; -2 is LayoutParams.WRAP_CONTENT,
		// so the height follows the content.
		int dialogWidth = (int)(580*scale);
		int dialogHeight = -2;

		setContentView(view,new LinearLayout.LayoutParams(dialogWidth,dialogHeight));

		// Neither the back key nor a touch outside closes it; only the submit paths call dismiss.
		setCancelable(false);

		serialInput = (EditText) V.f(view, R.id.xjb_s_n);
		codeInput = (EditText) V.f(view, R.id.old_man_id);
		btn = (Button) V.f(view, R.id.btn_confrim);
		tv = (TextView) V.f(view, R.id.dialog_title);

		if(mode == 0)
		{
			tv.setText(ResourceStrings.getString(R.string.input_machine_s_n));
			serialInput.setVisibility(View.VISIBLE);
			codeInput.setVisibility(View.GONE);
		}
		else
		{
			tv.setText(ResourceStrings.getString(R.string.bind_old_man_code));
			serialInput.setVisibility(View.GONE);
			codeInput.setVisibility(View.VISIBLE);
		}


		btn.setOnClickListener(this);
		serialInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {
				// Typing returns the hint colour to grey, undoing the blue warning set on empty or
				// wrong input.
				serialInput.setHintTextColor(context.getResources().getColor(R.color.linghtgray));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {
				codeInput.setHintTextColor(context.getResources().getColor(R.color.linghtgray));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		Editable etext = serialInput.getText();

		// Places the cursor at the end of the serial text.
		Selection.setSelection(etext, etext.length());

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Restores the back button hidden in onCreate, then calls hideBottomUIMenu.
		CommonUtils.showAppBackBtn();
		CommonUtils.hideBottomUIMenu();
	}
	@Override
	public void show() {
		super.show();
	}
}
