/*
 * Shows a server page for an order inside a WebView with JavaScript enabled: the refund form when
 * the "type" argument is "0", otherwise the complaint form. initView builds the view only once and
 * keeps it in rootView, so a returning fragment reuses the loaded page; onDestroy releases the
 * WebView. Followed links load in the same WebView and are appended to historyUrls. Both back
 * controls step back in WebView history before leaving the fragment. File pickers opened by the
 * page go through startActivityForResult with code 100, and onActivityResult returns the chosen
 * files. The fragment also writes an "iswitchtime" value to the host's global map.
 */
package com.renbenix.plugin.substitute.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the back icon and the two hidden buttons.
 */
public class ShopWebFragment extends BaseFragment implements android.view.View.OnClickListener{
	
	private View rootView;
	
	private ImageView backButton = null;


    private WebView webView;
    private ImageView onlineServiceButton;
    private ImageView addOrderButton;
    TextView backTextView;
    private TextView titleView;

    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending answer to the page's file chooser. It is set in onShowFileChooser, answered and
     * cleared in onActivityResult, and at most one is held.
     */
    public ValueCallback<Uri[]> uploadMessageLollipop;
    /**
     * Holds the start URL and each link taken through shouldOverrideUrlLoading. Back navigation
     * does not remove entries.
     */
    private List<String> historyUrls = new ArrayList<>();
    String currentUrl = "";
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view and the page load are created only on the first call; later calls return the
		// same rootView.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.fragment_jksj_h5, container,false);
			backButton = rootView.findViewById(R.id.iv_back);
            backTextView = (TextView) V.f(rootView,R.id.tv_back);
            backTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps back through the pages the WebView has visited and leaves the fragment
                    // only when there is no history left.
                    if(webView.canGoBack()){
                        webView.goBack();
                    }else
                         FragmentController.getInstance().chgFragment("back");
                }
            });
            onlineServiceButton = rootView.findViewById(R.id.iv_service_online);
			webView = (WebView) rootView.findViewById(R.id.webview_shop);
            titleView = rootView.findViewById(R.id.tv_shop_title);
            addOrderButton = (ImageView) V.f(rootView,R.id.iv_add_order);

            // Hidden, though their click listeners are still attached below.
            onlineServiceButton.setVisibility(View.GONE);
            addOrderButton.setVisibility(View.GONE);
			backButton.setOnClickListener(this);
			addOrderButton.setOnClickListener(this);
			onlineServiceButton.setOnClickListener(this);

			setWebViewConfig();
			// The arguments must contain "type", and any value other than "0" selects the
			// complaint form.
			String  type = getArguments().getString("type");
			String  orderId = getArguments().getString("orderId");
			if(type.equals("0")){
				titleView.setText(ResourceStrings.getString(R.string.tuikuan));
				 // For example, user id 42 and order id 7 give MAIN_SERVER +
				 // "/web/frontH5/42/entry/orderrefund/refundadd?order_id=7".
				 currentUrl = getOwner().getResources().getString(R.string.MAIN_SERVER) +
						"/web/frontH5/" + HostInterfaceManager.getHostApplicationItf().get_me().getId() +
						"/entry/orderrefund/refundadd?order_id=" + orderId;
			}
			else {
				titleView.setText(ResourceStrings.getString(R.string.tousu));
				 currentUrl = getOwner().getResources().getString(R.string.MAIN_SERVER) +  "/web/frontH5/" + HostInterfaceManager.getHostApplicationItf().get_me().getId() + "/entry/ordercomplaint/complaintadd?order_id=" + orderId;
			}
			// Records the start page first, ahead of any link URLs.
			historyUrls.add(currentUrl);
			webView.loadUrl(currentUrl);
		}
		// Runs on every initView, even when the view is reused, so each return sets the value back
		// to 1000; link clicks change it to 3.
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime",Integer.valueOf(1000));
		return rootView;
	}

	private void setWebViewConfig(){

		// Focus lets form fields in the page receive keyboard input.
		webView.setFocusable(true);
        webView.requestFocus();

        WebSettings webSetting = webView.getSettings();
        // Wide viewport together with overview mode makes the page start zoomed out to fit the
        // screen width.
        webSetting.setUseWideViewPort(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setDefaultTextEncodingName("UTF-8");
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Each link click sets the shared value, records the URL and loads it in this
                // view. Returning true stops the WebView from loading the same URL a second time
                // on its own.
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime",Integer.valueOf(3));
                historyUrls.add(url);
                view.loadUrl(url);
                return true;
            }

        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                WebView webView = (WebView) arg0;
                // Stops parent containers from taking the gesture so the page can scroll.
                // Returning false still lets the WebView handle the touch.
                webView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });




        WebChromeClient webChromeClient = new WebChromeClient() {
            //For Android 5.0+
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // An older pending callback is answered with null before it is replaced, because
                // the WebView expects each callback to be answered once.
                if (uploadMessageLollipop != null) {
                    uploadMessageLollipop.onReceiveValue(null);
                    uploadMessageLollipop = null;
                }

                uploadMessageLollipop = filePathCallback;

                // The intent is built from the page's chooser request, such as its accepted file
                // types.
                Intent intent = fileChooserParams.createIntent();
                try {
                    // Started from the fragment so the result reaches this fragment's
                    // onActivityResult with code 100.
                    startActivityForResult(intent, 100);
                } catch (ActivityNotFoundException e) {
                    // Returning false tells the WebView that no chooser opened, and the dropped
                    // callback is not kept.
                    uploadMessageLollipop = null;
                    HostInterfaceManager.getHostApplicationItf().toast("Cannot Open File Chooser");
                    return false;
                }

                return true;
            }
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The title is only logged; titleView keeps the text set in initView.
				Log.e("sub","title=="+title);
			}
        };
        webView.setWebChromeClient(webChromeClient);
	}

    @Override
    public void onDestroyView() {

        // The view is kept in rootView and reused, so nothing is released here.
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The kept view is only released when the fragment itself is destroyed.
        if (webView != null) {
            webView.stopLoading();
            // The WebView is detached from its parent before destroy is called.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == 100) {
                if (uploadMessageLollipop == null) {
                    return;
                }

                // parseResult gives null on cancel, and that null still answers the callback so
                // the page can ask again.
                Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);

                uploadMessageLollipop.onReceiveValue(results);
                uploadMessageLollipop = null;
            }
        } else {
            // On older versions only code 2 is handled; any other request code shows a failure
            // toast.
            if (requestCode == 2) {
                if (uploadMessage == null) {
                    return;
                }
                Uri result = null;
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    result = intent.getData();
                }
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            } else {
                HostInterfaceManager.getHostApplicationItf().toast("Failed to Upload Image");

            }
        }

	}

	@Override
	public void onClick(View view) {
		// Only the back icon has a case, so clicks on the two hidden buttons do nothing.
		switch (view.getId()) {
		case R.id.iv_back:
            // Like the text label, this steps back in WebView history before leaving the fragment.
            if (webView.canGoBack()){
                webView.goBack();
            }
            else
                 FragmentController.getInstance().chgFragment("back");
			break;
		}
	}
	
    @Override
    public String getRealName() {
        // Name reported to the base fragment code.
        return "SubJKSJH5";
    }

}
