/*
 * Two static helpers that pull a meta tag's content out of HTML text, neither keeping any state.
 * getHtml parses a fixed page embedded in the code with Jsoup, turns its meta elements into text
 * and prints the value of the tag named fullway:token by stripping the attribute syntax around it.
 * getMetaFromHtmlByName scans raw HTML line by line with plain string searches, without a parser.
 * Both catch their exceptions and report them on the console instead of rethrowing.
 */
package com.renbenix.wdmj.common;

import org.jsoup.Jsoup;

// Static helpers that print a token from a sample HTML page and read a meta tag's content by its name attribute.
public class HtmlUtils {

	/**
	 * Returns nothing; the token found is only printed to standard output.
	 */
	public static void getHtml() {
		try {
			// select("meta") gathers every meta element of the parsed page, and toString joins
			// their outer HTML, one tag per line, into the single string cut apart below.
			String token = Jsoup.parse("\n" +
					"<!DOCTYPE html>\n" +
					"<html lang=\"zh-cn\"><head>\n" +
					"<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">\n" +
					"    <meta charset=\"UTF-8\">\n" +
					"    <meta http-equiv=\"pragma\" content=\"no-cache\">\n" +
					"    <meta http-equiv=\"Cache-Control\" content=\"no-store, must-revalidate\">\n" +
					"    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=0\">\n" +
					"    <meta name=\"fullway:keywords\" content=\"ExampleVendor\">\n" +
					"    <meta name=\"fullway:token\" content=\"YOUR_TOKEN\">\n" +
					"    <title>健康云</title>\n" +
					"    <link rel=\"stylesheet\" type=\"text/css\" href=\"/business-facade-huayan/css/app.css\">\n" +
					"</head>\n" +
					"<body class=\"\">\n" +
					"    <div class=\"app-box H5FullscreenPage-wrap\">\n" +
					"        <div class=\"page-00\" style=\"height: 80%\">\n" +
					"            <div class=\"change\">\n" +
					"                <a href=\"http://www.healthapp.example/healthcloud2/doctor-index.html\"><span>去下载医生端 &gt;&gt;</span></a>\n" +
					"            </div>\n" +
					"            <div style=\"padding-top: 100px;\" class=\"logo\"><img src=\"/business-facade-huayan/imgs/a38623f41453171512147.png\"></div>\n" +
					"            <div style=\"padding-top: 60px; padding-bottom: 10%;\" class=\"title\">健康云</div>\n" +
					"            <div style=\"padding-top: 10px;\" onclick=\"isOpenUrl(this)\" url=\"http://www.healthapp.example/download/patient-healthcloud_03.apk\" class=\"android\"><img src=\"/business-facade-huayan/imgs/btn-android.png\"></div>\n" +
					"            <div style=\"padding-top: 10px;\" onclick=\"isOpenUrl(this)\" url=\"https://itunes.apple.com/cn/app/shang-hai-jian-kang-yun/idAPP_STORE_ID?mt=8\" class=\"iphone\"><img src=\"/business-facade-huayan/imgs/btn-iphone.png\"></div>\n" +
					"        </div>\n" +
					"        <div class=\"page-01\">\n" +
					"            <div style=\"padding-top: 80px;\" class=\"title01\">亲情健康</div>\n" +
					"            <div class=\"content01\">时刻关注家人健康<br>是我们应尽的责任</div>\n" +
					"            <div style=\"padding-top: 6%;\" class=\"icon01\"><img style=\"width: 400px;\" src=\"/business-facade-huayan/imgs/aa_01.png\"></div>\n" +
					"        </div>\n" +
					"        <div class=\"page-02\">\n" +
					"            <div style=\"padding-top: 80px;\" class=\"title02\">有医可寻</div>\n" +
					"            <div class=\"content02\">签约你的家庭医生<br>提供医疗全程服务</div>\n" +
					"            <div style=\"padding-top: 6%;\" class=\"icon01\"><img style=\"width: 400px;\" src=\"/business-facade-huayan/imgs/aa_02.png\"></div>\n" +
					"        </div>\n" +
					"        <div class=\"page-03\">\n" +
					"            <div style=\"padding-top: 80px;\" class=\"title03\">慢病管理</div>\n" +
					"            <div class=\"content03\">你的慢病管理梦想<br>家庭医生与你同行</div>\n" +
					"            <div style=\"padding-top: 6%;\" class=\"icon01\"><img style=\"width: 400px;\" src=\"/business-facade-huayan/imgs/aa_03.png\"></div>\n" +
					"        </div>\n" +
					"        <div class=\"page-04\">\n" +
					"            <div style=\"padding-top: 80px;\" class=\"title02\">电子病历</div>\n" +
					"            <div class=\"content02\">你的电子健康档案<br>随时随地轻松查阅</div>\n" +
					"            <div style=\"padding-top: 6%;\" class=\"icon01\"><img style=\"width: 400px;\" src=\"/business-facade-huayan/imgs/aa_04.png\"></div>\n" +
					"        </div>\n" +
					"        <div class=\"page-05\">\n" +
					"            <div style=\"padding-top: 80px;\" class=\"title05\">全程健康  全程服务</div>\n" +
					"            <div class=\"content05\">现在开始下载</div>\n" +
					"            <div style=\"padding-top: 10px;\" onclick=\"isOpenUrl(this)\" url=\"http://www.healthapp.example/download/patient-healthcloud_03.apk\" class=\"android\"><img src=\"/business-facade-huayan/imgs/btn-android.png\"></div>\n" +
					"            <div style=\"padding-top: 10px;\" onclick=\"isOpenUrl(this)\" url=\"https://itunes.apple.com/cn/app/shang-hai-jian-kang-yun/idAPP_STORE_ID?mt=8\" class=\"iphone\"><img src=\"/business-facade-huayan/imgs/btn-iphone.png\"></div>\n" +
					"            <div class=\"qrcode\"><img src=\"/business-facade-huayan/imgs/qrcode.jpg\"></div>\n" +
					"            <div class=\"qrcode-msg\">扫描关注微信公众微信号</div>\n" +
					"    </div>\n" +
					"</div>\n" +
					"<script src=\"/business-facade-huayan/js/zepto.js\"></script>\n" +
					"<script src=\"/business-facade-huayan/js/app.js\"></script>\n" +
					"\n" +
					"\n" +
					"</body></html>").select("meta").toString();
			// Splitting on the word meta leaves one piece per tag, holding its attributes. The
			// token tag is the last meta in the page, so its piece is just ` name="fullway:token"
			// content="V">`.
			String[] content = token.split("meta");
			for(String s:content){
				if(s.contains("name=\"fullway:token\"")){
					// With V as the value, removing the name attribute gives `  content="V">`,
					// removing content=" gives `  V">`, removing "> gives `  V`, and trim leaves
					// V.
					s =  s.replace("name=\"fullway:token\"","").replace("content=\"","").replace("\">","").trim();
					System.out.println("Exception:"+s);
				}
			}
		} catch (Exception ex) {
			// Any parse failure is printed, and the method simply ends.
			System.out.println("Exception:" + ex);
		}
	}

	/**
	 * Returns the content of the first matching meta tag, or "" when none matches or an exception
	 * occurs. The match on the name is exact and case-sensitive.
	 */
	public static String getMetaFromHtmlByName(String html, String metaName) {

		// <meta http-equiv="content-type" name="name_xxx" content="content_xxx/>
		try {
			String warp = "\n";

			// The search works only on meta tags that begin their own line, since each line is
			// tested separately and must start with <meta after trimming.
			String[] metas = html.split(warp);
			for (String meta : metas) {
				if (meta.trim().startsWith("<meta")) {
					String nameEx = " name=";
					if (meta.contains(nameEx)) {
						// Adding 7, the length of ` name="`, points at the first character of the
						// name value.
						int nameStart = meta.indexOf(" name=\"") + 7;
						// The name must be followed by a quote and a space, so another attribute
						// has to come after it. A tag whose name is its last attribute is
						// skipped.
						int nameEnd = meta.indexOf("\" ", nameStart);
						if (nameEnd < 0) {
							continue;
						}
						String metaNameTemp = meta.substring(nameStart, nameEnd);
						if (metaNameTemp.equals(metaName)) {
							// Adding 10, the length of ` content="`, points at the value. For
							// `<meta name="a" content="b">`, the name runs up to `" ` and reads a;
							// the content starts after ` content="` and ends at the next quote,
							// giving b.
							int contentStart = meta.indexOf(" content=\"") + 10;
							// The value ends at the first quote after its start, so escaped quotes
							// inside a value are not handled.
							int contentEnd = meta.indexOf("\"", contentStart);
							return meta.substring(contentStart, contentEnd);
						}
					}
				}
			}

		} catch (Exception ex) {
			// Exceptions, such as bad indexes thrown by substring, are printed here, and the
			// method falls through to return "".
			ex.printStackTrace();
		}

		// An empty string, never null, means no match was found or the scan failed.
		return "";

	}
}
