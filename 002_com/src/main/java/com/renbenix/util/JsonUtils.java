package com.renbenix.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 对象与JSON之间的转换(gson).
 */
public class JsonUtils {
	private static final Gson gson = new Gson();

	public static String objectToJson(Object obj) {
		return gson.toJson(obj);
	}

	public static <T> T jsonToBean(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	/** type 为列表类型, 例如 new TypeToken&lt;List&lt;X&gt;&gt;(){}.getType() */
	public static List jsonToList(String json, Type type) {
		return gson.fromJson(json, type);
	}
}
