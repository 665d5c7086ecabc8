package com.renbenix.plugin.substitute.util;

import android.text.TextUtils;

import com.renbenix.common.bean.FriendInfo;

/**
 * Name shown for a friend: alias, else user name, else phone number.
 */
public class FriendNameUtils {

    public static String getDisplayName(FriendInfo info) {
        if (!TextUtils.isEmpty(info.getFriend_alias_name())) {
            return info.getFriend_alias_name();
        }
        if (!TextUtils.isEmpty(info.getUser_name())) {
            return info.getUser_name();
        }
        return info.getUser_tel();
    }
}
