/*
 * Donation screen: confirming parses the typed amount and passes it to CommonUtils.payV2, while
 * the back icon returns through FragmentController "back".
 */
package com.renbenix.plugin.substitute.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.base.BaseFragment;

public class DonationFragment extends BaseFragment implements View.OnClickListener {
    private EditText amountEdit;
    private Button confirmButton;

    private TextView titleView;
    private ImageView backView;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_donation, container, false);

        amountEdit = (EditText) V.f (view,R.id.et_money);
        confirmButton = (Button) V.f (view,R.id.btn_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Double amount;
                try {
                    // Double.valueOf trims surrounding whitespace and also accepts forms such as
                    // "-5", "1e3" or "NaN". No range check follows, so a zero or negative value
                    // reaches payV2 as typed.
                    amount = Double.valueOf(amountEdit.getText().toString());
                } catch (NumberFormatException e) {
                    // empty or malformed amount: nothing to pay
                    return;
                }
                // The first argument is the fixed "111" for every donation; only the amount comes
                // from the input.
                CommonUtils.payV2("111",amount);
            }
        });
        titleView = (TextView)V.f (view,R.id.tv_title);
        backView = (ImageView) V.f (view,R.id.iv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        titleView.setText("捐款");



        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public String getRealName() {
        return "Donation";
    }
}
