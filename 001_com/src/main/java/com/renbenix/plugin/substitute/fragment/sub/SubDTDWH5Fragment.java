/*
 * Shows a friend's map location in a WebView. The page URL is built from the server base string,
 * the current user's id and the "fId" fragment argument. Both back controls first step back
 * through the WebView history and leave the fragment only when there is none. Links open in the
 * same WebView and each one is added to urls. The host's global map key "iswitchtime" is set to
 * 1000 every time the view is created and to 3 whenever a link is followed.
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
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc ：好友地图定位H5页面
 */
public class SubDTDWH5Fragment extends BaseFragment implements View.OnClickListener {
    private View _layout;
    private ImageView iv_back;//返回按钮
    private WebView webView;
    private ImageView iv_add_order;
    private ImageView iv_service_online;
    private List<String> urls = new ArrayList<>();
    String url = "";
    TextView tv_back;
    private TextView tv_shop_title;


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is built and the page loaded only once. Later calls reuse _layout without
        // reloading but still reset "iswitchtime" to 1000.
        if (_layout == null) {
            _layout = inflater.inflate(R.layout.fragment_jksj_h5, container, false);
            iv_back = _layout.findViewById(R.id.iv_back);
            //返回键
            tv_back = (TextView) V.f(_layout, R.id.tv_back);
            tv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        FragmentController.getInstance().chgFragment("back");
                    }
                }
            });
            iv_service_online = _layout.findViewById(R.id.iv_service_online);
            webView = _layout.findViewById(R.id.webview_shop);
            tv_shop_title = _layout.findViewById(R.id.tv_shop_title);
            iv_add_order = (ImageView) V.f(_layout, R.id.iv_add_order);
            iv_service_online.setVisibility(View.GONE);
            iv_add_order.setVisibility(View.GONE);
            iv_back.setOnClickListener(this);
            iv_add_order.setOnClickListener(this);
            iv_service_online.setOnClickListener(this);
            setWebViewConfig();
            tv_shop_title.setText(ResourceStrings.getString(R.string.dtdw));
            // getArguments() must be present and hold "fId". With user id 7 and fId "42", the URL
            // ends in "/web/frontH5/7/entry/watch/map_location?friend_id=42".
            url = getOwner().getResources().getString(R.string.MAIN_SERVER) + "/web/frontH5/" + HostInterfaceManager.getHostApplicationItf()
                    .get_me().getId() + "/entry/watch/map_location?friend_id="
                    + getArguments().getString("fId");
            Log.e("sub", "dtdw=" + url);
            urls.add(url);
            webView.loadUrl(url);
        }
        //设置最佳监视时间
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1000);
        return _layout;
    }


    private void setWebViewConfig() {
        webView.setFocusable(true);
        webView.requestFocus();
        WebSettings setting = webView.getSettings();
        setting.setUseWideViewPort(true);//设定支持viewport
        //是否允许在WebView中运行JavaScriptwindow.open方法打开窗口。默认为false。注意：此方法与 WebChromeClient.onCreateWindow有关联
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        //是否允许WebView内容访问文件数据。默认为true。
        setting.setAllowFileAccess(true);
        setting.setDefaultTextEncodingName("UTF-8");//设置编码格式
        setting.setLoadWithOverviewMode(true);//即宽度缩放
        setting.setUseWideViewPort(true);//调整到适合webview的大小
        //是否启用JavaScript
        setting.setJavaScriptEnabled(true);
        setting.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 3);
                urls.add(url);
                view.loadUrl(url);
                return true;
            }
        });
        // Asks the parents not to intercept touches, so drag and zoom gestures on the map reach
        // the page. Returning false still lets the WebView handle the event.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((WebView) v).requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.e("sub", "title==" + title);
            }
        };
        webView.setWebChromeClient(webChromeClient);
    }

    @Override
    public void onClick(View v) {
        // Only iv_back is handled here. iv_add_order and iv_service_online are hidden and have no
        // case, so their clicks do nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    FragmentController.getInstance().chgFragment("back");
                }
                return;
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
