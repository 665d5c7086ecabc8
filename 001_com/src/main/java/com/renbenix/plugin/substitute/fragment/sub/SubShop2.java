/*
 * Store WebView fragment that keeps only the home page and one level of links in place. From the
 * home page a followed link loads here and is pushed onto urls. A link from any deeper page opens
 * SubShop3, with the URL in the shopurl extra. initView builds the views and WebView clients once,
 * and onShow calls refreshHTML so that each showing reloads the store home and resets the history.
 * The header title, the detail button bar and the customer-service product id follow the title and
 * curUrl recorded by the clients.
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
import com.renbenix.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class SubShop2 extends BaseFragment implements View.OnClickListener {
    private View _layout;
    private TextView tv_shop_title;
    private ImageView iv_back;
    private WebView webView;
    /**
     * Holds at most two entries in this flow: the home URL from refreshHTML and one link pushed
     * while only the home entry exists.
     */
    private List<String> urls = new ArrayList<>();
    String url = "http://shop.example:28057/shop/catalog/first.html";
    private String fristTitle = "";
    private String curUrl = "";
    private LinearLayout btn_layout;
    private ImageView iv_service_online;
    private ImageView iv_add_order;
    private TextView tv_back;

    @Override
    public String getRealName() {
        return "SubShop2";
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and clients are created once. Because onDestroyView keeps _layout, later calls
        // return the same view.
        if (_layout == null) {
            _layout =
                    inflater.inflate(R.layout.fragment_contact_shop2, container, false);

            iv_back = (ImageView) _layout.findViewById(R.id.iv_back);
            tv_back=V.f(_layout,R.id.tv_back);
            tv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back from the label pops to the previous URL when two entries exist and the
                    // title differs from the first title. Otherwise it leaves the fragment.
                    if(urls.size()>=2){
                        if(fristTitle.equals(tv_shop_title.getText().toString())){
                            FragmentController.getInstance().chgFragment("back");
                        }else {
                            urls.remove(urls.size() - 1);
                            String back = urls.get(urls.size() - 1);
                            Log.e("sub", "back=" + back);
                            webView.loadUrl(back);
                        }
                    }else {
                        FragmentController.getInstance().chgFragment("back");
                    }}
            });
            iv_service_online = (ImageView) _layout.findViewById(R.id.iv_service_online);
            webView = (WebView) _layout.findViewById(R.id.webview_shop);
            tv_shop_title = (TextView) _layout.findViewById(R.id.tv_shop_title);
            btn_layout = V.f(_layout, R.id.btn_layout);
            iv_add_order = V.f(_layout, R.id.iv_add_order);
            if (PluginCommon.start_mode.equals("obtenix.device")) {
                iv_service_online.setVisibility(View.VISIBLE);
            } else {
                iv_service_online.setVisibility(View.GONE);
            }
            iv_back.setOnClickListener(this);
            iv_add_order.setOnClickListener(this);
            iv_service_online.setOnClickListener(this);
            setWebViewConfig();
        }
        // Reset to 1000 on each initView. A link followed from the home page sets it to 3.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1000);
        return _layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_order://添加订单
                webView.loadUrl("javascript:addOrder()");
                break;
            case R.id.iv_back://返回
                // The back icon only navigates within the page history. On the home page or with
                // one entry it does nothing, unlike the back label, which leaves the fragment.
                if (urls.size() >= 2 && !fristTitle.equals(tv_shop_title.getText().toString())) {
                    urls.remove(urls.size() - 1);
                    String back = urls.get(urls.size() - 1);
                    Log.e("sub", "back=" + back);
                    webView.loadUrl(back);
                }
                break;
            case R.id.iv_service_online://在线客服
                // When the lowest bit of the user's option flags is set, only a no-service toast
                // is shown.
                if ((HostInterfaceManager.getHostApplicationItf().get_me().getOption() & 0x0001) == 0x0001) {
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.no_service));
                } else {
                    Log.e("sub", "curUrl=" + curUrl);
                    String curId = "";
                    if (!curUrl.equals("")) {
                        // For .../product/77.html the id is 77. Without both markers the id stays
                        // empty.
                        int start = curUrl.indexOf("product/");
                        int end = start >= 0 ? curUrl.indexOf(".html", start + 8) : -1;
                        if (end >= 0) {
                            curId = curUrl.substring(start + 8, end);
                        }
                    }
                    Log.e("sub", "curId=" + curId);
                    // The id must be in the host global map before callKefu runs.
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("productId", curId);

                    CommonUtils.callKefu();
                }
                break;
        }
    }

    private void setWebViewConfig() {
        webView.setFocusable(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        //设置解码格式
        webSettings.setDefaultTextEncodingName("UTF-8");

        webSettings.setLoadWithOverviewMode(true);//缩放至屏幕大小
        webSettings.setUseWideViewPort(true);//将图片调整到适应webview的大小
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                curUrl = url;
                // The button bar appears only for URLs carrying is_detail=true.
                if (url.contains("is_detail=true")) {//是否是详情页面
                    btn_layout.setVisibility(View.VISIBLE);
                } else {
                    btn_layout.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Exactly one entry means the home page is showing, so the link loads here and
                // becomes the second entry. With any other count, the URL goes to SubShop3 and
                // this WebView keeps its page.
                if (urls.size() == 1) {
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 3);
                    Log.e("sub", "url=" + url);
                    urls.add(url);
                    view.loadUrl(url);
                } else {
                    Bundle extras = new Bundle();
                    extras.putString("shopurl", url);
                    FragmentController.getInstance().chgFragment(SubShop3.class.getName(), extras);
                }
                return true;
            }
        });


        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((WebView) v).requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.e("sub", "title==" + title);
                // The first title received after creation marks the home page. refreshHTML does
                // not reset it.
                if (fristTitle.equals("")) {
                    fristTitle = title;
                }
                tv_shop_title.setText(title);
            }

        };

        // 设置setWebChromeClient对象
        webView.setWebChromeClient(wvcc);
    }

    @Override
    public void onDestroyView() {
        // The WebView, layout and history stay alive, so the fragment can be shown again without
        // rebuilding.
        super.onDestroyView();

    }

    @Override
    public void onShow() {
        super.onShow();
        // Reloading on every show discards the link history.
        refreshHTML();
    }

    /**
     * Needs webView from initView. It clears the history, rebuilds the store URL with the provider
     * flag, account and Base64 password query, seeds urls with it and loads it.
     */
    public void refreshHTML() {
        urls.clear();
        url = ResourceStrings.getString(R.string.store_url);
        url = url + "?e.service_provider_flag=" + HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag() + "&e.account=" +
                PreferenceUtil.getInstance().getIdentity() + "&e.password=" + CommonUtils.base64Encode(PreferenceUtil.getInstance().getPassword().getBytes());
        urls.add(url);
        webView.loadUrl(url);
    }
}
