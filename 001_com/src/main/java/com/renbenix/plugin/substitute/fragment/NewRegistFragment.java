/*
 * Registers a new account by phone number and then logs in with the same credentials. Tapping the
 * code button calls get_verifycode; authCodeCallback stores the returned VerifyCodeResult and
 * starts a 120-second Timer countdown that a Handler shows on the button. The finish button runs
 * regist, which validates every field locally, including comparing the typed code with
 * authCodeResult, before calling registUser. On success registCallback calls login, and
 * loginCallback clears the fragments and picks the next screen. The state shared by these steps is
 * authCodeResult, timer and second, and onDestroyView cancels the timer and resets second.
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
import com.renbenix.common.c2s.VerifyCodeResult;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.common.OnlyClickListener;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.obtenix.qmsdk.QMCoreApi;

import java.util.Timer;
import java.util.TimerTask;

public class NewRegistFragment extends BaseFragment implements TextWatcher {

    EditText phoneEdit, passwordEdit, confirmPasswordEdit, verifyCodeEdit;
    TextView getCodeView, finishView;

    /**
     * Stays null until a code request succeeds; regist refuses to continue while it is null.
     */
    private VerifyCodeResult authCodeResult;

    /**
     * Holds the countdown Timer from the latest successful code request, or null when no countdown
     * is running.
     */
    private Timer timer;
    /**
     * Seconds left before the code can be requested again; it is set back to 120 when it reaches
     * zero and in onDestroyView.
     */
    private int second = 120;
    private String starPwd;

    ResultCallback loginCallback = new ResultCallback() {
        @Override
        public void onError(int code) {
            Log.d("sub", "code:" + code);
            // Codes 4 and 12 show the password error toast. Every error then drops this fragment's
            // tag and switches to LoginFragment.
            if (code == 4 || code == 12) {
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.account_password_error));
            }
            FragmentController.getInstance().destroyCurrentTag();
            FragmentController.getInstance().chgFragment(LoginFragment.class.getName());
        }
        @Override
        public void processMessage(String s) {
            // A finished fragment skips all UI and navigation work for a late response.
            if(isFinished())return;
            PreferenceUtil.getInstance().setType(4);
            ((InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
            FragmentController.getInstance().removeAll();
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("contactview");
            // Only "1" under "ISOLDAPP" leads to ServiceStaffFragment or ContactFragment, chosen
            // by judgeFunction("serviceapp"). Any other value, including the default "0", goes to
            // NewPhoneMain.
            String oldAppState = PreferenceUtil.getInstance().getString("ISOLDAPP", "0");
            if(oldAppState.equals("1")) {
                if (CommonUtils.judgeFunction("serviceapp")) {
                    FragmentController.getInstance().chgFragment(ServiceStaffFragment.class.getName());
                }else {
                    FragmentController.getInstance().chgFragment(ContactFragment.class.getName());
                }
            }else {
                FragmentController.getInstance().chgFragment(NewPhoneMain.class.getName());
            }
        }
    };

    ResultCallback registCallback = new ResultCallback() {
        @Override
        public void onError(int i) {
            // Codes 2, 10 and 11 each have their own toast and every other code gets the generic
            // retry toast. All of them also log register_fail with the code appended.
            switch (i){
                case 2:
                    HostInterfaceManager.getHostApplicationItf().toast( ResourceStrings.getString(R.string.user_exist));
                    break;
                case 10:
                    HostInterfaceManager.getHostApplicationItf().toast( ResourceStrings.getString(R.string.auth_code_old_get_again));
                    break;
                case 11:
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.illegitimacy));
                    break;
                default:
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.register_fail_get_again));
            }
            HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.register_fail)+i);
        }

        @Override
        public void processMessage(String s) {
            if(isFinished())return;
            HostInterfaceManager.getHostApplicationItf().toast( ResourceStrings.getString(R.string.register_success));
            HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.register_success));
            // Registration success goes straight to login, which reads the phone and password
            // fields again.
            login();
        }

    };

    ResultCallback authCodeCallback = new ResultCallback() {
        @Override
        public void onError(int i) {
            Log.d("sub","code:"+i);
            // Code 2 and code 14 have their own toasts and anything else gets the generic retry
            // toast.
            if (i == 2) {
                HostInterfaceManager.getHostApplicationItf().toast( ResourceStrings.getString(R.string.number_has_register));
            } else if (i == 14) {
                HostInterfaceManager.getHostApplicationItf().toast( ResourceStrings.getString(R.string.message_use_max_today));
            } else {
                HostInterfaceManager.getHostApplicationItf().toast( ResourceStrings.getString(R.string.get_auth_fail_again));
            }
            HostInterfaceManager.getHostApplicationItf().addlog( ResourceStrings.getString(R.string.get_auth_code_fail));

            // The button was made unclickable when the request was sent; a failure makes it
            // clickable again and restores its normal look.
            getCodeView.setClickable(true);
            getCodeView.setBackgroundResource(R.drawable.btn_verify_bg);
            getCodeView.setText( ResourceStrings.getString(R.string.get_again));
            getCodeView.setTextColor(Color.parseColor("#31b153"));
        }
        @Override
        public void processMessage(String s) {
            if(isFinished())return;
            authCodeResult = JsonUtils.jsonToBean(s, VerifyCodeResult.class);
            HostInterfaceManager.getHostApplicationItf().addlog( ResourceStrings.getString(R.string.get_auth_code_success));

            // The countdown starts from the current value of second, normally showing 120 followed
            // by the suffix string.
            getCodeView.setText(second+ ResourceStrings.getString(R.string.seconds_end_get));
            getCodeView.setTextColor(Color.parseColor("#6631b153"));
            getCodeView.setBackgroundResource(R.drawable.btn_verify_bg_disable);

            // counts the resend delay down once per second and re-enables the button at zero
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Without an owner the fragment is detached, so the timer is stopped and no
                    // view is touched.
                    if(getOwner() == null) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        return;
                    }
                    if (msg.what == 1) {
                        // Trace: second starts at 120, and the first tick after one second shows
                        // 119. The 120th tick reaches 0, resets second to 120, cancels the timer
                        // and restores the clickable button.
                        second--;
                        getCodeView.setText(second+ ResourceStrings.getString(R.string.seconds_end_get));

                        if (second == 0) {
                            second = 120;
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            getCodeView.setClickable(true);
                            getCodeView.setBackgroundResource(R.drawable.btn_verify_bg);
                            getCodeView.setText( ResourceStrings.getString(R.string.get_again));
                            getCodeView.setTextColor(Color.parseColor("#31b153"));
                        }
                    }
                }
            };
            timer = new Timer();
            // The TimerTask runs on the Timer's own thread, so it only posts message 1 and leaves
            // all view updates to the Handler. The first run comes after 1000 ms and then repeats
            // every 1000 ms.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }, 1000, 1000);
        }
    };

    /**
     * A waiting fragment is shown first, then loginUser gets the raw, untrimmed text of the phone
     * and password fields.
     */
    private void login() {
        HostInterfaceManager.getHostApplicationItf().addlog( ResourceStrings.getString(R.string.login));
        FragmentSwitcher.showFragment( ResourceStrings.getString(R.string.wait_for_login));
        QMCoreApi.loginUser(phoneEdit.getText().toString(),
                passwordEdit.getText().toString(), loginCallback);
    }
    /**
     * The confirmation field is not required for the finish button to turn active; regist checks
     * it separately.
     */
    private boolean isFormFilled() {
        if (phoneEdit.getText().length() <= 0) {
            return false;
        }
        if (passwordEdit.getText().length() <= 0) {
            return false;
        }
        if (verifyCodeEdit.getText().length() <= 0) {
            return false;
        }
        return true;
    }
    /**
     * Only the ASCII space counts, so tabs and other whitespace pass. Example: "ab c" returns true
     * at index 2 and "abc" returns false.
     */
    private boolean isExistSpace(String value) {
        for (int i = 0; i < value.length(); i++) {
            String space = " ";
            String blankSpace = value.substring(i, i+1);
            if (space.equals(blankSpace)) {
                return true;
            }
        }
        return false;
    }
    /**
     * The checks run in this order: phone, code requested, code entered, code match, password,
     * spaces, confirmation, equality. The first failing check shows its toast and returns without
     * a network call.
     */
    private void regist() {
        String telephone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(telephone)) {
            HostInterfaceManager.getHostApplicationItf().toast( ResourceStrings.getString(R.string.telephone_number_cannot_null));
            return;
        }
        String verifyCode = verifyCodeEdit.getText().toString();

        if (authCodeResult == null) {
            HostInterfaceManager.getHostApplicationItf().toast( ResourceStrings.getString(R.string.get_auth_code_));
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            HostInterfaceManager.getHostApplicationItf().toast( ResourceStrings.getString(R.string.auth_code_cannot_null));
            return;
        }
        if (!verifyCode.equals(authCodeResult.getCode())) {
            HostInterfaceManager.getHostApplicationItf().toast( ResourceStrings.getString(R.string.auth_code_error));
            return;
        }
        starPwd = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(starPwd)) {
            HostInterfaceManager.getHostApplicationItf().toast( ResourceStrings.getString(R.string.password_cannot_null));
            return;
        }
        if (isExistSpace(starPwd)) {
            HostInterfaceManager.getHostApplicationItf().toast( ResourceStrings.getString(R.string.password_cannot_constrain_space));
            return;
        }
        String samePassword = confirmPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(samePassword)) {
            HostInterfaceManager.getHostApplicationItf().toast( ResourceStrings.getString(R.string.ensure_password_cannot_null));
            return;
        }
        if (!samePassword.equals(starPwd)) {
            HostInterfaceManager.getHostApplicationItf().toast( ResourceStrings.getString(R.string.twice_input_password_diff));
            return;
        }
        // The code sent is authCodeResult.getCode(), which at this point equals the typed code.
        QMCoreApi.registUser(telephone, starPwd, authCodeResult.getCode(), registCallback);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // the finish button is only active once the required fields are filled
        if(isFormFilled()){
            // All four fields register this watcher, so any edit re-evaluates the finish button.
            finishView.setTextColor(Color.parseColor("#31b153"));
            finishView.setClickable(true);
        }else{
            finishView.setTextColor(Color.parseColor("#6631b153"));
            finishView.setClickable(false);
        }
    }


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_new_regist, container, false);

        TextView loginView=(TextView)view.findViewById(R.id.tv_newregist_login);
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
                FragmentController.getInstance().destroyCurrentTag();
                FragmentController.getInstance().chgFragment(LoginFragment.class.getName());
            }
        });
        phoneEdit = (EditText) V.f(view, R.id.et_newregit_tel);
        phoneEdit.addTextChangedListener(this);
        passwordEdit = (EditText) V.f(view, R.id.et_newregit_setpwd);
        passwordEdit.addTextChangedListener(this);
        confirmPasswordEdit = (EditText) V.f(view, R.id.et_newregit_confirmpwd);
        confirmPasswordEdit.addTextChangedListener(this);
        verifyCodeEdit = (EditText) V.f(view, R.id.et_newregit_verifycode);
        verifyCodeEdit.addTextChangedListener(this);
        finishView = (TextView) V.f(view, R.id.tv_newregist_finish);
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideSoftInput();
                regist();
            }
        });

        getCodeView = (TextView) V.f(view, R.id.tv_newregist_getverifycode);
        getCodeView.setOnClickListener(new OnlyClickListener() {
            @Override
            protected void onlyClick(View v) {
                CommonUtils.hideSoftInput();
                String verifyPhoneNumber = phoneEdit.getText().toString();
                // A code is requested for a valid cell number, or for any input when
                // judgeFunction("novalidphone") is true. The button then stays unclickable until
                // the error callback or the end of the countdown enables it again.
                if (CommonUtils.isCellPhone(verifyPhoneNumber) || CommonUtils.judgeFunction("novalidphone")) {
                    getCodeView.setClickable(false);
                    HostInterfaceManager.getHostNetItf().get_verifycode(phoneEdit.getText().toString(), authCodeCallback);
                } else {
                    HostInterfaceManager.getHostApplicationItf().toast( ResourceStrings.getString(R.string.input_useful_telephone_number));
                }
            }
        });


        ImageView backBtnView = (ImageView) view.findViewById(R.id.iv_back);
        backBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
                FragmentController.getInstance().chgFragment("back");
            }
        });

        isFormFilled();
        return view;
    }

    /**
     * The countdown is stopped and second is reset so that a recreated view starts again at 120.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        second = 120;
    }

    @Override
    public String getRealName() {
        return "NewRegist";
    }
}
