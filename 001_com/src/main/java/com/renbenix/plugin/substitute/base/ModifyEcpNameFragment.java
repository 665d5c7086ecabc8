/*
 * Edits one name in a list held elsewhere, chosen by the fragment arguments "flag", "name" and
 * "position". initView puts the old name in the edit field. Saving trims the input, rejects an
 * empty result, hands position and new name to SubEcpFragment when flag is "HOME" or to
 * RemoteSettingFragment otherwise, and then goes back.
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
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.fragment.RemoteSettingFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubEcpFragment;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;

public class ModifyEcpNameFragment extends BaseFragment implements View.OnClickListener {
    public EditText newNameEdit;
    private TextView titleText;
    private int position;
    private String flag;
    private String oldName;

    @Override
    public String getRealName() {
        return "ModEcpName";
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_modifymyname, container, false);
        Bundle bundle = getArguments();
        // Defaults apply when a key is missing: flag "-1" routes to RemoteSettingFragment, and
        // position -1 is passed on unchanged.
        flag = bundle.getString("flag", "-1");
        oldName = bundle.getString("name", "");
        position = bundle.getInt("position", -1);
        titleText = (TextView) rootView.findViewById(R.id.tv_modifyname_title);
        titleText.setText(ResourceStrings.getString(R.string.update_remark));
        ImageView backIcon = (ImageView) rootView.findViewById(R.id.iv_back);
        backIcon.setOnClickListener(this);
        TextView finishText = (TextView) V.f(rootView, R.id.tv_modifyname_save);
        finishText.setOnClickListener(this);
        newNameEdit = (EditText) V.f(rootView, R.id.et_modifyname_newname);
        newNameEdit.setText(oldName);
        newNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {
                // Only IME_ACTION_UNSPECIFIED hides the keyboard, but every action is consumed by
                // returning true, so the keyboard action never saves; saving needs the save
                // button.
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    CommonUtils.hideSoftInput();
                }
                return true;
            }
        });
        return rootView;
    }

    @Override
    public void onShow() {
        super.onShow();
    }


    /**
     * 修改联系人
     */
    public void modifyContact() {
        String newName = newNameEdit.getText().toString().trim();
        // Because of the trim, input of only spaces counts as empty; it is rejected with a toast
        // and the page stays open.
        if (newName.isEmpty()) {
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.new_name_cannot_null));
            return;
        }
        // The comparison is exact and case-sensitive, so "home" goes to RemoteSettingFragment.
        if (flag.equals("HOME")) {
            SubEcpFragment.changeECPName(position, newName);
        } else {
            RemoteSettingFragment.changeECPName(position, newName);
        }
        FragmentController.getInstance().chgFragment("back");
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
