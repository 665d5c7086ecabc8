/*
 * Edits the signed-in user's name. initView fills the field from the host's current user, if there
 * is one, and wires the back and save controls. onShow stores 5 under "iswitchtime" in the host
 * global map each time the page is shown. modifyContact writes the trimmed name onto the current
 * user object and then sends that object in an "/app/user/update" request, so the local name
 * changes before the server answers; the callback's error path restores the name read before the
 * change.
 */
package com.renbenix.plugin.substitute.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;

public class ModifyUserNameFragment extends BaseFragment implements View.OnClickListener {
    public EditText newNameEdit;
    private TextView titleText;

    @Override
    public String getRealName() {
        return "Modname";
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_modifymyname, container, false);
        titleText = (TextView) rootView.findViewById(R.id.tv_modifyname_title);
        titleText.setText(ResourceStrings.getString(R.string.user_name));
        ImageView backIcon = (ImageView) rootView.findViewById(R.id.iv_back);
        backIcon.setOnClickListener(this);
        TextView finishText = (TextView) V.f(rootView, R.id.tv_modifyname_save);
        finishText.setOnClickListener(this);
        newNameEdit = (EditText) V.f(rootView, R.id.et_modifyname_newname);
        newNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    CommonUtils.hideSoftInput();
                }
                return true;
            }
        });
        if (HostInterfaceManager.getHostApplicationItf().get_me() != null) {
            newNameEdit.setText(HostInterfaceManager.getHostApplicationItf().get_me().getUser_name());
        }

        /**
         * 返回按钮
         */
        TextView backText = (TextView) V.f(rootView,  R.id.tv_back);
        backText.setVisibility(View.VISIBLE);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });

        return rootView;
    }

    @Override
    public void onShow() {
        super.onShow();

        // Each show writes 5 again, replacing any earlier value under this key.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 5);
    }

    public void modifyContact() {

        // The user and its name are captured before any change, so onError can restore them; the
        // same object is edited below.
        final UserInfo previousUser = HostInterfaceManager.getHostApplicationItf().get_me();
        final String previousName = previousUser == null ? null : previousUser.getUser_name();
        ResultCallback callback = new ResultCallback() {
            @Override
            public void processMessage(String json) {

                // Skips the reply once the page has finished, so no navigation starts from a page
                // that is gone; the new name then stays on the local user.
                if (isFinished()) {
                    return;
                }
                // The local name is set from the trimmed edit text, matching what was sent.
                HostInterfaceManager.getHostApplicationItf().get_me().setUser_name(newNameEdit.getText().toString().trim());
                FragmentSwitcher.popFragment();
                FragmentController.getInstance().chgFragment("back");
            }

            @Override
            public void onError(int code) {
                // The name set on the local user before the request is reverted here.
                if (previousUser != null) {
                    previousUser.setUser_name(previousName);
                }
                FragmentSwitcher.popFragment();
            }
        };

        // A name of only spaces trims to empty and is rejected before the user is changed or any
        // request is sent.
        String newName = newNameEdit.getText().toString().trim();
        if (newName.isEmpty()) {
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.new_name_cannot_null));
            return;
        }

        UserInfo user = HostInterfaceManager.getHostApplicationItf().get_me();

        // With no current user, nothing is sent and no message is shown.
        if (user != null) {
            // The name is set before the request because the user object itself is the request
            // body.
            user.setUser_name(newName);
            HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/update", "userinfo", user, callback);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentController.getInstance().chgFragment("back");
                break;
            case R.id.tv_modifyname_save:
                // The keyboard is hidden before the check, so it closes even when the name is
                // rejected.
                CommonUtils.hideSoftInput();
                modifyContact();
                break;
        }
    }
}
