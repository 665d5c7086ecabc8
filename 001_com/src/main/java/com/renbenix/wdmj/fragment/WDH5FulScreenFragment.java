/*
 * Shows an HTML article full screen. The fragment arguments carry a JSON bean whose content is
 * rendered in a WebView with JavaScript enabled and whose title fills the header. The inflated
 * layout is cached in _layout, so only the first initView call binds widgets and reads the
 * arguments; later calls return the same view. Both the back icon and the back text ask the
 * fragment controller to go back, and every initView call writes 1000 under "iswitchtime" in the
 * host's global map.
 */
package com.renbenix.wdmj.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.renbenix.wdmj.entity.SuggestBean;

public class WDH5FulScreenFragment extends BaseFragment implements View.OnClickListener{
    private TextView tv_shop_title;
    private WebView webView;
    private ImageView iv_back;
    private View _layout;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the layout is built only once, arguments changed after the first creation are
        // never applied to the page.
        if (_layout == null){
            _layout = inflater.inflate(R.layout.fragment_wd_suggest,container,false);
            iv_back = (ImageView) _layout.findViewById(R.id.iv_back);
            TextView tv_back=(TextView) V.f(_layout,R.id.tv_back);
            tv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentController.getInstance().chgFragment("back");
                }
            });
            webView = (WebView) _layout.findViewById(R.id.webview_shop);
            tv_shop_title = (TextView) _layout.findViewById(R.id.tv_shop_title);
            iv_back.setOnClickListener(this);
            Bundle arguments = getArguments();
            // Without arguments, the WebView and title keep whatever the layout defines.
            if (arguments != null){
                String bean = "";
                try {
                    // A missing key yields "1" as the JSON text, and if getString throws, bean
                    // stays the empty string.
                    bean = arguments.getString("SuggestBean","1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SuggestBean suggestBean = JsonUtils.jsonToBean(bean,SuggestBean.class);
                String special_content = suggestBean.getContent();
                Log.e("sub","special_content="+special_content);
                webView.getSettings().setJavaScriptEnabled(true);
                // With a null base URL, relative links in the content have no page address to
                // resolve against; the HTML text is read as UTF-8.
                webView.loadDataWithBaseURL(null,special_content,"text/html", "utf-8", null);
                tv_shop_title.setText(suggestBean.getTitle());
            }
        }
        // Written on every view creation, including when the cached layout is reused.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1000);
        return _layout;
    }

    @Override
    public void onClick(View view) {
        // Only the back icon uses this listener; the back text has its own listener with the same
        // effect.
        switch (view.getId()){
            case R.id.iv_back:
                FragmentController.getInstance().chgFragment("back");
                break;
        }
    }

    /**
     * 销毁该Fragment的视图
     * */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }



    @Override
    public String getRealName() {
        return "WDH5FulScreen";
    }
}
