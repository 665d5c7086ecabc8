/*
 * Confirms and carries out unbinding the device from its administrator account. On ordinary
 * devices the user must type a value equal to the current user's phone; the prompts ask for an
 * institution code instead when the bind type is 1. On devices with the "tvdev" function the input
 * is hidden, and OK or key 1 unbinds at once and also deletes a vipinfo.txt file from external
 * storage. unbindDevice sends the unbind command. Its success callback resets remote settings,
 * wipes the local user and preferences, logs out, closes the connection, clears the fragment stack
 * and opens the contact fragment with a "newuser" flag.
 */
package com.renbenix.plugin.substitute.fragment.sub;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.RemoteEcpNotification;
import com.renbenix.common.c2c.ExceptionRemind;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.remote.RemoteSettingManager;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.PreferenceUtil;
import com.obtenix.qmsdk.QMCoreApi;

import java.io.File;
import java.util.ArrayList;

public class UnbindFragment extends BaseFragment
{
    private View line_layout;
    RelativeLayout rl_subunbind_phonenum;
    EditText et_phone;
    /**
     * Builds fixed settings: exception reminder closed with start -10800 and end 0, bCallringring
     * 1 and iAutoAnswerNum 3. It hands the same object to both the host and RemoteSettingManager.
     */
    private void initRemoteSetting() {
        RemoteEcpNotification setting = new RemoteEcpNotification();
        ExceptionRemind exceptionRemind = new ExceptionRemind();
        exceptionRemind.setIsOpen(0);
        exceptionRemind.setStartTime(-10800);
        exceptionRemind.setEndTime(0);
        setting.setExceptionObj(exceptionRemind);
        setting.setbCallringring(1);
        setting.setiAutoAnswerNum(3);
        HostInterfaceManager.getHostApplicationItf().setRemoteSetting(setting);
        RemoteSettingManager.initRemoteSetting(setting);
    }
    /**
     * The command carries no arguments and the result arrives only through the callback, so
     * callers return before any cleanup has happened.
     */
    private void unbindDevice(){
        ResultCallback onResultHandler = new ResultCallback()
        {

            @Override
            public void onError(int errorcode)
            {
                // On failure only a toast is shown; user state, preferences and the current screen
                // stay as they were.
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.reset_factory_fail));

            }
            @Override
            public void processMessage(String msg)
            {
                // If the fragment has already finished, the reply is dropped and none of the
                // cleanup below runs.
                if(isFinished()){
                    return;
                }
                Bundle data = null;
                try
                {

                    // Settings are reset and the current user cleared before the logout command is
                    // sent and the connection closed. removeAll clears the fragment stack before
                    // the contact fragment is opened below.
                    initRemoteSetting();

                    HostInterfaceManager.getHostApplicationItf()
                            .toast(ResourceStrings.getString(R.string.reset_factory_success));
                    HostInterfaceManager.getHostApplicationItf()
                            .addlog(ResourceStrings.getString(R.string.reset_factory_success));
                    HostInterfaceManager.getHostApplicationItf().set_friendList(new ArrayList());
                    HostInterfaceManager.getHostApplicationItf().set_me(null);
                    // The logout command has no callback, so the connection is closed without
                    // waiting for its result.
                    HostInterfaceManager.getHostNetItf().c2s_cmd("/app/logout", null, null, null);
                    HostInterfaceManager.getHostNetItf().closeConnetion();
                    FragmentController.getInstance().removeAll();
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("contactview");

                    //重置全局存储，包括提醒消息
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("new_msg_list",
                                                                                    (new ArrayList<>()));

                    PreferenceUtil.getInstance().setString("medication_remind", "");


                    // The bundle is created late, so if any earlier step throws, data stays null
                    // and the contact fragment opens without the "newuser" flag.
                    data = new Bundle();
                    data.putBoolean("newuser", true);
                    SharedPreferences setting = HostInterfaceManager.getHostApplicationItf()
                            .getApplication()
                            .getSharedPreferences("emergencytools", 0);
                    // Empties the whole "emergencytools" preferences file; commit writes it
                    // synchronously.
                    setting.edit().clear().commit();


                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Runs after the try/catch, so the contact fragment is opened whether or not the
                // cleanup succeeded.
                FragmentController.getInstance().chgFragment(SubContactFragment.class.getName(),
                        data);
            }
        };
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/unbindphone",
                                                     null,
                                                     null,
                                                     onResultHandler);
    }

    /**
     * Builds the path from the external storage root, the core API's parent directory name and
     * "/ui/vipinfo.txt". Unmounted storage or a missing file does nothing, and any exception is
     * printed and ignored.
     */
    public void delVipFromSD(){
        try {
            String sdCardDir;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                sdCardDir = Environment.getExternalStorageDirectory().getCanonicalPath();
            }else{
                return;
            }
            String path = sdCardDir+"/"+ QMCoreApi.getParentFileName()+"/ui/vipinfo.txt";
            File file = new File(path);
            if(file.exists()){
                file.delete();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected View initView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState)
    {
        // A fresh layout is inflated on each initView, and et_phone and the row fields are
        // reassigned each time.
        View _layout = inflater.inflate(R.layout.fragment_sub_unbind, container, false);

        ImageView iv_back = (ImageView) _layout.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        TextView tv_back = (TextView) V.f(_layout, R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        rl_subunbind_phonenum = (RelativeLayout) V.f(_layout, R.id.rl_subunbind_phonenum);
        line_layout = V.f(_layout, R.id.line_layout);
        TextView tv_delete_hint = (TextView) _layout.findViewById(R.id.tv_delete_hint);
        TextView tv_subunbind_phonenum = (TextView) _layout
            .findViewById(R.id.tv_subunbind_phonenum);

        et_phone = (EditText) V.f(_layout,
                                                          R.id.et_subunbind_phonenum);

        // Bind type 1 switches the prompt to an institution code and hides the account line; other
        // types show the administrator phone. With no current user, neither text is changed.
        if (HostInterfaceManager.getHostApplicationItf().get_me()!=null) {
            if (HostInterfaceManager.getHostApplicationItf().get_me().getBind_type()==1) {
                tv_delete_hint.setText(ResourceStrings.getString(R.string.delete_hint));
                tv_subunbind_phonenum.setVisibility(View.GONE);
                et_phone.setHint(ResourceStrings.getString(R.string.pension_institution_code_hint));
            } else {
                tv_subunbind_phonenum.setText(ResourceStrings.getString(R.string.administrator_account)
                        + HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
            }
        }
        TextView tv_subunbind_ok = (TextView) V.f(_layout,
                                                                        R.id.tv_subunbind_ok);
        // With the "tvdev" function there is no text entry: the back controls and input row are
        // hidden, and the account line text is set to the phone whatever the bind type.
        if(CommonUtils.judgeFunction("tvdev")){
            iv_back.setVisibility(View.GONE);
            tv_back.setVisibility(View.GONE);
            rl_subunbind_phonenum.setVisibility(View.GONE);
            line_layout.setVisibility(View.GONE);
            tv_subunbind_ok.setText("1--->\u786e\u5b9a");

            if (HostInterfaceManager.getHostApplicationItf().get_me() != null) {
                String phone =HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel();
                tv_subunbind_phonenum.setText(ResourceStrings.getString(R.string.administrator_account) + phone);
            }
        }
        tv_subunbind_ok.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The tvdev path unbinds with no check and also deletes the local file. The other
                // path needs input equal to the current user's phone and leaves that file in
                // place.
                if(CommonUtils.judgeFunction("tvdev")){
                    PreferenceUtil.getInstance().remove("ListEcp");
                    unbindDevice();
                    delVipFromSD();
                }else {
                    CommonUtils.hideSoftInput();
                    // Empty input only shows a prompt chosen by bind type and stops before any
                    // request.
                    if (et_phone.getText().length() <= 0) {
                        if (HostInterfaceManager.getHostApplicationItf().get_me() != null
                            && HostInterfaceManager.getHostApplicationItf().get_me().getBind_type()
                            == 1) {
                            HostInterfaceManager.getHostApplicationItf()
                                .toast(ResourceStrings.getString(R.string.pension_institution_code_hint));
                        } else {
                            HostInterfaceManager.getHostApplicationItf()
                                .toast(ResourceStrings.getString(R.string.input_admin_account));
                        }
                        return;
                    }
                    // The comparison is exact string equality with getUser_tel(); for example,
                    // with a phone of "12345", the input " 12345" is rejected. With no current
                    // user, no input matches.
                    if (HostInterfaceManager.getHostApplicationItf().get_me() != null
                        && et_phone.getText()
                        .toString()
                        .equals(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel())) {

                        // "ListEcp" is removed before the request is sent, so it is gone even if
                        // the unbind later fails.
                        PreferenceUtil.getInstance().remove("ListEcp");
                        unbindDevice();
                    } else {
                        if (HostInterfaceManager.getHostApplicationItf().get_me() != null
                            && HostInterfaceManager.getHostApplicationItf().get_me().getBind_type()
                            == 1) {
                            HostInterfaceManager.getHostApplicationItf()
                                .toast(ResourceStrings.getString(R.string.input_institution_error));
                        } else {
                            HostInterfaceManager.getHostApplicationItf()
                                .toast(ResourceStrings.getString(R.string.input_admin_account_error));
                        }
                    }
                }

            }
        });
        return _layout;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the key cannot leave this screen. Key 0 goes
        // back, and key 1 runs the same unbind path as the tvdev OK button. The other listed keys
        // and keys 0 and 1 all fall through to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                toastMsg("back--->");
                return true;
            case KeyEvent.KEYCODE_0:
                toastMsg("0--->");
                FragmentController.getInstance().chgFragment("back");
                break;
            case KeyEvent.KEYCODE_1:
                toastMsg("1--->");
                PreferenceUtil.getInstance().remove("ListEcp");
                unbindDevice();
                delVipFromSD();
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
            case KeyEvent.KEYCODE_8:
                toastMsg("8--->");
                break;
            case KeyEvent.KEYCODE_9:
                toastMsg("9--->");
                break;
            case KeyEvent.KEYCODE_INFO:
                toastMsg("info--->");
                break;
            case KeyEvent.KEYCODE_SETTINGS:
                toastMsg("setting--->");
                break;
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                toastMsg("page up--->");
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                toastMsg("page down--->");
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                toastMsg("voice down--->");
                break;

            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                toastMsg("enter--->");
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                toastMsg("up--->");

                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:

                // Down reacts only when the key is pressed, not when it is released.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    toastMsg("down--->");
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:

                toastMsg("right--->");
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:

                toastMsg("left--->");
                break;

            case KeyEvent.KEYCODE_VOLUME_UP:
                toastMsg("voice up--->");
                break;

        }
        return super.onKeyDown(keyCode, event);

    }
    private void toastMsg(String msg)
    {
    }

    @Override
    public void onShow()
    {
        super.onShow();
        // Each time the screen is shown, the global "iswitchtime" is set to 1.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime",1);
    }

    @Override
    public String getRealName()
    {
        return "Unbind";
    }
}
