package com.renbenix.obtenix.update;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;

/**
 * 解析服务器的版本文件：根元素下每个子元素的名字与文本放入 map，例如
 * &lt;update&gt;&lt;version&gt;122101171&lt;/version&gt;&lt;plugin_version&gt;…&lt;/plugin_version&gt;&lt;/update&gt;。
 */
public class ParseXmlService {
	public HashMap<String, String> parseXml(InputStream inStream) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inStream, "UTF-8");
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlPullParser.START_TAG && parser.getDepth() == 2) {
				String name = parser.getName();
				map.put(name, parser.nextText().trim());
			}
		}
		return map;
	}
}
