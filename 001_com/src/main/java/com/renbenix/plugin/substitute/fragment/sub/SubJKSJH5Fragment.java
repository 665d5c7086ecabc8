/*
 * Shows the health-data H5 page for the current user in an embedded WebView, with the page built
 * and loaded only once per fragment instance. initView inflates the layout, hides the add-order
 * and online-service icons, configures the WebView through setWebViewConfig and loads the URL;
 * later calls reuse the cached layout. Back controls step back through the WebView history before
 * leaving the fragment, and the global "iswitchtime" value is set to 1000 on each initView and to
 * 3 on each in-page navigation.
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
 * 本页面读取的URL: <MAIN_SERVER>/web/frontH5/<userid>/health_data
 */

public class SubJKSJH5Fragment extends BaseFragment implements View.OnClickListener {

    private View _layout;
    private ImageView iv_add_order, iv_back, iv_service_online;
    private WebView webView;
    private TextView tv_shop_title;
    /**
     * Each URL this WebView loads, starting with the health-data page, is appended here; repeats
     * are kept.
     */
    private List<String> urls = new ArrayList<String>();
    String url = "";
    TextView tv_back;

    /**
     * Must run after webView is found in initView, since every step dereferences it.
     */
    private void setWebViewConfig() {
        webView.setFocusable(true);
        webView.requestFocus();
        WebSettings webSet = webView.getSettings();
        webSet.setUseWideViewPort(true); // 网页宽度自适应屏幕宽度
        webSet.setJavaScriptCanOpenWindowsAutomatically(true);
        webSet.setAllowFileAccess(true);
        webSet.setDefaultTextEncodingName("UTF-8");
        webSet.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSet.setUseWideViewPort(true);// 将网页宽度设定为固定大小，如果是手机则是屏幕宽
        webSet.setJavaScriptEnabled(true);// 支持js交互
        webSet.setLoadWithOverviewMode(true);// 自适应屏幕大小

        // 在当前WebView中打开链接，并记录访问过的URL
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
            }

            // Returning true after loading the URL itself keeps every link inside this WebView
            // instead of handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 3);
                urls.add(url);
                view.loadUrl(url);
                return true;
            }
        });
        // 阻止父容器拦截触摸事件
        webView.setOnTouchListener(new View.OnTouchListener() {

            // Stops parent views from intercepting the touch so they don't take the page's scroll
            // gestures; returning false still lets the WebView handle the event.
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                ((WebView) v).requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        WebChromeClient webChromeClient = new WebChromeClient() {

            // The title is only logged; the header keeps the fixed jksj string set in initView.
            @Override
            public void onReceivedTitle(WebView view, String title) {

                super.onReceivedTitle(view, title);
                Log.e("sub", "title==" + title);
            }
        };
        webView.setWebChromeClient(webChromeClient);
    }


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {

        // Built once: on later calls the cached view, WebView and its history are returned as they
        // are.
        if (_layout == null) {
            _layout = inflater.inflate(R.layout.fragment_jksj_h5, container, false);
            iv_back = _layout.findViewById(R.id.iv_back);
            tv_back = V.f(_layout, R.id.tv_back);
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
            iv_add_order = V.f(_layout, R.id.iv_add_order);
            iv_service_online.setVisibility(View.GONE);
            iv_add_order.setVisibility(View.GONE);
            iv_back.setOnClickListener(this);

            iv_add_order.setOnClickListener(this);
            iv_service_online.setOnClickListener(this);

            setWebViewConfig();
            tv_shop_title.setText(ResourceStrings.getString(R.string.jksj));
            // For example a MAIN_SERVER value S and user id 42 give S/web/frontH5/42/health_data.
            url = getOwner().getResources().getString(R.string.MAIN_SERVER) + "/web/frontH5/" + HostInterfaceManager.getHostApplicationItf().get_me().getId() + "/health_data";
            urls.add(url);
            webView.loadUrl(url);

        }
        // Runs on every call, including reuse of the cached layout, overwriting the 3 written by
        // link navigation.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1000);
        return _layout;
    }


    @Override
    public void onClick(View v) {
        // Only iv_back is handled; clicks on the hidden add-order and service icons fall through
        // the switch.
        switch (v.getId()) {
            case R.id.iv_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    FragmentController.getInstance().chgFragment("back");
                }
                break;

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
