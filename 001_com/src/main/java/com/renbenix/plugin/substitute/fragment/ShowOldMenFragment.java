/*
 * Shows one person's details, passed in as JSON under the "oldmenInfo" argument. `initView` finds
 * the text and image views, then `bindOldMenInfo` parses the JSON into a `PeopleInfoApp` and fills
 * each view. The ID number is shown with its last four characters masked. The photo is loaded with
 * Picasso from the host user's image server. The back icon returns through `FragmentController`.
 */
package com.renbenix.plugin.substitute.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.common.PeopleBase;
import com.renbenix.plugin.substitute.common.PeopleInfoApp;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ShowOldMenFragment extends BaseFragment implements View.OnClickListener {


    private TextView nameView;

    private TextView genderView;

    private TextView ageView;

    private TextView birthView;

    private TextView idNumView;

    private TextView telView;

    private TextView streetView;

    private TextView communityView;

    private TextView addressView;

    private ImageView headImage;

    private ImageView backButton;

    /**
     * "1" marks that no person JSON was supplied, in which case every view keeps its layout text.
     */
    String oldmenInfoJson = "1";

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_showoldmen, container, false);

        nameView = (TextView) V.f(rootView, R.id.tv_name);

        genderView = (TextView) V.f(rootView, R.id.tv_gender);

        ageView = (TextView) V.f(rootView, R.id.tv_age);

        birthView = (TextView) V.f(rootView, R.id.tv_brith);

        idNumView = (TextView) V.f(rootView, R.id.tv_idnum);

        telView = (TextView) V.f(rootView, R.id.tv_tel);

        streetView = (TextView) V.f(rootView, R.id.tv_street);

        communityView = (TextView) V.f(rootView, R.id.tv_community);

        addressView = (TextView) V.f(rootView, R.id.tv_adress);

        headImage = (ImageView) V.f(rootView, R.id.iv_head);

        backButton = (ImageView) V.f(rootView, R.id.iv_back);

        backButton.setOnClickListener(this);

        bindOldMenInfo();

        return rootView;
    }


    private void bindOldMenInfo() {

        Bundle bundle = getArguments();

        if(bundle != null) {
            try {
                // The default of "1" is returned when the key is missing, which skips the binding
                // below.
                oldmenInfoJson = bundle.getString("oldmenInfo","1");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!oldmenInfoJson.equals("1")) {
                PeopleBase peopleInfoApp = JsonUtils.jsonToBean(oldmenInfoJson,PeopleInfoApp.class);

                // Appending "" turns each value into text, whatever its type, before it is set on
                // a view.
                nameView.setText(peopleInfoApp.getPpl_name() + "");

                // A gender of 1 shows the male character, and any other value shows the female
                // one.
                genderView.setText(peopleInfoApp.getPpl_gender() == 1 ? "男" : "女");

                ageView.setText(peopleInfoApp.getAge() + "");

                birthView.setText(peopleInfoApp.getPpl_birth() + "");
                try {
                    Log.e("sub","peopleInfoApp.getPpl_IDnumber().length()=" + peopleInfoApp.getPpl_IDnumber().length());

                    // 隐藏身份证号后四位
                    String ppl_IDnumber = peopleInfoApp.getPpl_IDnumber().substring(0,peopleInfoApp.getPpl_IDnumber().length()-4) + "****";

                    Log.e("sub","tv_idnum=" + idNumView);
                    idNumView.setText(ppl_IDnumber);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                telView.setText(peopleInfoApp.getPpl_tel() + "");

                streetView.setText(peopleInfoApp.getPpl_address_l3_1() + "");

                communityView.setText(peopleInfoApp.getPpl_community() + "");

                addressView.setText(peopleInfoApp.getPpl_address_l4() + "");

                String url = "http://" + HostInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip() + peopleInfoApp.getPpl_photo();

                RequestCreator imageRequest = Picasso.with(FragmentController.getInstance().getOwner()).load(url);
                // The `mrtx1` drawable is shown while loading and also if the load fails.
                imageRequest.error(R.drawable.mrtx1);
                imageRequest.placeholder(R.drawable.mrtx1);
                imageRequest.into(headImage);

            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Only the back icon is registered with this listener.
                FragmentController.getInstance().chgFragment("back");
                break;
        }
    }


    @Override
    public String getRealName() {
        return "ShowOldMen";
    }
}
