/*
 * Drives a password reset in three network steps: request a verification code, submit the new
 * password, then log in with it. requestResetCode validates the phone number and calls reset_pwd.
 * Its callback stores the returned VerifyCodeResult and starts a 120-second countdown that keeps
 * the resend button disabled. submitReset checks the inputs in a fixed order, including comparing
 * the typed code against the stored one, then posts a PwdInfo. On success the reset callback calls
 * login2, whose callback clears the fragment stack and opens the app's main screen. All three
 * callbacks first close the waiting screen opened by FragmentSwitcher.showFragment, and they
 * return early if the fragment has already finished.
 */
package com.renbenix.plugin.substitute.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.c2s.PwdInfo;
import com.renbenix.common.c2s.VerifyCodeResult;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ResetPasswordFragment extends BaseFragment implements TextWatcher {
    EditText phoneField;
    EditText passwordField;
    EditText codeField;
    TextView finishButton;
    TextView getCodeButton;
    /**
     * Null until a code request succeeds; submitReset refuses to proceed while it is null and
     * compares the typed code against its code.
     */
    private VerifyCodeResult verifyCodeResult;

    private Timer countdownTimer;
    /**
     * The countdown starts at 120 and is set back to 120 in three places: when it reaches zero,
     * and in onDestroyView. A fresh request therefore always counts the full 120 seconds.
     */
    private int countdownSeconds = 120;
    private String newPassword;
    /**
     * Starts at 0 so the first submit always passes the one-second repeat check.
     */
    private long lastSubmitTime = 0;


    /**
     * Handles the reply to the code request: on success it disables the resend button and starts
     * the countdown, and on error it re-enables the button with a message chosen by error code.
     */
    ResultCallback sendCodeCallback = new ResultCallback() {

        @Override
        public void processMessage(String data) {
            FragmentSwitcher.popFragment();
            if (isFinished()) {
                return;
            }
            // The parsed result is kept so that submitReset can check the user's typed code
            // against it.
            verifyCodeResult = JsonUtils.jsonToBean(data, VerifyCodeResult.class);
            HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.get_auth_code_success));
            getCodeButton.setClickable(false);
            getCodeButton.setText(countdownSeconds + ResourceStrings.getString(R.string.seconds_end_get));
            getCodeButton.setTextColor(Color.parseColor("#6631b153"));
            getCodeButton.setBackgroundResource(R.drawable.btn_verify_bg_disable);
            // counts the resend button down once per second on the UI thread
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    switch (msg.what) {
                        case 1:
                            // Messages can still be queued after the timer is cancelled and
                            // nulled, for example by onDestroyView. This check makes those late
                            // ticks do nothing.
                            if (countdownTimer == null) {
                                break;
                            }
                            countdownSeconds -= 1;
                            getCodeButton.setText(countdownSeconds + ResourceStrings.getString(R.string.seconds_end_get));
                            // With ticks every second from 120, the 120th tick reaches 0. It then
                            // resets the counter, stops the timer and restores the clickable "get
                            // again" button.
                            if (countdownSeconds == 0) {
                                countdownSeconds = 120;
                                countdownTimer.cancel();
                                countdownTimer = null;
                                getCodeButton.setClickable(true);
                                getCodeButton.setBackgroundResource(R.drawable.btn_verify_bg);
                                getCodeButton.setText(ResourceStrings.getString(R.string.get_again));
                                getCodeButton.setTextColor(Color.parseColor("#31b153"));
                            }
                            break;
                    }
                }
            };
            // A TimerTask cannot touch views from its own thread, so each tick only posts message
            // 1 to the handler above, which updates the button.
            countdownTimer = new Timer();
            countdownTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }, 1000, 1000);
        }

        @Override
        public void onError(int errcode) {
            Log.d("sub", "code:" + errcode);
            FragmentSwitcher.popFragment();
            // Error codes 2, 14 and 4 each map to their own message; any other code gets the
            // generic retry message.
            if (errcode == 2) {
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.number_has_register));
            } else if (errcode == 14) {
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.message_use_max_today));
            } else if (errcode == 4) {
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.user_not_exist));
            } else {
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.get_auth_fail_again));
            }
            HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.get_auth_code_fail));
            // The button was disabled before the request was sent, so the error path restores it
            // to the clickable "get again" state for another attempt.
            getCodeButton.setClickable(true);
            getCodeButton.setBackgroundResource(R.drawable.btn_verify_bg);
            getCodeButton.setText(ResourceStrings.getString(R.string.get_again));
            getCodeButton.setTextColor(Color.parseColor("#31b153"));
        }
    };


    /**
     * Handles the automatic login that follows a successful reset.
     */
    ResultCallback loginCallback = new ResultCallback() {
        @Override
        public void processMessage(String data) {
            FragmentSwitcher.popFragment();
            if (isFinished()) {
                return;
            }
            PreferenceUtil.getInstance().setType(4);
            InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(phoneField.getWindowToken(), 0); //强制隐藏键盘
            // Clearing all fragments first means the back stack holds no reset or login screens
            // once the main screen opens.
            FragmentController.getInstance().removeAll();

            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("contactview");
            // The "ISOLDAPP" preference defaults to "0". Only "1" selects between the
            // service-staff and contact screens, using the "serviceapp" feature check; any other
            // value opens NewPhoneMain.
            if (PreferenceUtil.getInstance().getString("ISOLDAPP", "0").equals("1")) {
                if (CommonUtils.judgeFunction("serviceapp")) {
                    FragmentController.getInstance().chgFragment(ServiceStaffFragment.class.getName());
                } else {
                    FragmentController.getInstance().chgFragment(ContactFragment.class.getName());
                }
            } else {
                FragmentController.getInstance().chgFragment(NewPhoneMain.class.getName());
            }
        }

        @Override
        public void onError(int errcode) {
            Log.d("sub", "code:" + errcode);
            FragmentSwitcher.popFragment();
            // Only codes 4 and 12 show the wrong-credentials toast, but every login error
            // navigates back.
            if (errcode == 4 || errcode == 12) {
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.account_password_error));
            }
            FragmentController.getInstance().chgFragment("back");
        }
    };


    ResultCallback resetCallback = new ResultCallback() {
        @Override
        public void processMessage(String data) {
            FragmentSwitcher.popFragment();
            if (isFinished()) {
                return;
            }
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.reset_password_success));
            HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.reset_password_success));
            // Logs in with the phone and password fields as they currently read, which are the
            // values just submitted unless they were edited while the request was running.
            login2();
        }

        @Override
        public void onError(int errcode) {
            FragmentSwitcher.popFragment();
            // Codes 2 and 11 have their own messages; code 10 and every other code get the generic
            // retry message.
            switch (errcode) {
                case 2:
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.user_exist));
                    break;
                case 10:
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.get_auth_fail_again));
                    break;
                case 11:
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.illegitimacy));
                    break;
                default:
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.get_auth_fail_again));
                    break;
            }
            // The error code is appended to the log entry, so the specific failure can be told
            // apart in the log.
            HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.get_auth_code_fail) + errcode);
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reset_passwd, container, false);
        phoneField = (EditText) V.f(v, R.id.et_resetpwd_tel);
        phoneField.addTextChangedListener(this);
        passwordField = (EditText) V.f(v, R.id.et_resetpwd_setpwd);
        passwordField.addTextChangedListener(this);
        codeField = (EditText) V.f(v, R.id.et_resetpwd_verifycode);
        codeField.addTextChangedListener(this);

        // finishButton must be assigned before phoneField.setText below, because setText fires
        // afterTextChanged, which sets this button's colour and clickability.
        finishButton = (TextView) v.findViewById(R.id.tv_resetpwd_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReset();
            }
        });
        getCodeButton = (TextView) V.f(v, R.id.tv_resetpwd_getverifycode);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestResetCode();
            }
        });
        // Expects the fragment to be created with an arguments bundle carrying "userTel", which
        // prefills the phone field.
        String userTel = this.getArguments().getString("userTel");
        phoneField.setText(userTel);

        ImageView iv_reg_back = (ImageView) v.findViewById(R.id.iv_back);
        iv_reg_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(phoneField.getWindowToken(), 0); //强制隐藏键盘
                FragmentController.getInstance().chgFragment("back");
            }
        });
        isInputComplete();

        return v;
    }

    private void login2() {
        HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.login));
        FragmentSwitcher.showFragment(ResourceStrings.getString(R.string.wait_for_login));
        HostInterfaceManager.getHostNetItf().login(phoneField.getText().toString(), passwordField.getText().toString(), loginCallback);
    }

    /**
     * A field counts as complete as soon as it has at least one character; format checks happen
     * only in requestResetCode and submitReset.
     */
    private boolean isInputComplete() {
        if (phoneField.getText().length() <= 0) {
            return false;
        }
        if (passwordField.getText().length() <= 0) {
            return false;
        }
        if (codeField.getText().length() <= 0) {
            return false;
        }
        return true;
    }

    @Override
    public String getRealName() {
        return "Resetpwd";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownSeconds = 120;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Re-evaluated after every edit in any of the three fields, so the finish button is green
        // and clickable only while all three are non-empty, and dimmed otherwise.
        if (isInputComplete()) {
            finishButton.setTextColor(Color.parseColor("#31b153"));
            finishButton.setClickable(true);
        } else {
            finishButton.setTextColor(Color.parseColor("#6631b153"));
            finishButton.setClickable(false);
        }
    }

    /**
     * 判断字符串中是否包含空格
     */
    private boolean containsSpace(String content) {
        boolean tag = false;
        // Checks one character at a time and stops at the first plain space; "ab c" returns true
        // at index 2. Tabs and other whitespace are not matched.
        for (int i = 0; i < content.length(); i++) {
            String str = content.substring(i, i + 1);
            if (" ".equals(str)) {
                tag = true;
                break;
            }
        }
        return tag;
    }


    private void requestResetCode() {
        String phoneNum = this.phoneField.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.telephone_number_cannot_null));
            return;
        }

        // An invalid-looking number is still sent when the "novalidphone" feature is enabled;
        // otherwise the user sees a toast and nothing is sent.
        if (!CommonUtils.isCellPhone(this.phoneField.getText().toString())) {
            if (CommonUtils.judgeFunction("novalidphone")) {

            } else {
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.input_useful_telephone_number));
                return;
            }
        }

        // The button is disabled before the request so it cannot be pressed twice.
        // sendCodeCallback either starts the countdown or re-enables it on error.
        getCodeButton.setClickable(false);
        FragmentSwitcher.showFragment("");
        HostInterfaceManager.getHostNetItf().reset_pwd(phoneNum, sendCodeCallback);
    }

    private void submitReset() {
        String userTel = this.phoneField.getText().toString();
        if (TextUtils.isEmpty(userTel)) {
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.telephone_number_cannot_null));
            return;
        }

        String authcode = this.codeField.getText().toString();
        // The checks run in a fixed order: phone, then whether a code was ever requested, then an
        // empty code, a mismatch with the stored code, an empty password and a password with a
        // space. Only the first failing check shows its toast.
        if (verifyCodeResult == null) {
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.get_auth_code_));
            return;
        }
        if (TextUtils.isEmpty(authcode)) {
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.auth_code_cannot_null));
            return;
        }

        if (!authcode.equals(this.verifyCodeResult.getCode())) {
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.auth_code_error));
            return;
        }

        newPassword = this.passwordField.getText().toString();
        if (TextUtils.isEmpty(newPassword)) {
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.password_cannot_null));
            return;
        }
        if (containsSpace(newPassword)) {
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.password_cannot_constrain_space));
            return;
        }

        PwdInfo pwdinfo = new PwdInfo();
        pwdinfo.setNewUserPwd(newPassword);
        pwdinfo.setVericode(this.verifyCodeResult.getCode());

        // The user type sent with the request depends only on the plugin's start mode: "1" when it
        // equals the compared string, "4" in every other case.
        if (PluginCommon.start_mode.equals("obtenix.phone")) {
            pwdinfo.setUserType("1");
        } else {
            pwdinfo.setUserType("4");
        }
        FragmentSwitcher.showFragment("");
        // ignore submits repeated within one second
        long thisTime = System.currentTimeMillis();
        // For example, a first submit at 5000 ms sends and records 5000; a second at 5600 ms gives
        // 600 < 1000 and returns without sending.
        if ((thisTime - lastSubmitTime) < 1000) {
            return;
        }
        lastSubmitTime = System.currentTimeMillis();

        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/resetpwdsubmit", "resetpwdinfo", pwdinfo, resetCallback);
    }


}
