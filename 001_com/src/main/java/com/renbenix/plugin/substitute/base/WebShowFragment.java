/*
 * Shows one web page inside the plugin's fragment stack. initView inflates the layout, findView
 * wires the back controls, and fillView reads the "webUrl" and "webTitle" arguments and loads the
 * page. The image back button walks the WebView's own history first and asks FragmentController to
 * go "back" only once there is no history left. PageWebViewClient keeps http and https links
 * inside the WebView and hands every other scheme to the system as an ACTION_VIEW intent.
 * FragmentSwitcher.showFragment is called when the view is built, and popFragment is called each
 * time a page finishes loading.
 */
package com.renbenix.plugin.substitute.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;

public class WebShowFragment extends BaseFragment {
	private ImageView backIcon;
	private WebView webView;
	private TextView titleView;
	private View rootView;
    private String pageUrl;
    private String pageTitle;
	/**
	 * Reacts only to clicks from the iv_back image. Any other id falls through the switch and does
	 * nothing.
	 */
	OnClickListener backClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				// Browser history comes first. After following two links, the first two presses
				// step back through the pages and the third press leaves the fragment.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					FragmentController.getInstance().chgFragment("back");
				}

				break;
			}

		}

	};

	/**
	 * Must run after findView, because it dereferences webView. It also fills pageUrl and
	 * pageTitle, which fillView uses straight after.
	 */
	private void initWebSettings() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(true);
		// getArguments() is dereferenced without a check, so callers must pass a Bundle. A missing
		// key leaves the url or the title null.
		Bundle bundle = getArguments();
		pageUrl = bundle.getString("webUrl");
		pageTitle = bundle.getString("webTitle");

	}

	private void fillView() {
		initWebSettings();
		titleView.setText(pageTitle);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new PageWebViewClient());
		webView.loadUrl(pageUrl);
	}

	/**
	 * Requires rootView to be inflated first, since every lookup goes through it.
	 */
	private void findView() {
		backIcon = (ImageView) rootView.findViewById(R.id.iv_back);
		titleView = (TextView) rootView.findViewById(R.id.tv_webview_title);
		webView = (WebView) rootView.findViewById(R.id.webview);
		backIcon.setOnClickListener(backClickListener);
		
		TextView tvBack= (TextView)V.f(rootView, R.id.tv_back);
		// The text back button is shown only in the "obtenix.device" start mode and hidden
		// otherwise.
		if(PluginCommon.start_mode.equals("obtenix.device")){
			tvBack.setVisibility(View.VISIBLE);
			tvBack.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					FragmentController.getInstance().chgFragment("back");
				}});
		}else{
			tvBack.setVisibility(View.GONE);
		}
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_webview, container, false);

		HostInterfaceManager.getHostApplicationItf()
				.getApplication();

		// findView must come before fillView, because fillView uses the webView and titleView that
		// findView assigns.
		findView();

		fillView();

		FragmentSwitcher.showFragment("");
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onShow() {
		super.onShow();
	}

	@Override
	public String getRealName() {
		return "WebShow";
	}

	private class PageWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			FragmentSwitcher.popFragment();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("http:") || url.startsWith("https:")) {
				return false;
			}

			// Links with other schemes are handed to the system
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No installed app handles this scheme; the link is ignored.
			}
			// Returning true stops the WebView from loading the URL, whether or not an activity
			// was found.
			return true;
		}
	}
}
