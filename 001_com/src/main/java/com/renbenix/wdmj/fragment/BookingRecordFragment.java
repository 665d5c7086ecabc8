/*
 * Shows a month calendar of appointment records under a header with the elder's name, age, avatar
 * and BMI. initView binds the widgets, wires the navigation clicks, fills the header, creates
 * recordList and then calls getrecordList. getrecordList first shows an empty calendar for the
 * current month, then rebuilds it once the appointment list arrives. The month arrows shift
 * mCurYear and mCurMonth and push that pair to adapter2. Those two fields, adapter2 and recordList
 * are the state shared between these steps.
 */
package com.renbenix.wdmj.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.common.PeopleInfoApp;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.util.AvatarImageLoader;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.wdmj.adapter.CalendarAdapter;
import com.renbenix.wdmj.common.IdcardUtils;
import com.renbenix.wdmj.entity.BookingRecordBean;
import com.renbenix.wdmj.net.InterfaceMethodManager;
import com.renbenix.wdmj.net.NetCallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日历界面
 */

public class BookingRecordFragment extends BaseFragment implements View.OnClickListener {

    private GridView my_grid_view;
    private ImageView iv_month_top;
    private ImageView iv_month_bottom;
    private TextView tv_month;
    /**
     * Holds the year being displayed. It is reset to the current year whenever getrecordList or
     * its callback runs.
     */
    private int mCurYear;
    /**
     * Stored 1-based, from 1 to 12, because one is added to Calendar's 0-based month.
     */
    private int mCurMonth;
    private int mCurDate;
    private TextView tv_back;
    private ImageView iv_back;
    private LinearLayout ll_online;
    private TextView tv_info_name;
    private TextView tv_info_age;
    private TextView tv_info_bmi;
    private CircleImageView img_info_icon;
    /**
     * Created in initView just before getrecordList, which calls clear on it. It is cleared and
     * refilled in place, and each new adapter is handed this same list.
     */
    private List<BookingRecordBean.AppointRecordListBean> recordList;
    BookingRecordBean bookingRecordBean;
    /**
     * Replaced on every getrecordList run and again when the response arrives. The month arrows
     * act on the newest instance, so they rely on getrecordList having run first.
     */
    private CalendarAdapter adapter2;
    /**
     * Works in two phases: it shows an empty grid for today's month at once, then rebuilds the
     * grid from the appointment response.
     */
    private void getrecordList() {

        recordList.clear();
        adapter2 = new CalendarAdapter(getOwner(),recordList);
        Calendar calendar = Calendar.getInstance();
        mCurYear = calendar.get(Calendar.YEAR);       // 获取当前年份
        mCurMonth = calendar.get(Calendar.MONTH) + 1; // 获取当前月份
        mCurDate = calendar.get(Calendar.DATE);       // 获取当前日期
        adapter2.setCurrentYearAndMounth(mCurYear+"",mCurMonth+"");
        tv_month.setText(mCurYear + "年" + mCurMonth + "月");
        my_grid_view.setAdapter(adapter2);

        // Any exception while parsing or filling the list, such as bad JSON or a null record list
        // passed to addAll, is printed, and the empty calendar stays.
        InterfaceMethodManager.getAppointmentList(new NetCallBack() {
            @Override
            public void processMessage(int what, String json) {
                try {
                    bookingRecordBean = JsonUtils.jsonToBean(json, BookingRecordBean.class);
                    recordList.clear();
                    recordList.addAll(bookingRecordBean.getAppointRecordList());
                    // The adapter is rebuilt and reset to today's month, so a month the user moved
                    // to before the response arrived is replaced by the current one.
                    adapter2 = new CalendarAdapter(getOwner(),recordList);
                    Calendar calendar = Calendar.getInstance();
                    mCurYear = calendar.get(Calendar.YEAR);       // 获取当前年份
                    mCurMonth = calendar.get(Calendar.MONTH) + 1; // 获取当前月份
                    mCurDate = calendar.get(Calendar.DATE);       // 获取当前日期
                    adapter2.setCurrentYearAndMounth(mCurYear+"",mCurMonth+"");
                    tv_month.setText(mCurYear + "年" + mCurMonth + "月");
                    my_grid_view.setAdapter(adapter2);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Errors are ignored, so the empty current-month calendar from the first phase remains
            // on screen.
            @Override
            public void onError(int errorCode) {

            }
        });


    }



    @Override
    public String getRealName() {
        // Returns the fixed name this fragment reports through getRealName.
        return "BookingRecord";
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup flag, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_record, flag, false);
        my_grid_view = (GridView) V.f(view, R.id.my_grid_view);
        iv_month_top = (ImageView) V.f(view, R.id.iv_month_top);
        iv_month_bottom = (ImageView) V.f(view, R.id.iv_month_bottom);
        tv_month = (TextView) V.f(view, R.id.tv_month);
        tv_back = (TextView) V.f(view, R.id.tv_back);
        iv_back = (ImageView) V.f(view, R.id.iv_back);
        tv_info_name = (TextView) V.f(view, R.id.tv_info_name);
        tv_info_age = (TextView) V.f(view, R.id.tv_info_age);
        tv_info_bmi = (TextView) V.f(view, R.id.tv_info_bmi);
        img_info_icon = (CircleImageView) V.f(view, R.id.img_info_icon);
        ll_online = (LinearLayout) V.f(view, R.id.ll_online);
        ll_online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//设置跳转联系医生界面
                FragmentController.getInstance().chgFragment(OnlinedDoctorFragment.class.getName());
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });

        // The header is filled from stored preferences and the host's global map before the
        // calendar is loaded.
        setName();
        Object bmi = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("bmi");

        // The "bmi" entry is cast to Integer and is shown only when present; otherwise the label
        // keeps its layout text.
        if(bmi!=null){
            int bmi1 = (Integer) bmi;
            setBMI(bmi1);
        }
        //设置月份切换点击事件

        iv_month_top.setOnClickListener(this);
        iv_month_bottom.setOnClickListener(this);
        // Must be created before getrecordList, which clears it as its first step.
        recordList=new ArrayList<>();
        getrecordList();
        return view;
    }

    @Override
    public void onClick(View v) {

        // The top arrow steps back one month and the bottom arrow steps forward.
        switch (v.getId()) {
            case R.id.iv_month_top:
                setLastMonth();
                break;
            case R.id.iv_month_bottom:
                setNextMonth();
                break;
        }

    }

    /**
     * Rolls over at year end: month 12 becomes 1 and the year goes up by one.
     */
    private void setNextMonth() {
        if (++mCurMonth > 12) {
            mCurMonth = 1;
            mCurYear++;
        }
        // Year and month are passed as strings; the label shows the year followed by 年 and the
        // month followed by 月.
        adapter2.setCurrentYearAndMounth(mCurYear+"", mCurMonth+"");
        tv_month.setText(mCurYear + "年" + mCurMonth + "月");
    }

    private void setLastMonth() {
        // The pre-decrement makes month 1 reach 0, which becomes 12 of the previous year.
        if (--mCurMonth == 0) {
            mCurMonth = 12;
            mCurYear--;
        }
        adapter2.setCurrentYearAndMounth(mCurYear+"", mCurMonth+"");
        tv_month.setText(mCurYear + "年" + mCurMonth + "月");

    }

    public void setBMI(int bmi){
        // Prefixes the value, so 23 is shown as "BMI>23".
        tv_info_bmi.setText("BMI>"+bmi);
    }

    public void setName() {

        // Reads the elder's record stored as JSON under "oldmenInfo", with an empty default.
        String oldmenString = PreferenceUtil.getInstance().getString("oldmenInfo", "");

        // Skips an empty value or the literal text "null", leaving the header fields as laid out.
        if (oldmenString != null && !oldmenString.equals("") && !oldmenString.equals("null")) {
            PeopleInfoApp jsonToBean = JsonUtils.jsonToBean(oldmenString, PeopleInfoApp.class);
            // The age is derived from the birth date taken from the ID number, not read from a
            // stored field.
            int ageByBirthDay = IdcardUtils.getAgeByBirthDay(IdcardUtils.getBirthByIdCard(jsonToBean.getPpl_IDnumber()));
            tv_info_name.setText(jsonToBean.getPpl_name() + "");
            tv_info_age.setText(ageByBirthDay + "岁");
            // The avatar comes from the host's current user, not from the stored elder record.
            AvatarImageLoader.loadUserPhoto(img_info_icon, HostInterfaceManager.getHostApplicationItf().get_me());
        }

    }

}
