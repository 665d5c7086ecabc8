/*
 * Shows a shop catalogue in an embedded WebView and keeps its own back history of visited URLs,
 * because every link the page follows is intercepted, appended to urls and loaded by hand.
 * initView builds the view once, configures the WebView, then loads the "shopurl" argument as the
 * first entry. Page callbacks feed shared state: the first title received marks the start page,
 * and the finished URL decides whether the order buttons show. The back controls pop urls until
 * the shown title matches that first title, and the service button reads a product id out of the
 * current URL.
 */
package com.renbenix.plugin.substitute.fragment.sub;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;

import java.util.ArrayList;
import java.util.List;

public class SubShop3 extends BaseFragment implements View.OnClickListener
{
	private View _layout;
	private TextView tv_back;
	private ImageView iv_back;
	private LinearLayout btn_layout;
	private ImageView iv_add_order,iv_service_online;
	private TextView tv_shop_title;

	private WebView webView;
	/**
	 * Loaded URLs, oldest first; the last entry is the page on screen, and going back removes it
	 * and reloads the one before.
	 */
	private List<String> urls = new ArrayList<String>();
		/**
		 * Overwritten in initView by the "shopurl" argument before the first load.
		 */
		String url = "http://shop.store.example:28057/shop/catalog/first.html";
	/**
	 * Title of the first page whose non-empty title arrived; while the shown title equals it, the
	 * back text leaves the fragment and the back icon does nothing.
	 */
	private String fristTitle = "";
	/**
	 * URL of the last page that finished loading, read by the service button to find a product id.
	 */
	private String curUrl = "";
	
	/**
	 * Runs in initView after webView is looked up and before the first loadUrl, so every page,
	 * including the first, passes through the callbacks set here.
	 */
	private void setWebViewConfig()
	{
		webView.setFocusable(true);
		WebSettings webSetting = webView.getSettings();

		webSetting.setUseWideViewPort(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setAllowFileAccess(false);
		webSetting.setDefaultTextEncodingName("UTF-8");
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setLoadWithOverviewMode(true);

		webView.setWebViewClient(new WebViewClient()
		{
			public void onPageFinished(WebView view, String url)
			{
				curUrl = url;
				// Only URLs carrying this query flag show the add-order and service buttons; every
				// other page hides them.
				if (url.contains("is_detail=true")){
					btn_layout.setVisibility(View.VISIBLE);
				}else{
					btn_layout.setVisibility(View.GONE);
				}

				super.onPageFinished(view, url);
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{

					// Returning true after loading the URL here means each followed link is
					// recorded in urls. Every navigation also sets the global "iswitchtime" to 3,
					// while initView sets it to 1000.
					HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime",3);
					Log.e("sub","url="+url);
					urls.add(url);
					view.loadUrl(url);

				return true;
			}

		});
		webView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				((WebView) view).requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		WebChromeClient webChromeClient = new WebChromeClient()
		{
			@Override
			public void onReceivedTitle(WebView view, String title)
			{
				super.onReceivedTitle(view, title);
				Log.e("sub","title=="+title);
				// An empty title leaves fristTitle empty, so the next title received is taken
				// instead.
				if (fristTitle.equals("")){
					fristTitle = title;
				}
				tv_shop_title.setText(title);
			}
		};
		webView.setWebChromeClient(webChromeClient);
	}
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState)
	{
		// The layout, WebView and history are kept across calls, so returning to this fragment
		// shows the same page rather than reloading it.
		if (_layout == null)
		{
			_layout = inflater.inflate(R.layout.fragment_contact_shop2, container, false);
			iv_back  = (ImageView) _layout.findViewById(R.id.iv_back);
			 tv_back = (TextView) V.f(_layout, R.id.tv_back);
				iv_back.setVisibility(View.VISIBLE);
				tv_back.setVisibility(View.VISIBLE);
            tv_back.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
					// With urls [A, B, C] and a title other than the first, C is dropped and B is
					// loaded. webView.loadUrl does not pass through shouldOverrideUrlLoading, so B
					// is not appended again.
					if (urls.size() >= 2) {
						if (fristTitle.equals(tv_shop_title.getText().toString())) {
							FragmentController.getInstance().chgFragment("back");
						} else {
							urls.remove(urls.size() - 1);
							String temp = urls.get(urls.size() - 1);
							Log.e("sub", "back=" + temp);
							webView.loadUrl(temp);
						}
					}else{
						FragmentController.getInstance().chgFragment("back");
					}
                }
            });
			iv_service_online = (ImageView) _layout.findViewById(R.id.iv_service_online);
			webView = (WebView) _layout.findViewById(R.id.webview_shop);
			tv_shop_title = (TextView) _layout.findViewById(R.id.tv_shop_title);

			btn_layout = (LinearLayout) V.f(_layout, R.id.btn_layout);
			iv_add_order = (ImageView) V.f(_layout, R.id.iv_add_order);

			// The service button is shown only in this start mode, so its click path is reached
			// only there.
			if (PluginCommon.start_mode.equals("obtenix.device")){
				iv_service_online.setVisibility(View.VISIBLE);
			}else{
				iv_service_online.setVisibility(View.GONE);
			}

			iv_back.setOnClickListener(this);
			iv_add_order.setOnClickListener(this);
			iv_service_online.setOnClickListener(this);

			setWebViewConfig();
			Bundle bundle = getArguments();
			// Requires arguments holding "shopurl"; that value becomes the first history entry.
			url = bundle.getString("shopurl");
			urls.add(url);
			webView.loadUrl(url);
		}
		// Runs on every initView, not only the first, so "iswitchtime" is reset to 1000 each time
		// the view is built.
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime",1000);
		return _layout;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_back:
				// Unlike the back text, the icon never leaves the fragment: on the start page or
				// with a single entry it does nothing.
				if (urls.size() >= 2&&!fristTitle.equals(tv_shop_title.getText().toString())) {
					urls.remove(urls.size() - 1);
					String temp = urls.get(urls.size() - 1);
					Log.e("sub", "back=" + temp);
					webView.loadUrl(temp);
				}
				break;
			case R.id.iv_add_order:
				// Calls the page's own addOrder script function; the loaded page has to define it.
				webView.loadUrl("javascript:addOrder()");
				break;
			case R.id.iv_service_online:
				// When the lowest bit of the user's option flags is set, only a toast is shown and
				// no service call is made.
				if((HostInterfaceManager.getHostApplicationItf().get_me().getOption()&1)==1){
					HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.no_service));
				}else {
					Log.e("sub","curUrl="+curUrl);
					String productId = "";
					int start = curUrl.indexOf("product/");
					// Searching for ".html" only after the prefix means a ".html" earlier in the
					// URL cannot end the id.
					int end = start < 0 ? -1 : curUrl.indexOf(".html", start + "product/".length());
					if (!curUrl.equals("") && end >= 0) {
						// The product id is the text between "product/" and ".html", e.g.
						// ".../product/123.html" gives "123". When either is missing, in that order,
						// the id stays empty.
						productId = curUrl.substring(start + "product/".length(), end);
					}
					Log.e("sub", "curId=" + productId);
					// The id, possibly empty, reaches the customer-service call through the global
					// map.
					HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("productId", productId);
					CommonUtils.callKefu();
				}
				break;
			
		}
	}
	
	@Override
	public String getRealName()
	{
		return "SubShop2";
	}
}
