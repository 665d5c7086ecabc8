/*
 * Shows a friend's trajectory map web page inside a WebView. On the first call, initView builds
 * the page URL from the MAIN_SERVER string, the current user's id and the "fId" argument, then
 * loads it. The inflated view is kept in _layout, so later initView calls reuse the same views and
 * page and only reset the "iswitchtime" entry in the host's global map. Links open inside the same
 * WebView, and both back controls step back through WebView history before leaving the fragment.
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
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 子账号端 轨迹地图（H5）界面
 */
public class SubHDGJH5Fragment extends BaseFragment implements View.OnClickListener {
    /**
     * Holds the cached root view. When it is non-null, the views and the WebView are already set
     * up.
     */
    private View _layout;

    private WebView webView;

    private ImageView iv_back;
    TextView tv_back;
    private ImageView iv_service_online;

    private TextView tv_shop_title;

    private ImageView iv_add_order;

    /**
     * Records the initial URL and every URL that is followed later.
     */
    private List<String> urls = new ArrayList<String>();

    String url = "";

    public SubHDGJH5Fragment(){
    }

    /**
     * The settings enable JavaScript, file access and UTF-8 text. A wide viewport with overview
     * mode makes the page fit the screen width.
     */
    private void setWebViewConfig() {
            webView.setFocusable(true);
            webView.requestFocus();
            WebSettings settings = webView.getSettings();

            settings.setUseWideViewPort(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setAllowFileAccess(true); // 允许访问文件
            settings.setDefaultTextEncodingName("UTF-8");
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setJavaScriptEnabled(true);
            settings.setLoadWithOverviewMode(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Each followed link sets "iswitchtime" to 3 in the host's global map, while
                    // initView sets it to 1000.
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 3);
                    urls.add(url);
                    view.loadUrl(url);
                    // Returning true after loadUrl keeps the navigation inside this WebView
                    // instead of passing it to another app.
                    return true;
                }
            });
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    WebView mWebView = (WebView) v;
                    // This stops parent views from intercepting the gesture, so the map can be
                    // dragged. Returning false still lets the WebView handle the touch.
                    mWebView.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });

            WebChromeClient webChromeClient = new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // The page title is only logged; tv_shop_title keeps the fixed title set in
                    // initView.
                    Log.e("sub", "title==" + title);
                }
            };
            webView.setWebChromeClient(webChromeClient);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(_layout == null) {
            _layout = inflater.inflate(R.layout.fragment_jksj_h5, container, false);
            iv_back = (ImageView) _layout.findViewById(R.id.iv_back);
            tv_back = (TextView) V.f(_layout,R.id.tv_back);
            tv_back.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The back text first steps back through page history, and leaves the fragment
                    // only when no history remains.
                    if(webView.canGoBack()){
                        webView.goBack();
                    }else{
                        FragmentController.getInstance().chgFragment("back");
                    }
                }
            });
            iv_service_online = (ImageView) _layout.findViewById(R.id.iv_service_online);
            webView = (WebView) _layout.findViewById(R.id.webview_shop);
            tv_shop_title = (TextView) _layout.findViewById(R.id.tv_shop_title);
            iv_add_order = (ImageView) V.f(_layout, R.id.iv_add_order);
            iv_service_online.setVisibility(View.GONE);
            iv_add_order.setVisibility(View.GONE);

            iv_back.setOnClickListener(this);
            iv_add_order.setOnClickListener(this);
            iv_service_online.setOnClickListener(this);

            setWebViewConfig();

            tv_shop_title.setText(ResourceStrings.getString(R.string.hdgj));
            // The arguments must contain "fId". For user id 42 and fId "7", the URL is the
            // MAIN_SERVER string followed by
            // "/web/frontH5/42/entry/watch/map_trajectory?friend_id=7".
            url = getOwner().getResources().getString(R.string.MAIN_SERVER) + "/web/frontH5/" + HostInterfaceManager.getHostApplicationItf().get_me().getId() + "/entry/watch/map_trajectory?friend_id="+getArguments().getString("fId");
            urls.add(url);
            webView.loadUrl(url);
        }
        // This runs on every initView, including when the cached layout is reused.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1000);
        return _layout;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Only iv_back is acted on. The other two views that share this listener are hidden in
        // initView.
        if (i == R.id.iv_back) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                FragmentController.getInstance().chgFragment("back");
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public String getRealName() {
        return "SubJKSJH5";
    }
}
