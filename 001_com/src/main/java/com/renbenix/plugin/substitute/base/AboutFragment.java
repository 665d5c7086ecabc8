/*
 * Builds an about screen that shows the host app's icon, the platform and plugin names and
 * versions, and a link to the agreement, and sends every navigation through the FragmentController
 * singleton. initView inflates the layout, then findView must run before fillView, because
 * fillView writes into the views that findView looks up. The back icon and the agreement link
 * share one listener that switches on view id, while a hidden area opens the ICE server settings
 * screen after three taps. Key presses go through onKeyDown, which consumes only Back and sends
 * key 0 back a screen.
 */
package com.renbenix.plugin.substitute.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.HostMethodUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;

public class AboutFragment extends BaseFragment {
    private ImageView backButton;
    private TextView  pluginVersion,pluginName;
    private  TextView platformVersion;
    private  TextView platformName;

    private  TextView agreementLink;
    private ImageView logo;
    private  View rootView;
    private Context context;

    /**
     * Counts taps on the hidden area; it is reset to zero whenever the view is built and after the
     * third tap opens the settings screen.
     */
    int clickCount = 0;
    private LinearLayout clickArea;

    private void fillView() {
        String pluginVer = "";
        PackageInfo pi;
        // The logo is the host application's launcher icon, looked up by the icon resource id in
        // its ApplicationInfo.
        Drawable icon = HostInterfaceManager.getHostApplicationItf().getApplication().getResources().getDrawable(HostInterfaceManager.getHostApplicationItf().getApplication().getApplicationInfo().icon);
		logo.setImageDrawable(icon);

        try {
            // The platform version comes from the package info of the host context set in
            // initView; flag 0 asks for no extra data.
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            pi = null;
        }
        platformName.setText(HostMethodUtils.get_app_name()+ResourceStrings.getString(R.string.platform));
        pluginName.setText(HostMethodUtils.get_app_name()+ResourceStrings.getString(R.string.plugin));
        String platformVer = pi.versionName;
        // Concatenating onto the empty string turns whatever the global map holds into text, so a
        // missing entry is shown as the word null.
        pluginVer = pluginVer + HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("plugin_verion");

        platformVersion.setText(ResourceStrings.getString(R.string.version_)+platformVer);
        pluginVersion.setText(ResourceStrings.getString(R.string.version_) + pluginVer);

        // Html.fromHtml underlines the agreement title and wraps it in corner brackets so it reads
        // as a link.
        agreementLink.setText(Html.fromHtml("《<u>" + ResourceStrings.getString(R.string.agreement_) + "</u>》"));
        // Clicks go to the shared clickListener, which opens the agreement only when neither the
        // "nb" nor the "txcx" function is enabled.
        agreementLink.setOnClickListener(clickListener);

    }

    private void findView() {
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        agreementLink = (TextView) rootView.findViewById(R.id.tv_aboutus_agree);
        platformVersion = (TextView) rootView.findViewById(R.id.tv_aboutus_version_platform);
        pluginVersion = (TextView) rootView.findViewById(R.id.tv_aboutus_version_plugin);
        logo = (ImageView) rootView.findViewById(R.id.iv_aboutus_logo);
        platformName = (TextView) rootView.findViewById(R.id.tv_platform);
        pluginName = (TextView) rootView.findViewById(R.id.tv_plugin);

        backButton.setOnClickListener(this.clickListener);

        // tv_back is forced visible here and hidden again only in the device start mode below; it
        // goes back exactly like the back icon.
        TextView tvExit=(TextView) V.f(rootView,R.id.tv_back);
        tvExit.setVisibility(View.VISIBLE);
        tvExit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });

        // The agreement link is visible only when the "about" function is enabled; fillView still
        // sets its text and listener either way.
        if(CommonUtils.judgeFunction("about"))
        {
            agreementLink.setVisibility(View.VISIBLE);
        }
        else
        {
            agreementLink.setVisibility(View.GONE);
        }
        TextView fkbutton=(TextView)V.f(rootView,R.id.btn_fk);
        fkbutton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                FragmentController.getInstance().chgFragment(CommentFragment.class.getName());
            }
        });
        // In "obtenix.device" start mode with the "tvdev" function on, the back icon, the text
        // exit and the feedback button are all hidden, which leaves navigation to the keys handled
        // in onKeyDown.
        if(PluginCommon.start_mode.equals("obtenix.device"))
        {
            if(CommonUtils.judgeFunction("tvdev"))
            {
                backButton.setVisibility(View.GONE);
                tvExit.setVisibility(View.GONE);
                fkbutton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_aboutus, container, false);
        // The host application, not the plugin activity, is the context, so getPackageName and
        // getPackageManager in fillView report the host package.
        context = HostInterfaceManager.getHostApplicationItf().getApplication();
        findView();
        fillView();
        //隐形功能
        clickArea=(LinearLayout) V.f(rootView, R.id.click_view);
        clickCount = 0;
        clickArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: the first and second taps only count; the third resets the counter to 0
                // and switches to IceServerSetFragment, so the next opening needs three more taps.
                clickCount++;
                if (clickCount >= 3) {
                    clickCount = 0;
                    FragmentController.getInstance().chgFragment(IceServerSetFragment.class.getName());
                }
            }
        });
        return rootView;
    }

    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View clickView) {
            int id = clickView.getId();
            // Ids not listed fall to default and do nothing, so this listener acts only on iv_back
            // and tv_aboutus_agree.
            switch (id) {
                case R.id.iv_back:
                    FragmentController.getInstance().chgFragment("back");
                    break;
                case R.id.tv_aboutus_agree:
                    if(!CommonUtils.judgeFunction("nb")&&!CommonUtils.judgeFunction("txcx"))
                        FragmentController.getInstance().chgFragment(AgreementFragment.class.getName());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public String getRealName() {
        return "Aboutus";
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Each case calls toastMsg unless noted; breaking out hands the key to
        // BaseFragment.onKeyDown, which reports it as not consumed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:

                toastMsg("up--->");
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    toastMsg("down--->");
                }

                break;
            case KeyEvent.KEYCODE_0:


                toastMsg("0--->");
                // Key 0 works as a back command for remote controls, yet it still reaches the
                // super call below.
                FragmentController.getInstance().chgFragment("back");
                break;
            case KeyEvent.KEYCODE_1:

                toastMsg("1--->");
                break;
            case KeyEvent.KEYCODE_2:

                toastMsg("2--->");
                break;
            case KeyEvent.KEYCODE_3:

                toastMsg("3--->");
                break;
            case KeyEvent.KEYCODE_4:

                toastMsg("4--->");
                break;
            case KeyEvent.KEYCODE_5:

                toastMsg("5--->");
                break;
            case KeyEvent.KEYCODE_6:

                toastMsg("6--->");
                break;
            case KeyEvent.KEYCODE_7:

                toastMsg("7--->");
                break;
            case KeyEvent.KEYCODE_8:

                toastMsg("8--->");
                break;
            case KeyEvent.KEYCODE_9:

                toastMsg("9--->");
                break;

            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_PAGE_UP:
                toastMsg("page up--->");
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_PAGE_DOWN:
                toastMsg("page down--->");
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                toastMsg("voice down--->");
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                toastMsg("voice up--->");
                break;
            case KeyEvent.KEYCODE_BACK:
                toastMsg("back--->");
                // Returning true reports Back as consumed to the caller; this fragment itself does
                // not navigate on it.
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                toastMsg("left--->");
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                toastMsg("right--->");
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                toastMsg("enter--->");
                break;
            case KeyEvent.KEYCODE_INFO:
                toastMsg("info--->");
                break;
            case KeyEvent.KEYCODE_SETTINGS:
                toastMsg("setting--->");
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onShow() {
        super.onShow();

    }

    private void toastMsg(String msg) {
    }

}
