/*
 * Lets the user choose between two screen rotations and saves the choice under the "TurnScreen"
 * preference. The two check icons act as the selection state. Tapping a row only swaps which icon
 * is visible, and nothing is stored until OK is tapped, which reads the visible icon, writes "0"
 * or "1" and goes back. Both back controls leave without writing anything.
 */
package com.renbenix.plugin.substitute.fragment.sub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.util.PreferenceUtil;

public class TurnScreenFragment extends BaseFragment
{
    private View _layout;
    private ImageView iv_back;
    private TextView tv_ok;
    private RelativeLayout rl_positive_rotation;
    private ImageView iv_positive_rotation;
    private RelativeLayout rl_reverse_rotation;
    private ImageView iv_reverse_rotation;

    @Override
    protected View initView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState)
    {
        _layout = inflater.inflate(R.layout.fragment_turn_screen, container, false);
        iv_back = (ImageView) V.f(_layout, R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        TextView tv_back = (TextView) V.f(_layout, R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        iv_positive_rotation = (ImageView) V.f(_layout, R.id.iv_positive_rotation);
        iv_reverse_rotation = (ImageView) V.f(_layout, R.id.iv_reverse_rotation);
        rl_positive_rotation = (RelativeLayout) V.f(_layout, R.id.rl_positive_rotation);
        rl_reverse_rotation = (RelativeLayout) V.f(_layout, R.id.rl_reverse_rotation);
        tv_ok = (TextView) V.f(_layout, R.id.tv_ok);
        // The stored value defaults to "0"; any value other than "0", not just "1", marks the
        // reverse option as selected.
        String value = PreferenceUtil.getInstance().getString("TurnScreen", "0");
        if (value.equals("0")) {
            iv_reverse_rotation.setVisibility(View.GONE);
            iv_positive_rotation.setVisibility(View.VISIBLE);
        } else {
            iv_reverse_rotation.setVisibility(View.VISIBLE);
            iv_positive_rotation.setVisibility(View.GONE);
        }
        rl_positive_rotation.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Each row click hides the other icon, so exactly one icon stays visible, just as
                // after setup.
                iv_reverse_rotation.setVisibility(View.GONE);
                iv_positive_rotation.setVisibility(View.VISIBLE);
            }
        });
        rl_reverse_rotation.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                iv_reverse_rotation.setVisibility(View.VISIBLE);
                iv_positive_rotation.setVisibility(View.GONE);
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The saved value follows the row tapped last; for example, tapping reverse and
                // then OK stores "1" even if "0" was loaded.
                if (iv_positive_rotation.getVisibility() == View.VISIBLE) {
                    PreferenceUtil.getInstance().setString("TurnScreen", "0");
                } else if (iv_reverse_rotation.getVisibility() == View.VISIBLE) {
                    PreferenceUtil.getInstance().setString("TurnScreen", "1");
                }
                // Navigation back happens after the write, so the preference is already set by the
                // time the previous screen returns.
                FragmentController.getInstance().chgFragment("back");
            }
        });
        return _layout;
    }

    @Override
    public String getRealName()
    {
        return "TurnScreen";
    }
}
