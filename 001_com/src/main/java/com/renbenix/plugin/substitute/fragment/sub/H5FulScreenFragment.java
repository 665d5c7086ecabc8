/*
 * Shows a web page full screen inside the plugin's fragment stack, taking the start URL from the
 * "h5url" key of the host's global map and the title from "h5urltitle". The layout is inflated
 * once and cached in _layout, so later initView calls reuse the same views and the same WebView
 * history. Links the page follows are loaded in the same WebView and appended to urls, and
 * onPageFinished keeps curUrl current. The online-service button takes a product id out of curUrl,
 * stores it under "productId" and hands off to CommonUtils.callKefu. Both back controls step
 * through WebView history first and only ask FragmentController to go back once that history is
 * empty.
 */
package com.renbenix.plugin.substitute.fragment.sub;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.List;

public class H5FulScreenFragment extends BaseFragment implements OnClickListener{

	private View _layout;
	private ImageView iv_back;
	private ImageView iv_service_online;
	private WebView webView;
	private TextView tv_shop_title;
	private LinearLayout btn_layout;
	private ImageView iv_add_order;
	
	/**
	 * Holds the start URL plus every link intercepted by the WebViewClient, in the order they were
	 * opened.
	 */
	private List<String> urls = new ArrayList<String>();
	String url = "";
	private String fristTitle = "";
	/**
	 * Last page that finished loading; it stays empty until the first page completes, and then the
	 * service button stores an empty productId.
	 */
	private String curUrl = "";
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebViewConfig(){
		webView.setFocusable(true) ;
		WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		
		// Returning true after view.loadUrl cancels the default handling and reloads the link
		// here, so navigation stays in this fragment and builds history for canGoBack.
		webView.setWebViewClient(new WebViewClient() {
		
			@Override
			public void onPageFinished(WebView view, String url) {
				curUrl = url;
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 3);
				Log.e("sub", "url="+url);
				urls.add(url);
				view.loadUrl(url);
				return true;
			}
		});
		webView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				WebView webView2 = (WebView)v;
				// Stops parent views from intercepting the rest of this gesture, so the page keeps
				// its own scrolling; returning false still lets the WebView handle the event.
				webView2.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The views are built only on the first call; the key written at the end of this method is
		// stored on every call, cached or not.
		if (_layout == null) {
			_layout = inflater.inflate(R.layout.fragment_contact_shop, container, false);
			iv_back = (ImageView)_layout.findViewById(R.id.iv_back);
			
			TextView tv_back = (TextView)V.f(_layout, R.id.tv_back);
			tv_back.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same back rule as the iv_back case in onClick.
					if(webView.canGoBack()){
						webView.goBack();
					}else { 
						FragmentController.getInstance().chgFragment("back");
				    }
				}
			});
			
			iv_service_online = (ImageView)_layout.findViewById(R.id.iv_service_online);
			webView = (WebView)_layout.findViewById(R.id.webview_shop);
			tv_shop_title = (TextView)_layout.findViewById(R.id.tv_shop_title);
			btn_layout = (LinearLayout)V.f(_layout, R.id.btn_layout);
			iv_add_order = (ImageView)V.f(_layout, R.id.iv_add_order);
		
			iv_back.setOnClickListener(this);
			iv_add_order.setOnClickListener(this);
			iv_service_online.setOnClickListener(this);
			
			setWebViewConfig();
			
			Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("h5url"); 
			if( obj != null )
				url = (String)obj;

			// When "h5url" is missing, url stays empty and no page is loaded.
			if(!url.equals("")){
				urls.add(url);
				webView.loadUrl(url); 
			}
			
			Object cur_p_title = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("h5urltitle");
			
			if(cur_p_title != null){
				tv_shop_title.setText((String)cur_p_title);
			}else{
				tv_shop_title.setText(ResourceStrings.getString(R.string.multimedia_message));
			}
			
			btn_layout.setVisibility(View.GONE);
		}
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1000);
		return _layout;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add_order:
			// Runs the addOrder function that the loaded page itself must define.
			webView.loadUrl("javascript:addOrder()");
			break;
		case R.id.iv_back:
			if(webView.canGoBack()){
				webView.goBack();
			}else { 
				FragmentController.getInstance().chgFragment("back");
		    }
			break;
		case R.id.iv_service_online:
			// When bit 0x0001 of the user's option flags is set, only a toast is shown and curUrl
			// is not read.
			if((HostInterfaceManager.getHostApplicationItf().get_me().getOption() & 0x0001) == 0x0001){
				HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.no_service));
			}else{ 
				Log.e("sub", "curUrl="+curUrl);
				String curId = "";
				if(!curUrl.equals("")){
					// product id sits between "product/" and ".html"
					int start = curUrl.indexOf("product/");
					int end = curUrl.indexOf(".html");
					if(start >= 0 && end >= start+8){
						curId = curUrl.substring(start+8,end); 
					}
				}
				Log.e("sub", "curId="+curId);
				HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("productId", curId);
				CommonUtils.callKefu(); 
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public String getRealName() {
		return "SubShop";
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
