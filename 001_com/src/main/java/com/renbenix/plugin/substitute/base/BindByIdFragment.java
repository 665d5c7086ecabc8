/*
 * Shows a bind-by-code screen whose button sends the typed code to QMCoreApi.addFriend. Before the
 * request it pushes a fragment through FragmentSwitcher.showFragment(""), and each callback of
 * that request pops it again, so the push and the pop stay paired. Navigation back goes through
 * FragmentController.chgFragment("back"), which both the back arrow and a successful add use.
 */
package com.renbenix.plugin.substitute.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.entity.NewBindReqNotification;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.PreferenceUtil;
import com.obtenix.qmsdk.QMCoreApi;
import com.obtenix.qmsdk.listener.FriendListener;

public class BindByIdFragment extends BaseFragment {
    /**
     * Bound in initView and read again when the bind button is clicked, so the click handler
     * always sees the field's current text.
     */
    EditText bindIdInput;


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_master_bindbyid,container,false);
        ImageView iv_back = (ImageView) rootView.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        bindIdInput = (EditText) V.f(rootView,R.id.et_master_bindbyid_id);
        TextView bindBtn = (TextView) rootView.findViewById(R.id.tv_master_bindbyid_bind);
        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected here; a code made of spaces passes and is sent
                // as typed. The early return comes before the push, so nothing needs popping on
                // this path.
                if(bindIdInput.getText().length() <=0) {
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.input_bind_code));
                    return;
                }
                // Pushed before the asynchronous call; both listener methods below pop it.
                FragmentSwitcher.showFragment("");
                QMCoreApi.addFriend(bindIdInput.getText().toString(), new FriendListener.addFriendListener() {
                    @Override
                    public void addFriendSuc() {
                        // The pop comes before the finished check, so the pushed fragment is
                        // removed even when this screen is already gone; only the navigation back
                        // is skipped then.
                        FragmentSwitcher.popFragment();
                        if (isFinished()) {
                            return;
                        }
                        FragmentController.getInstance().chgFragment("back");
                    }

                    @Override
                    public void addFriendFail() {
                        // Failure leaves the user on this screen with the entered code still in
                        // the field, so it can be corrected and sent again.
                        FragmentSwitcher.popFragment();
                        HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.bind_fail));
                    }
                });
            }
        });
        return rootView;
    }
    @Override
    public String getRealName() {
        return "BindbyId";
    }

    public BindByIdFragment() {
        new ResultCallback() {
            @Override
            public void processMessage(String message) {
                FragmentSwitcher.popFragment();
                if (isFinished()) {
                    return;
                }
                NewBindReqNotification bindreqNotification = new NewBindReqNotification();
                bindreqNotification.setPhoneNum(PreferenceUtil.getInstance().getIdentity());
                bindreqNotification.setNotify_type(1007);
                bindreqNotification.setTopic(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
                HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(message.trim().replace("\"", ""),bindreqNotification);
            }

            @Override
            public void onError(int code) {
                FragmentSwitcher.popFragment();
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.bind_fail));
            }
        };
    }

}
