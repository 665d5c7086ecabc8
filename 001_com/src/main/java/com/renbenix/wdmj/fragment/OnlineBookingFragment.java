package com.renbenix.wdmj.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.wdmj.net.InterfaceMethodManager;
import com.renbenix.wdmj.net.NetCallBack;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Online reservation: pick a day and book it; the booked days show in BookingRecordFragment.
 */
public class OnlineBookingFragment extends BaseFragment {
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online_booking, container, false);
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        };
        V.f(view, R.id.iv_back).setOnClickListener(back);
        V.f(view, R.id.tv_back).setOnClickListener(back);
        final CalendarView calendar = V.f(view, R.id.cv_booking_date);
        V.f(view, R.id.btn_booking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String date = format.format(new Date(calendar.getDate()));
                InterfaceMethodManager.appoint(date, new NetCallBack() {
                    @Override
                    public void processMessage(int status, String data) {
                        if (status != 200) {
                            onError(status);
                            return;
                        }
                        HostInterfaceManager.getHostApplicationItf().toast("预约成功 " + date);
                        if (!isFinished()) {
                            FragmentController.getInstance().chgFragment(BookingRecordFragment.class.getName());
                        }
                    }

                    @Override
                    public void onError(int code) {
                        HostInterfaceManager.getHostApplicationItf().toast("预约失败");
                    }
                });
            }
        });
        return view;
    }

    @Override
    public String getRealName() {
        return "OnlineBooking";
    }
}
