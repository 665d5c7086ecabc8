package com.renbenix.util;

import com.google.gson.reflect.TypeToken;
import com.renbenix.common.bean.FriendInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表与保存用的字符串(JSON)之间的转换.
 */
public class Converter {
	public static List<FriendInfo> String2ContactList(String str) {
		List<FriendInfo> list = null;
		if (str != null && !str.isEmpty()) {
			list = JsonUtils.jsonToList(str, new TypeToken<ArrayList<FriendInfo>>() {
			}.getType());
		}
		return list == null ? new ArrayList<FriendInfo>() : list;
	}

	public static String ContactList2String(List<FriendInfo> list) {
		return JsonUtils.objectToJson(list);
	}
}
