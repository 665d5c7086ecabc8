/*
 * Shows a non-cancelable dialog that takes either a 12-character device serial (mode 0) or a code
 * to submit for binding (any other mode), sized against a 720-pixel-wide design. A serial is
 * turned into a Bluetooth MAC address and split into account and password. These are saved in
 * preferences before a scan starts, and the contact view then registers, logs in or refreshes. A
 * code is wrapped in a QRSubmitInfo and posted to the server, and bindCallback then pops the
 * loading fragment, records the returned service code on the current user and dismisses. onCreate
 * must run before either path, since it looks up the input views that both paths read.
 */
package com.renbenix.plugin.substitute.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.UserInfo;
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

/**
 * The confirm button is wired to this dialog's own onClick, so the same instance validates and
 * dispatches its input.
 */
public class BindDeviceDialog extends Dialog implements android.view.View.OnClickListener {
    private Context context;
    /**
     * Ratio of screen width to 720 pixels, filled by computeScale and used to size the dialog; it
     * stays 0 until computeScale runs.
     */
    private float scale;

    private EditText serialNumberInput, oldManCodeInput;
    private TextView titleView;
    private Button confirmButton;
    /**
     * 0 shows only the serial field; any other value shows only the code field and makes confirm
     * submit a code.
     */
    private int mode = 0;

    public BindDeviceDialog(Context context, int mode) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.mode = mode;
    }

    /**
     * Receives the server reply to the code submission; both outcomes first pop the loading
     * fragment that submitQrCode showed, then dismiss the dialog.
     */
    ResultCallback bindCallback = new ResultCallback() {
        @Override
        public void onError(int errorcode) {
            FragmentSwitcher.popFragment();
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.bind_fail));
            dismiss();
        }

        @Override
        public void processMessage(String s) {
            FragmentSwitcher.popFragment();
            // On success the reply is parsed into QRBindResult, and its service code becomes both
            // the provider flag and, as text, the user's phone field; bind type 1 marks the user
            // as bound, a value handleSerialInput later keeps.
            QRBindResult qrBindResult = JsonUtils.jsonToBean(s,
                    QRBindResult.class);
            HostInterfaceManager.getHostApplicationItf().get_me().setBind_type(1);
            HostInterfaceManager.getHostApplicationItf().get_me().setService_provider_flag(qrBindResult.getService_code());
            HostInterfaceManager.getHostApplicationItf().get_me().setUser_tel("" + qrBindResult.getService_code());
            // After the local user is updated, a logout command is sent with no callback, so its
            // result is not observed here.
            HostInterfaceManager.getHostNetItf().c2s_cmd("/app/logout", null, null, null);
            dismiss();
        }
    };

    /**
     * Sends the trimmed code as info type 2 and shows an empty loading fragment that bindCallback
     * pops; the wait toast appears right away, before any reply.
     */
    private void submitQrCode(String code) {
        String text = ResourceStrings.getString(R.string.wait_for_config);
        QRSubmitInfo qrSubmitInfo = new QRSubmitInfo();
        qrSubmitInfo.setInfoType(2);
        qrSubmitInfo.setQRCodeContent(code);
        FragmentSwitcher.showFragment("");
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/QRcodesubmit", "submitinfo", qrSubmitInfo, bindCallback);
        Toast.makeText(FragmentController.getInstance().getOwner(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Accepts only a value of exactly 12 characters; anything else clears the field, shows an
     * error hint in light blue and leaves the dialog open. A valid value dismisses the dialog
     * first, so everything after runs with the dialog gone.
     */
    private void handleSerialInput(String val) {
        if (val.length() != 12) {
            serialNumberInput.setText("");
            serialNumberInput.setHint(ResourceStrings.getString(R.string.input_s_n_incorrect));
            serialNumberInput.setHintTextColor(context.getResources().getColor(R.color.lightBlue));
            return;
        }
        dismiss();

        // The first eight characters become the stored Bluetooth MAC, and the connection is
        // created and a scan started only after these preferences are in place.
        PreferenceUtil.getInstance().setBluetoothMac(formatMacAddress(val));
        PreferenceUtil.getInstance().setString("noble", "1");
        PreferenceUtil.getInstance().setString("BrightscreenWay", "1");
        BluetoothConnectManager.getInstance().pendingAdjust = false;
        BluetoothConnectManager.getInstance().bluetoothLink.createConnection();
        BluetoothConnectManager.getInstance().bluetoothLink.startScan(3);
        // Bind type is reset to 0 unless the user is already bound (type 1), so a binding made
        // through bindCallback survives a later serial entry.
        Integer bindType = 0;
        UserInfo userInfo = HostInterfaceManager.getHostApplicationItf().get_me();
        if (userInfo != null
                && HostInterfaceManager.getHostApplicationItf().get_me().getBind_type() != 1) {
            HostInterfaceManager.getHostApplicationItf().get_me().setBind_type(bindType);
        }
        // ish is true only when a current user exists and its online state is 2; with no user it
        // is false.
        boolean ish = HostInterfaceManager.getHostApplicationItf().get_me() == null ? false
                : HostInterfaceManager.getHostApplicationItf().get_me().getUser_online() == 2;
        // the first eight characters are the account, the last four the password
        String ac = val.substring(0, val.length() - 4);
        String ps = val.substring(val.length() - 4);

        // The new credentials are compared with the stored ones. With no stored identity they are
        // saved and the contact view registers. With identical credentials while ish holds,
        // nothing is saved and only the visible contact fragment is refreshed. Otherwise they
        // replace the stored ones and the contact view logs in.
        String a = PreferenceUtil.getInstance().getIdentity();
        String p = PreferenceUtil.getInstance().getPassword();
        // The full serial is kept under "tempsn" in the host's global map before any of the
        // branches below run.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("tempsn", val);
        if (a.isEmpty()) {
            PreferenceUtil.getInstance().setIdentify(ac);
            PreferenceUtil.getInstance().setPassword(ps);
            SubContactFragment contactFragment = (SubContactFragment) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview");
            if (contactFragment != null) {
                contactFragment.regist();
            }
        } else if (ac.equals(a) && ps.equals(p) && ish) {
            // The refresh happens only when the contact fragment is the current one, and it is
            // posted to the owner's UI thread.
            if (FragmentController.getInstance().currentTag != null &&
                    FragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())) {
                FragmentController.getInstance().getOwner().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                SubContactFragment contactFragment = (SubContactFragment) FragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName());
                                contactFragment.onShow();
                            }
                        }
                );
            }

        } else {
            PreferenceUtil.getInstance().setIdentify(ac);
            PreferenceUtil.getInstance().setPassword(ps);
            SubContactFragment contactFragment = (SubContactFragment) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview");
            if (contactFragment != null) {
                contactFragment.login();
            }
        }
    }

    /**
     * Same validation and dispatch as onClick, but chosen by the caller's step instead of the
     * dialog's mode: 0 handles a serial, and any other value submits a code.
     */
    public void confirmInput(int step) {
        if (step == 0) {
            if (serialNumberInput.getText().toString().equals("")) {
                serialNumberInput.setHint(ResourceStrings.getString(R.string.input_machine_s_n));
                serialNumberInput.setHintTextColor(context.getResources().getColor(R.color.lightBlue));
                return;
            }
            handleSerialInput(serialNumberInput.getText().toString().trim());
        } else {
            if (oldManCodeInput.getText().toString().equals("")) {
                oldManCodeInput.setHint(ResourceStrings.getString(R.string.input_old_man_code));
                oldManCodeInput.setHintTextColor(context.getResources().getColor(R.color.lightBlue));
                return;
            }
            submitQrCode(oldManCodeInput.getText().toString().trim());
        }
    }

    /**
     * Scale is width over 720. For example, a 1080-pixel-wide screen gives 1.5, so the 580-unit
     * dialog in onCreate becomes 870 pixels wide.
     */
    public void computeScale() {
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            float scaleWidth = metrics.widthPixels / 720f;
            int heightPixels = metrics.heightPixels;
            scale = scaleWidth;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a MAC from the first eight characters: pairs are split by colons, the second
     * character is overwritten with 9, and a fixed two-byte prefix is added. For 12345678ABCD,
     * 12345678 becomes 12:34:56:78, then 19:34:56:78, giving 97:13:19:34:56:78. handleSerialInput
     * guarantees 12 characters; with fewer than eight, substring would throw.
     */
    public String formatMacAddress(String serialNumber) {
        String preStr = serialNumber.substring(0, 8);
        StringBuilder builder = new StringBuilder(preStr);
        builder.insert(2, ":");
        builder.insert(5, ":");
        builder.insert(8, ":");
        builder.replace(1, 2, "9");
        preStr = "97:13:" + builder.toString();
        return preStr;
    }

    @Override
    public void onClick(View view) {
        // Only the confirm button is handled, and the mode fixed at construction picks between
        // serial and code handling.
        if (view.getId() == R.id.btn_confrim) {
            if (mode == 0) {
                if (serialNumberInput.getText().toString().equals("")) {
                    serialNumberInput.setHint(ResourceStrings.getString(R.string.input_machine_s_n));
                    serialNumberInput.setHintTextColor(context.getResources().getColor(R.color.lightBlue));
                    return;
                }
                handleSerialInput(serialNumberInput.getText().toString().trim());
            } else {
                if (oldManCodeInput.getText().toString().equals("")) {
                    oldManCodeInput.setHint(ResourceStrings.getString(R.string.input_old_man_code));
                    oldManCodeInput.setHintTextColor(context.getResources().getColor(R.color.lightBlue));
                    return;
                }
                submitQrCode(oldManCodeInput.getText().toString().trim());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back button is hidden here and shown again in onStop, so the two calls stay paired
        // for every showing.
        CommonUtils.hideDialogUIMenu(this);
        View view = getLayoutInflater().inflate(R.layout.no_bluetooth_login, null);
        computeScale();
        CommonUtils.hideAppBackBtn();
        // The width is 580 scaled units and the height wraps content. Because the dialog is not
        // cancelable, back presses and outside touches don't close it; only a valid serial or a
        // bind reply of either kind dismisses it.
        int width = (int) (580 * scale);
        setContentView(view, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        setCancelable(false);
        serialNumberInput = (EditText) V.f(view, R.id.xjb_s_n);
        oldManCodeInput = (EditText) V.f(view, R.id.old_man_id);
        confirmButton = (Button) V.f(view, R.id.btn_confrim);
        confirmButton.setText("OK--->确定");
        titleView = (TextView) V.f(view, R.id.dialog_title);
        // Only the field matching the mode is visible, and the title names what to enter.
        if (mode == 0) {
            titleView.setText(ResourceStrings.getString(R.string.input_machine_s_n));
            serialNumberInput.setVisibility(View.VISIBLE);
            oldManCodeInput.setVisibility(View.GONE);
        } else {
            titleView.setText(ResourceStrings.getString(R.string.bind_old_man_code));
            serialNumberInput.setVisibility(View.GONE);
            oldManCodeInput.setVisibility(View.VISIBLE);
        }
        confirmButton.setOnClickListener(this);

        // Typing restores the gray hint colour, undoing the light-blue error colour set by
        // validation.
        serialNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                serialNumberInput.setHintTextColor(context.getResources().getColor(R.color.linghtgray));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        oldManCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                oldManCodeInput.setHintTextColor(context.getResources().getColor(R.color.linghtgray));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Places the cursor at the end of any existing serial text.
        Editable etext = serialNumberInput.getText();
        Selection.setSelection(etext, etext.length());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Restores the back button hidden in onCreate and hides the bottom system UI again.
        CommonUtils.showAppBackBtn();
        CommonUtils.hideBottomUIMenu();
    }

    @Override
    public void show() {
        super.show();
    }
}
