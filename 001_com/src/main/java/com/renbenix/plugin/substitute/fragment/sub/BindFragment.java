/*
 * Shows the user's binding screen. A QR code is built from JSON holding only the user's own topic,
 * and a function code is requested from the server with code type 1. The server reply comes back
 * through the handler callback, which puts the code, or a network-error message, into tv_code.
 * Tapping the code sends the same request again. The code view is only made visible when
 * "bindingcode" is enabled.
 */
package com.renbenix.plugin.substitute.fragment.sub;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.c2c.BindQRInfo;
import com.renbenix.plugin.substitute.entity.NBFunctionCodeInfo;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.HostMethodUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.WakeLockMgr;
import com.obtenix.qmsdk.common.BitmapTool;

public class BindFragment extends BaseFragment
{
    private ImageView im_qr;
    private TextView tv_code;
    private ImageView iv_back;
    private TextView tv_sub_firstuse_info;
    private TextView tv_sub_firstuse_title;
    private TextView tv_sub_firstuse_noqr;
    private TextView tv_tips ;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_sub_bind_share, container, false);
        im_qr = (ImageView) v.findViewById(R.id.im_sub_firstuse_qr);
        iv_back = (ImageView) v.findViewById(R.id.iv_back);
        TextView tv_back = (TextView) V.f(v, R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        // On "tvdev" builds both back controls are hidden, and the 0 key handles leaving.
        if (CommonUtils.judgeFunction("tvdev")) {
            iv_back.setVisibility(View.GONE);
            tv_back.setVisibility(View.GONE);
        }

        tv_code = (TextView) v.findViewById(R.id.tv_sub_firstuse_code);
        tv_sub_firstuse_title = (TextView) v.findViewById(R.id.tv_sub_firstuse_title);
        tv_sub_firstuse_info = (TextView) v.findViewById(R.id.tv_sub_firstuse_info);
        tv_sub_firstuse_noqr = (TextView) v.findViewById(R.id.tv_sub_firstuse_noqr);
        tv_tips = (TextView) v.findViewById(R.id.tv_tips);

        tv_sub_firstuse_title.setText(ResourceStrings.getString(R.string.my_account));

        // The "face2face" build shows just the scan prompt. Other builds put the host app name and
        // a friend suffix around it.
        if (CommonUtils.judgeFunction("face2face")) {
            tv_sub_firstuse_info.setText(ResourceStrings.getString(R.string.scan_qr_code_add));
        } else {
            tv_sub_firstuse_info.setText(ResourceStrings.getString(R.string.scan_qr_code_add) + HostMethodUtils.get_app_name() + ResourceStrings.getString(R.string.scan_qr_code_add_friend));
        }
        tv_sub_firstuse_noqr.setVisibility(View.GONE);
        tv_code.setVisibility(View.GONE);
        // The code view stays hidden unless "bindingcode" is enabled, but the code request below
        // is sent either way.
        if (CommonUtils.judgeFunction("bindingcode")) {
            tv_code.setVisibility(View.VISIBLE);
        }
        tv_tips.setVisibility(View.GONE);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });

        // A tap repeats the initial request. The same handler replaces the text, so repeated taps
        // each overwrite the shown code.
        tv_code.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NBFunctionCodeInfo binduserinfo = new NBFunctionCodeInfo();
                binduserinfo.setCodeType(1);
                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/functioncoderequest", "codeinfo", binduserinfo, handler);
            }
        });

        NBFunctionCodeInfo binduserinfo = new NBFunctionCodeInfo();
        binduserinfo.setCodeType(1);
        // Sent during view creation. This works because the handler field is set when the fragment
        // object is constructed, before initView runs.
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/functioncoderequest" , "codeinfo", binduserinfo , handler);

        //生成二维码
        BindQRInfo qrinfo = new BindQRInfo();
        qrinfo.setTopic(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
        // The QR content is the JSON of a BindQRInfo that has only its topic set to the current
        // user's topic_tome.
        BitmapTool.createQRImage(JsonUtils.objectToJson(qrinfo),im_qr);

        return v;
    }

    @Override
    public String getRealName() {
        return "Bind";
    }

    /**
     * Runs every time the screen is shown. It sets "iswitchtime" to 2 in the global map and calls
     * showScreen(0).
     */
    @Override
    public void onShow() {
        super.onShow();
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime" , 2);
        WakeLockMgr.getInst(getOwner()).showScreen(0);
    }

    /**
     * Only the 0 key (code 7) navigates, going back. The back key (4) is consumed by returning
     * true, and all other keys reach super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case 24:
                toastMsg("voice up--->");
                break;
            case 25:
                toastMsg("voice down--->");
                break;
            case 19:
                toastMsg("up--->");
                break;
            case 20:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    toastMsg("down--->");
                }
                break;
            case 21:
                toastMsg("left--->");
                break;
            case 22:
                toastMsg("right--->");
                break;
            case 66:
            case 23:
                toastMsg("enter--->");
                break;
            case 88:
            case 92:
                toastMsg("page up--->");
                break;
            case 93:
            case 87:
                toastMsg("page down--->");
                break;
            case 7:
                toastMsg("0--->");
                FragmentController.getInstance().chgFragment("back");
                break;
            case 8:
                toastMsg("1--->");
                break;
            case 9:
                toastMsg("2--->");
                break;
            case 10:
                toastMsg("3--->");
                break;
            case 11:
                toastMsg("4--->");
                break;
            case 12:
                toastMsg("5--->");
                break;
            case 13:
                toastMsg("6--->");
                break;
            case 14:
                toastMsg("7--->");
                break;
            case 15:
                toastMsg("8--->");
                break;
            case 16:
                toastMsg("9--->");
                break;
            case 176:
                toastMsg("setting--->");
                break;
            case 165:
                toastMsg("info--->");
                break;
            case 4:
                toastMsg("back--->");
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void toastMsg(String msg) {
    }

    /**
     * processMessage drops replies that arrive after the fragment is finished, so late responses
     * do not update its views.
     */
    ResultCallback handler = new ResultCallback() {
        @Override
        public void processMessage(String s) {
            if (isFinished()) {
                return;
            }
            // The reply JSON is read as NBFunctionCodeInfo, and only its functionCode is shown.
            NBFunctionCodeInfo binduserinfo = JsonUtils.jsonToBean(s,NBFunctionCodeInfo.class);
            tv_code.setText(binduserinfo.getFunctionCode());
        }

        @Override
        public void onError(int i) {
            // Any error code shows the same "try again" text in place of the code.
            tv_code.setText(ResourceStrings.getString(R.string.net_bad_try_again));
        }
    };
}
