/*
 * Lets the user rename a friend, reusing the layout and click handling of ModifyUserNameFragment.
 * initView builds a FriendInfo from the "friend_alias_name", "friend_id" and "friend_flag"
 * arguments and pre-fills the edit box with the current alias. modifyContact checks the trimmed
 * name and stores it in that FriendInfo. It then sends the FriendInfo as a notification of type
 * 1027 to the id held under "curfriend" in the host's global map, and navigates back.
 */
package com.renbenix.plugin.substitute.fragment;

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
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.c2c.MngFriendNotification;
import com.renbenix.plugin.substitute.base.ModifyUserNameFragment;
import com.renbenix.plugin.substitute.common.C2CMethod;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;

public class ModifyFriendNameFragment extends ModifyUserNameFragment {

    FriendInfo friendInfo;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_modifymyname, container, false);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_back);
        // The fragment itself is the click listener for back and save. Its onClick comes from the
        // superclass, since this class defines none.
        iv.setOnClickListener(this);
        TextView change = (TextView)V.f(view, R.id.tv_modifyname_save);
        change.setOnClickListener(this);

        newNameEdit = (EditText) V.f(view, R.id.et_modifyname_newname);

        ((Long) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend")).longValue();

        friendInfo = new FriendInfo();
        friendInfo.setFriend_alias_name(getArguments().getString("friend_alias_name"));
        friendInfo.setFriend_id(getArguments().getLong("friend_id"));
        friendInfo.setFriend_flag(getArguments().getInt("friend_flag"));

        newNameEdit.setText(friendInfo.getFriend_alias_name());

        // Only IME_ACTION_UNSPECIFIED hides the keyboard, but returning true consumes every editor
        // action.
        newNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_UNSPECIFIED:
					CommonUtils.hideSoftInput();
					break;
				}
				return true;
			}});
        return view;
    }

    @Override
    public void modifyContact() {
        String newName = newNameEdit.getText().toString().trim();
        // Trimming first means a name made only of spaces counts as empty. It shows the toast and
        // sends nothing.
        if (newName.isEmpty()) {
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.get(R.string.new_name_cannot_null));
        } else {
            // The unboxing assumes "curfriend" holds a Long. The id becomes the send target as a
            // decimal string, so 12345 becomes "12345".
            long curFriendId = (Long) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
            MngFriendNotification msg = new MngFriendNotification();
            // The FriendInfo built from the arguments keeps its original id and flag; only the
            // alias is replaced.
            friendInfo.setFriend_alias_name(newName);
            msg.setFriendInfo(friendInfo);
            msg.setNotify_type(1027);
            C2CMethod.send(curFriendId+"",msg);

            FragmentController.getInstance().chgFragment("back");
            FragmentSwitcher.showFragment("");
        }
    }

    @Override
    public String getRealName() {
        return "ModSubFriendname";
    }

}
