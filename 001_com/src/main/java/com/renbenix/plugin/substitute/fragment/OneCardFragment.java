/*
 * Shows one contact card whose data arrives as a JSON list in the "contact" argument. The first
 * entry sets the title name, preferring a non-empty alias, then a placeholder string when the user
 * name is null, and otherwise the user name. CardListHelper then binds that entry into the view.
 * sendImage opens a MediaSender picker whose activity results are forwarded through
 * onActivityResult, and the helper is released when the view is destroyed.
 */
package com.renbenix.plugin.substitute.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.face2face.R;
import com.google.gson.reflect.TypeToken;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.plugin.substitute.adapter.CardListHelper;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.photo.MediaSender;
import com.renbenix.plugin.substitute.photo.PhotoSelector;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.util.JsonUtils;

import java.util.List;

public class OneCardFragment extends BaseFragment implements View.OnClickListener {

    private TextView nameText;
    private ImageView backIcon;
    protected List<FriendInfo> friendList;//好友（名片）集合。
    private CardListHelper cardHelper;
    private PhotoSelector imageSender;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one_card, null);

        backIcon = view.findViewById(R.id.iv_one_card_back);
        nameText = view.findViewById(R.id.tv_one_card_name);

        Bundle itemmap = getArguments(); // 获得在跳转界面时附加的数据
        if (itemmap != null) {
            // When "contact" is missing, the default "[]" is used.
            String json = itemmap.getString("contact", "[]");

            // An empty string or "[]" skips parsing, leaving friendList null, so no card is bound
            // and the name keeps its layout text.
            if (!TextUtils.isEmpty(json) && !json.equals("[]")) {
                friendList = JsonUtils.jsonToList(json, new TypeToken<List<FriendInfo>>() {
                }.getType());

                // Only the first contact sets the title; the helper is given the whole list but
                // binds index 0.
                FriendInfo friend = friendList.get(0);

                // An empty alias counts as missing, while a non-null but empty user name is shown
                // as is.
                if (!TextUtils.isEmpty(friend.getFriend_alias_name())) {
                    nameText.setText(friendList.get(0).getFriend_alias_name());
                } else if (friend.getUser_name() == null) {
                    nameText.setText(ResourceStrings.getString(R.string.not_remark));
                } else {
                    nameText.setText(friend.getUser_name());
                }
            }
        }

        if (friendList != null && friendList.size() > 0) {
            cardHelper = new CardListHelper(this);
            cardHelper.setFriendList(friendList);
            cardHelper.bindItem(view, 0);
        }

        backIcon.setOnClickListener(this);

        return view;
    }

    /**
     * Pops the FragmentSwitcher entry before stepping back one screen.
     */
    public void goBack() {
        FragmentSwitcher.popFragment();
        FragmentController.getInstance().chgFragment("back");
    }

    /**
     * 发送图片消息
     */
    public void sendImage(String filePath) {
        // The picker is kept in imageSender so onActivityResult can hand it the result, and the
        // file path is passed to it as its token.
        imageSender = new MediaSender(getOwner());
        imageSender.setToken(filePath);
        imageSender.openPicker(ResourceStrings.getString(R.string.send_image));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are ignored until sendImage has created the sender.
        if (imageSender != null) {
            imageSender.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_one_card_back:
                FragmentController.getInstance().chgFragment("back");
                break;
        }
    }

    @Override
    public String getRealName() {
        return "FriendInfo";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The helper exists only when a card was bound, so release runs only in that case.
        if (cardHelper != null) {
            cardHelper.release();
        }
    }
}
