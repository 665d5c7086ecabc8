/*
 * Shows the store web pages in a WebView and keeps its own back stack of page URLs in urls.
 * shouldOverrideUrlLoading pushes each followed link onto the stack. The back icon, the back label
 * and a script key code pop entries from it. The header shows each page title from the
 * WebChromeClient, and the first title seen marks the home page, so back from a page with that
 * title leaves the fragment. onPageFinished records curUrl and shows or hides the detail button
 * bar. The service button and a key code take a product id from curUrl, put it in the host global
 * map and start customer service. Scripts can also submit a function code through qmcall, and
 * topicHandler turns the server reply into a FriendInfo and starts a call.
 */
package com.renbenix.plugin.substitute.fragment.sub;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.NBFunctionCodeInfo;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.PreferenceUtil;
import com.obtenix.qmsdk.QMCoreApi;

import java.util.ArrayList;
import java.util.List;

public class SubShop extends BaseFragment implements View.OnClickListener {
    private View _layout;
    private TextView tv_shop_title;
    private ImageView iv_back;
    private WebView webView;
    /**
     * Back stack of page URLs. Entry 0 is the store home URL added in initView, and the last entry
     * is the page that back treats as current. Back only pops while two or more entries remain, so
     * the home URL is never popped.
     */
    private List<String> urls=new ArrayList<>();
    /**
     * Default value until initView replaces it with the store_url resource plus the account query.
     * isShopUrl compares page hosts against whatever this holds.
     */
    String url="http://shop.example:28057/shop/catalog/first.html";
    /**
     * Title of the first page that reported one, taken as the home page title. Back actions leave
     * the fragment instead of popping when the header shows this title.
     */
    private String fristTitle="";
    /**
     * URL of the last finished page, set in onPageFinished. It decides the detail-page actions and
     * is the source of the product id.
     */
    private String curUrl="";
    /**
     * While set, the next intercepted link is not pushed onto urls, and the flag clears itself.
     */
    boolean isback=false;
    private LinearLayout btn_layout;
    private ImageView iv_service_online;
    private ImageView iv_add_order;
    TextView tv_back;
    @Override
    public String getRealName() {
        return "SubShop";
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built only once. The retained _layout is returned as is until onDestroyView
        // clears it.
        if (_layout == null) {
            _layout =
                    inflater.inflate(R.layout.fragment_contact_shop, container, false);

            iv_back = (ImageView) _layout.findViewById(R.id.iv_back);
            tv_back=V.f(_layout,R.id.tv_back);
            tv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back from the label. With urls [A, B, C] and a title other than the first
                    // one, C is removed and B is loaded again. With a single entry, or with the
                    // home title showing, the fragment is left.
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
            // The online service button is visible only in the obtenix.device start mode.
            if (PluginCommon.start_mode.equals("obtenix.device")) {
                iv_service_online.setVisibility(View.VISIBLE);
            } else {
                iv_service_online.setVisibility(View.GONE);
            }
            iv_back.setOnClickListener(this);
        iv_add_order.setOnClickListener(this);
            iv_service_online.setOnClickListener(this);
            // Clients and the script bridge are installed before the first load, so the home page
            // already reaches onPageFinished and onReceivedTitle.
            setWebViewConfig();
            url= ResourceStrings.getString(R.string.store_url);
            // The query carries the user's service provider flag, the account identity and the
            // Base64 of the stored password.
            url=url+"?e.service_provider_flag="+ HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag()+"&e.account="+
                    PreferenceUtil.getInstance().getIdentity()+"&e.password="+ CommonUtils.base64Encode(PreferenceUtil.getInstance().getPassword().getBytes());
            // Seeds the back stack with the home URL before loading it.
            urls.add(url);
            webView.loadUrl(url);
        }
        // Runs on every initView call, not only the first. In device mode on tvdev devices, the
        // on-screen back and add-order controls are hidden and TV-styled images are used.
        if (PluginCommon.start_mode.equals("obtenix.device")&&CommonUtils.judgeFunction("tvdev")) {
            iv_back.setVisibility(View.GONE);
            tv_back.setVisibility(View.GONE);
            iv_add_order.setVisibility(View.GONE);
            iv_service_online.setImageResource(R.drawable.tv_service_on_line);
            iv_add_order.setImageResource(R.drawable.tv_addorderpic);
        }
        // Set each time the view is returned. Each intercepted link sets the same key to 3.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1000);
        return _layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_order://添加订单
                // Runs the page's own addOrder script function.
                webView.loadUrl("javascript:addOrder()");
                break;
            case R.id.iv_back:
                if(urls.size()>=2){
                    if(fristTitle.equals(tv_shop_title.getText().toString())){
                        FragmentController.getInstance().chgFragment("back");
                    }else {
                        urls.remove(urls.size() - 1);
                        String back = urls.get(urls.size() - 1);
                        HostInterfaceManager.getHostApplicationItf().addlog("back=" + back);
                        isback = false;
                        webView.loadUrl(back);
                    }
                }else {
                    FragmentController.getInstance().chgFragment("back");
                }
                break;
            case R.id.iv_service_online:
                // When the lowest bit of the user's option flags is set, only a no-service toast
                // is shown.
                if((HostInterfaceManager.getHostApplicationItf().get_me().getOption() & 0x0001) == 0x0001){
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.no_service));
                }else {
                    Log.e("sub","curUrl="+curUrl);
                    String curId="";
                    if(!curUrl.equals("")){
                        // The product id is the text between "product/" and the next ".html". For
                        // .../product/123.html?is_detail=true, start+8 skips the eight characters
                        // of "product/" and curId becomes 123. If either marker is missing, curId
                        // stays empty.
                        int start = curUrl.indexOf("product/");
                        int end = start >= 0 ? curUrl.indexOf(".html", start + 8) : -1;
                        if (end >= 0) {
                            curId = curUrl.substring(start + 8, end);
                        }
                    }
                    Log.e("sub","curId="+curId);
                    // The id reaches customer service through the host global map, so it must be
                    // stored before callKefu runs.
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("productId", curId);
                    CommonUtils.callKefu();
                }
                break;
        }
    }

    private void setWebViewConfig() {
        webView.setFocusable(true);
        webView.requestFocus();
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
                curUrl=url;
                // Detail pages are marked by is_detail=true in their URL. Only there is the button
                // bar shown, and the add-order button stays hidden on tvdev devices.
                if(url.contains("is_detail=true")){
                btn_layout.setVisibility(View.VISIBLE);
                    if(PluginCommon.start_mode.equals("obtenix.device")&&CommonUtils.judgeFunction("tvdev")){
                        iv_add_order.setVisibility(View.GONE);
                    }
                }else {
                    btn_layout.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime",3);
                // The link target is pushed so that back can return to it. A set isback skips one
                // push instead.
                if(!isback){
                Log.e("sub","url="+url);
                urls.add(url);
            }else {
                isback=false;
                }
                // Loading here and returning true keeps every link inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });


        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((WebView) v).requestDisallowInterceptTouchEvent(true);
                // Parent views are told not to intercept the gesture, so the page can scroll
                // itself. Returning false still lets the WebView handle the event.
                return false;
            }
        });

        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.e("sub", "title==" + title);
                // Only the first title received is kept as the home title, while every title
                // updates the header.
                if (fristTitle.equals("")) {
                    fristTitle = title;
                }
                tv_shop_title.setText(title);
            }

        };

        // 设置setWebChromeClient对象
        webView.setWebChromeClient(wvcc);
        // Page scripts reach JsToJava through a global object named shareKeyDown.
        webView.addJavascriptInterface(new JsToJava(), "shareKeyDown");
        HostInterfaceManager.getHostApplicationItf().addlog("setWebViewConfig finish.");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is destroyed and the layout and history dropped, so the next initView
        // inflates and loads afresh.
        webView.destroy();
        webView = null;
        _layout = null;
        urls.clear();
    }

    private void toastMsg(final String msg) {
    }

    /**
     * True only when the target's host equals, ignoring case, the host of the current store url. A
     * missing host in url gives false.
     */
    private boolean isShopUrl(String target) {
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(target).getHost());
    }
    /**
     * Receives the server reply to the function-code submission from qmcall. Both outcomes first
     * pop the progress fragment that qmcall showed.
     */
    ResultCallback topicHandler = new ResultCallback() {
        @Override
        public void onError(int error)
        {
            FragmentSwitcher.popFragment();
            HostInterfaceManager.getHostApplicationItf().addlog("error="+error);
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.calling_fail));
        }

        @Override
        public void processMessage(String s) {
            FragmentSwitcher.popFragment();
            HostInterfaceManager.getHostApplicationItf().addlog("success="+s);
            // The topic id is the second "/"-separated segment and must parse as a long. For a
            // reply room/42 the friend id becomes 42, and the whole reply, trimmed and stripped of
            // quotes, becomes the topic.
            String topicId=s.split("/")[1];
            FriendInfo friendInfo=new FriendInfo();

            friendInfo.setUser_name(ResourceStrings.getString(R.string.shop));
            friendInfo.setFriend_id(Long.valueOf(topicId));
            friendInfo.setTopic_tome(s.trim().replace("\"",""));
            friendInfo.setUser_online(2);
            UserInfo selfInfo = HostInterfaceManager.getHostApplicationItf().get_me();
            // A call mode is chosen only when there is no self info or the user's online state is
            // 2. Otherwise a network-disconnected toast is shown.
            if(selfInfo == null || selfInfo.getUser_online() == 2){
                CommonUtils.selCallMod(friendInfo);
            }else {
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.network_disconnected));
            }

        }
    };

    // 与js交互时用到的方法，在js里直接调用的
    public class JsToJava {
        @JavascriptInterface
        public void jsMethod(final int keyCode, String paramFromJS) {
            HostInterfaceManager.getHostApplicationItf().addlog("keyCode="+keyCode);
            // Bridge methods are invoked off the UI thread, so the view and WebView work is posted
            // to it.
            getOwner().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Key events are ignored unless the page now shown is on the store host.
                    if(!isShopUrl(webView.getUrl())){
                        return;
                    }
                    switch (keyCode){
                        case 48://返回
                            // During an incoming or outgoing call, this key ends all calls instead
                            // of navigating.
                            if(FragmentController.getInstance().currentTag != null
                                    && (FragmentController.getInstance().currentTag.equals("call_in")
                                    || FragmentController.getInstance().currentTag.equals("call_out"))){
                                QMCoreApi.byeAll();
                                return;
                            }
                            HostInterfaceManager.getHostApplicationItf().addlog("urls.size()="+urls.size());
                            // Same pop-or-leave rule as the back icon.
                            if(urls.size()>=2){
                                if(fristTitle.equals(tv_shop_title.getText().toString())){
                                    FragmentController.getInstance().chgFragment("back");
                                }else {
                                    urls.remove(urls.size() - 1);
                                    String back = urls.get(urls.size() - 1);
                                    HostInterfaceManager.getHostApplicationItf().addlog("back=" + back);
                                    isback = false;
                                    webView.loadUrl(back);
                                }
                            }else {
                                FragmentController.getInstance().chgFragment("back");
                            }
                            break;
                        case 50://加订单
                            // Add order runs only on a detail page.
                            if(curUrl.contains("is_detail=true")){
                                webView.loadUrl("javascript:addOrder()");
                            }
                            break;
                        // Outside a call, this key opens customer service for the shown product,
                        // but only on a detail page. It uses the same option-bit check and id
                        // extraction as the service button.
                        case 49:
                            if(FragmentController.getInstance().currentTag != null
                                    && (FragmentController.getInstance().currentTag.equals("call_in")
                                    || FragmentController.getInstance().currentTag.equals("call_out"))){
                                QMCoreApi.byeAll();
                                return;
                            }
                            if(curUrl.contains("is_detail=true")){
                                if((HostInterfaceManager.getHostApplicationItf().get_me().getOption() & 0x0001) == 0x0001){
                                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.no_service));
                                }else {
                                    Log.e("sub","curUrl="+curUrl);
                                    String curId="";
                                    if(!curUrl.equals("")){
                                        int start = curUrl.indexOf("product/");
                                        int end = start >= 0 ? curUrl.indexOf(".html", start + 8) : -1;
                                        if (end >= 0) {
                                            curId = curUrl.substring(start + 8, end);
                                        }
                                    }
                                    Log.e("sub","curId="+curId);
                                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("productId", curId);
                                    CommonUtils.callKefu();
                                }
                            }
                            break;
                    }
                }
            });

        }

        @JavascriptInterface
        public void qmcall(final String code,String paramFromJS) {
            HostInterfaceManager.getHostApplicationItf().addlog("code="+code);
            getOwner().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Submits the page-supplied code as type 1, option "2" after showing a
                    // progress fragment. topicHandler pops that fragment and handles the reply.
                    NBFunctionCodeInfo nbFunctionCodeInfo=new NBFunctionCodeInfo();
                    nbFunctionCodeInfo.setFunctionCode(code);
                    nbFunctionCodeInfo.setCodeType(1);
                    nbFunctionCodeInfo.setOption("2");
                    FragmentSwitcher.showFragment("");
                    HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/functioncodesubmit", "codeinfo", nbFunctionCodeInfo, topicHandler);
                }
            });

        }
    }
}
