/*
 * Edits the alias of the friend whose id the host stored under "curfriend" in its global map.
 * initView reads that id, looks up the friend record and fills the edit box with the current
 * alias. modifyContact sends the new alias to the server, and only on success writes it into the
 * local friend record and navigates back. initView must run before modifyContact, because the
 * request and its callback both use the friendInfo loaded there.
 */
package com.renbenix.plugin.substitute.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.RelationInfo;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.base.ModifyUserNameFragment;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;

public class ModFriendNameFragment extends ModifyUserNameFragment {
    long contactId;
    FriendInfo friendInfo;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_modifymyname,
                container, false);
        contentView.findViewById(R.id.iv_back).setOnClickListener(this);
        V.f(contentView, R.id.tv_modifyname_save)
                .setOnClickListener(this);
        newNameEdit = (EditText) V.f(contentView,
                R.id.et_modifyname_newname);
        newNameEdit
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Only IME_NULL (a plain Enter key) hides the keyboard, but returning true
                        // consumes every editor action, so no default action runs for any of them.
                        if (actionId == EditorInfo.IME_NULL) {
                            CommonUtils.hideSoftInput();
                        }
                        return true;
                    }
                });

        // The cast unboxes the map value to long, so an absent "curfriend" entry throws a
        // NullPointerException here rather than giving a zero id.
        contactId = (long) HostInterfaceManager.getHostApplicationItf()
                .getGlobalMap().get("curfriend");
        friendInfo = HostInterfaceManager.getHostApplicationItf()
                .get_friendById(contactId);
        // The box is prefilled only when the friend is found and already has an alias; otherwise
        // it starts empty.
        if (friendInfo!=null&&friendInfo.getFriend_alias_name()!=null) {
            newNameEdit.setText(friendInfo.getFriend_alias_name());
        }
        return contentView;
    }

    @Override
    public void modifyContact() {
        // On success the local record and navigation are updated; on error the fragment is only
        // popped and the local alias is left unchanged.
        ResultCallback resultCallback = new ResultCallback() {

            @Override
            public void processMessage(String result) {
                // Skips the local update and navigation if the fragment has already finished by
                // the time the response arrives.
                if (isFinished()) {
                    return;
                }
                // The local alias is set only after the server accepts the change, taking the text
                // from the edit box as it reads when the response arrives.
                friendInfo.setFriend_alias_name(newNameEdit.getText().toString());
                HostInterfaceManager.getHostApplicationItf()
                        .modifyFriendInfoByid(friendInfo);
                // Pops the fragment from the switcher and then also asks the controller to go
                // back.
                FragmentSwitcher.popFragment();
                FragmentController.getInstance().chgFragment("back");
            }

            @Override
            public void onError(int errcode) {
                FragmentSwitcher.popFragment();
            }

        };
        // The request carries the friend id, the new alias and the friend's existing flag.
        RelationInfo relationInfo = new RelationInfo();
        if (friendInfo!=null) {
            relationInfo.setFriend_id(friendInfo.getFriend_id());
            relationInfo.setFriend_alias_name(newNameEdit.getText().toString());
            relationInfo.setFlag(friendInfo.getFriend_flag());
            HostInterfaceManager.getHostNetItf().c2s_cmd(
                    "/app/relation/modifyfriend", "relationinfo",
                    relationInfo, resultCallback);
        }
        else
        {
            // With no friend record there is nothing to send, so only a failure toast is shown.
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.mid_man_fail));
        }
    }

    @Override
    public String getRealName() {
        return "ModFriendname";
    }

}
