/*
 * Drives the sign-in screen. The login button sends the phone number and password to QMCoreApi,
 * choosing the service or user login by the serviceapp function flag, and loginCallback routes the
 * result. Success records the login in PreferenceUtil, clears the fragment stack and opens a home
 * fragment chosen by the ISOLDAPP preference and the user category; failure shows a message for
 * the error code. The loggingIn flag is set on click and cleared on every outcome, so only one
 * request runs at a time. A connectivity receiver is registered while the view is built and
 * unregistered in onDestroy, and onShow reapplies the saved screen orientation.
 */
package com.renbenix.plugin.substitute.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.receiver.NetworkReceiver;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.PreferenceUtil;
import com.obtenix.qmsdk.QMCoreApi;

public class LoginFragment extends BaseFragment {
    EditText phoneInput;
    EditText passwordInput;
    /**
     * Receives the result of loginService or loginUser. Both methods first clear loggingIn, so the
     * button works again whatever happens next.
     */
    ResultCallback loginCallback = new ResultCallback() {
        @Override
        public void processMessage(String info) {
            loggingIn = false;
            // loggingIn is cleared before this check so that a late result still resets it after
            // the fragment has finished. In that case no preference or navigation change is made.
            if (isFinished()) {
                return;
            }
            // On success the stored login type is set to 4 and the logged-in flag is set before
            // any navigation.
            PreferenceUtil.getInstance().setType(4);
            PreferenceUtil.getInstance().setIsLogin(true);// 设置已经登录标记
            InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
            // The whole fragment stack is cleared first so that the chosen home screen is the only
            // entry. The contactview entry is also removed from the host's global map.
            FragmentController.getInstance().removeAll();
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("contactview");
            // When ISOLDAPP is "1", the serviceapp function picks between ServiceStaffFragment and
            // ContactFragment. Any other value, including the default "0", goes to NewPhoneMain.
            if (PreferenceUtil.getInstance().getString("ISOLDAPP", "0").equals("1")) {
                if (CommonUtils.judgeFunction("serviceapp")) {
                    FragmentController.getInstance().chgFragment(ServiceStaffFragment.class.getName());
                } else {
                    FragmentController.getInstance().chgFragment(ContactFragment.class.getName());
                }
            } else {
                // A user whose category is 4 gets the serviceapp preference set to "1" before
                // NewPhoneMain opens. Other categories leave it unchanged.
                if (HostInterfaceManager.getHostApplicationItf().get_me().getUser_category() == 4) {
                    PreferenceUtil.getInstance().setString("serviceapp", "1");
                }
                FragmentController.getInstance().chgFragment(NewPhoneMain.class.getName());
            }
            // Runs on every success path after navigation, including the ISOLDAPP branch.
            HostInterfaceManager.getHostApplicationItf().hostMethod("connectVelladex", null, null);
        }

        // Maps the SDK error code to a toast. Codes 4 and 12 share the wrong account or password
        // text, and 21, 22, 23 and 25 each have their own permission text. Code 1000 shows
        // nothing, and any other code, such as 7, gets the generic retry text.
        @Override
        public void onError(int errorCode) {
            Log.d("sub", "code:" + errorCode);
            loggingIn = false;
            switch (errorCode) {
                case 4:
                case 12:
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.account_password_error));
                    break;
                case 21:
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.login_no_permissions));
                    break;
                case 22:
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.login_service_only));
                    break;
                case 23:
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.login_no_permissions_service));
                    break;
                case 1000:
                    break;
                case 25:
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.login_no_permissions_service_2));
                    break;
                default:
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.login_error_repeat));
                    break;
            }
            // Closes the progress fragment that showFragment("") opened in the login click, for
            // every code including 1000.
            FragmentSwitcher.popFragment();
        }
    };
    /**
     * True from a login tap until the callback or a local check ends the attempt. Taps in between
     * are ignored.
     */
    private boolean loggingIn = false;
    private TextView networkTipView;
    private NetworkReceiver networkReceiver;

    /**
     * Releases the connectivity receiver registered in initView before the base class tears the
     * fragment down.
     */
    @Override
    public void onDestroy() {
        unregisterNetworkReceiver();
        super.onDestroy();
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_login, container, false);
        LinearLayout btRegister = (LinearLayout) V.f(contentView, R.id.regist_layout);
        final TextView loginButton = (TextView) V.f(contentView, R.id.tv_login_confirm);
        networkTipView = contentView.findViewById(R.id.tv_network_login);
        // setOnClickListener makes the view clickable, so the clickable state is set after this
        // call below. Otherwise the empty-phone state would be undone.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch below that does not start a request clears loggingIn itself. When a
                // request does start, loginCallback clears it.
                if (loggingIn) {
                    return;
                }
                loggingIn = true;
                CommonUtils.hideSoftInput();
                // Only the password is checked here. The phone number is covered by the button
                // being unclickable while the phone field is empty.
                if (TextUtils.isEmpty(passwordInput.getText().toString())) {
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.password_cannot_null));
                    loggingIn = false;
                } else {
                    if (CommonUtils.isNetworkAvailable()) {
                        // loginCallback.onError closes the progress fragment shown here.
                        FragmentSwitcher.showFragment("");
                        // The serviceapp function flag selects the service account login;
                        // otherwise the ordinary user login runs. Both use the same callback.
                        if (CommonUtils.judgeFunction("serviceapp")) {
                            QMCoreApi.loginService(phoneInput.getText().toString(), passwordInput.getText().toString(), loginCallback);
                        } else {
                            QMCoreApi.loginUser(phoneInput.getText().toString(), passwordInput.getText().toString(), loginCallback);
                        }
                    } else {
                        loggingIn = false;
                        Toast.makeText(getOwner(), ResourceStrings.getString(R.string.network_status), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        phoneInput = (EditText) V.f(contentView, R.id.et_login_tel);
        // The field is prefilled with the stored identity. The button state is set to match it at
        // once, because the TextWatcher only fires on later edits.
        phoneInput.setText(PreferenceUtil.getInstance().getIdentity());
        if (phoneInput.getText().length() > 0) {
            // The button text is full white when a number is present and white at alpha 0xb3
            // (about 70%) when the field is empty.
            loginButton.setTextColor(Color.parseColor("#ffffff"));
            loginButton.setClickable(true);
        } else {
            loginButton.setTextColor(Color.parseColor("#b3ffffff"));
            loginButton.setClickable(false);
        }
        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Keeps the button's clickable state and colour in step with the phone field after
            // every edit. The other two watcher callbacks are left empty.
            @Override
            public void afterTextChanged(Editable s) {
                if (phoneInput.getText().length() > 0) {
                    loginButton.setTextColor(Color.parseColor("#ffffff"));
                    loginButton.setClickable(true);
                } else {
                    loginButton.setTextColor(Color.parseColor("#b3ffffff"));
                    loginButton.setClickable(false);
                }
            }
        });
        passwordInput = (EditText) V.f(contentView, R.id.et_login_passwd);
        TextView tvRegist = (TextView) contentView.findViewById(R.id.tv_login_regist);
        ImageView iv_resetpassword = contentView.findViewById(R.id.tv_login_resetpwd);
        tvRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current fragment is destroyed before registration opens. The reset-password
                // path below does not do this and keeps it.
                FragmentController.getInstance().destroyCurrentTag();
                FragmentController.getInstance().chgFragment(NewRegistFragment.class.getName());
            }
        });
        iv_resetpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number typed so far, possibly empty, is passed to the reset screen as
                // userTel.
                Bundle b = new Bundle();
                b.putString("userTel", phoneInput.getText().toString());
                FragmentController.getInstance().chgFragment(ResetPasswordFragment.class.getName(), b);
            }
        });
        TextView tv_cancel = contentView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes "back" as the fragment name, the same value these fragments use to return
                // to the previous screen.
                FragmentController.getInstance().chgFragment("back");
            }
        });
        // Registered on each view build; the matching unregister is in onDestroy.
        registerReceiver();
        return contentView;
    }

    @Override
    public void onShow() {
        super.onShow();
        toggleOrientation();
    }

    @Override
    public String getRealName() {
        return "Login";
    }

    /**
     * Reads screenOrientation (default "portrait") and requests that orientation on the owner
     * activity. Any stored value other than "landscape", such as "auto", is rewritten as
     * "portrait". Exceptions are only logged.
     */
    private void toggleOrientation() {
        try {
            if ("landscape".equals(PreferenceUtil.getInstance().getString("screenOrientation", "portrait"))) {
                PreferenceUtil.getInstance().setString("screenOrientation", "landscape");
                FragmentController.getInstance().getOwner().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
            } else {
                PreferenceUtil.getInstance().setString("screenOrientation", "portrait");
                FragmentController.getInstance().getOwner().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
            }
        } catch (Exception e) {
            Log.e("sub", "forceVertical e  ===" + e.toString());
        }
    }

    /**
     * 反注册网络广播监听器
     */
    private void unregisterNetworkReceiver() {
        getOwner().unregisterReceiver(networkReceiver);
    }

    /**
     * 注册网络广播监听器
     */
    private void registerReceiver() {
        // Listens for the system connectivity-change broadcast.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkReceiver();
        getOwner().registerReceiver(networkReceiver, filter);
    }

    public void setNetworkTipVisible(boolean visible) {
        if (visible) {
            networkTipView.setVisibility(View.GONE);
        } else {
            networkTipView.setVisibility(View.VISIBLE);
        }
    }
}
