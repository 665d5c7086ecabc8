/*
 * Lets the user choose weekdays and a start and end time for each, then saves the choice in the
 * host's global map under "seltime". weekBeans holds one row per weekday numbered 1 to 7 and is
 * the adapter's data. selectedWeeks holds the checked weekday numbers as strings, and
 * selectedBeans starts as the saved rows, which pre-check and pre-fill rows as they are bound.
 * Tapping a row's start or end area records selectedWeek and editingType and opens the shared
 * DatePickerDialog, whose callback writes the chosen time into the matching row. The OK button
 * keeps only checked rows that have both times, and refuses to save if any checked row is
 * incomplete.
 */
package com.renbenix.plugin.substitute.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.SelTimeBean;
import com.renbenix.plugin.substitute.view.widget.DatePickerDialog;
import com.renbenix.plugincommon.HostInterfaceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SelTimeFragment extends BaseFragment {


    private TextView titleView;
    private ImageView backIcon;

    private ListView listView;
    private Button okButton;

    private BaseListAdapter<SelTimeBean> timeAdapter;
    private List<SelTimeBean> weekBeans = new ArrayList<SelTimeBean>();

    /**
     * Holds the saved selection until a time is picked. It is cleared then and again on OK, after
     * which it holds the rows to be saved.
     */
    private List<SelTimeBean> selectedBeans = new ArrayList<SelTimeBean>();

    /**
     * Each checked weekday number appears at most once, because every add is preceded by a remove
     * of the same string.
     */
    private List<String> selectedWeeks = new ArrayList<String>();

    /**
     * Weekday number of the row being edited. The picker callback matches rows by this value.
     */
    private int selectedWeek = 1;

    //0-开始时间 :1-结束时间
    private int editingType = 0;
    DatePickerDialog datePicker;

    String pickerDate = "";
    /**
     * The picker's text is parsed with the full date-time pattern and reformatted with timeFormat,
     * so only hours and minutes, such as 08:30, are stored.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    /**
     * Builds the single picker that all rows reuse through showDate. pickerDate is the current
     * time, formatted when the picker was built.
     */
    private void showPicker() {

        Date curDate = new Date();
        pickerDate = dateTimeFormat.format(curDate);

        datePicker = new DatePickerDialog(getOwner(),
                new DatePickerDialog.DateSelectListener() {
                    @Override
                    public void onDateSelected(String dateText) {
                        try {
                            // Updates every row whose weekday equals selectedWeek. editingType 0
                            // sets the start time, and any other value sets the end time.
                            for(int i=0;i<weekBeans.size();i++){
                                if(weekBeans.get(i).getWeeks()==selectedWeek){
                                    //开始时间
                                    if(editingType==0){
                                        weekBeans.get(i).setStartTime(timeFormat.format(dateTimeFormat.parse(dateText)));
                                    }else{
                                        weekBeans.get(i).setEndTime(timeFormat.format(dateTimeFormat.parse(dateText)));
                                    }
                                }
                            }
                            // After this clear, rows that are bound again are no longer
                            // pre-checked or pre-filled from the saved selection. A parse failure
                            // is caught and printed, leaving the rows unchanged.
                            selectedBeans.clear();
                            timeAdapter.notifyDataSetChanged();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }, "2017-10-25 00:00", "2017-11-26 00:00");
        datePicker.setCancelable(true);
        datePicker.setTimeVisible(true);
        datePicker.show();

    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sel_time, container, false);

        titleView = (TextView) V.f(view, R.id.tv_title);
        backIcon = (ImageView) V.f(view, R.id.iv_back);

        titleView.setText("选择护理时间");
        backIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                FragmentController.getInstance().chgFragment("back");
            }
        });

        listView = (ListView) V.f(view, R.id.my_list_view);
        okButton = (Button) V.f(view, R.id.btn_ok);

        // The picker must exist before any row is tapped, since the row listeners call
        // datePicker.showDate.
        showPicker();

        weekBeans.add(new SelTimeBean(1, "周一", "", ""));
        weekBeans.add(new SelTimeBean(2, "周二", "", ""));
        weekBeans.add(new SelTimeBean(3, "周三", "", ""));
        weekBeans.add(new SelTimeBean(4, "周四", "", ""));
        weekBeans.add(new SelTimeBean(5, "周五", "", ""));
        weekBeans.add(new SelTimeBean(6, "周六", "", ""));
        weekBeans.add(new SelTimeBean(7, "周日", "", ""));

        Object seltime = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("seltime");

        if(seltime!=null){
            // Copying the stored list means clearing selectedBeans later does not empty the list
            // held in the global map. The cast assumes the stored value is an ArrayList of
            // SelTimeBean.
            selectedBeans = new ArrayList<SelTimeBean>((ArrayList<SelTimeBean>)seltime);
        }

        timeAdapter = new BaseListAdapter<SelTimeBean>(getOwner(),
                weekBeans, R.layout.sel_time_item) {

            @Override
            public void convert(final ViewHolder holder, final SelTimeBean t) {

                holder.setText(R.id.name, t.getWeeksName());
                LinearLayout llStartTime = (LinearLayout) holder.getView(R.id.ll_startTime);
                LinearLayout llEndTime = (LinearLayout) holder.getView(R.id.ll_endTime);
                TextView tvStartTime = (TextView) holder.getView(R.id.tv_startTime);
                TextView tvEndTime = (TextView) holder.getView(R.id.tv_endTime);
                CheckBox cb = (CheckBox) holder.getView(R.id.ck_time);

                // When a row matches a saved entry, its checkbox is checked and its weekday is
                // recorded once in selectedWeeks. Saved times fill only fields that are still
                // empty, so a time already picked is kept.
                if(selectedBeans!=null&&selectedBeans.size()>0){
                    for(SelTimeBean timeBean:selectedBeans){
                        if(timeBean.getWeeks()==t.getWeeks()){
                            cb.setChecked(true);
                            try {
                                selectedWeeks.remove(""+t.getWeeks());
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            selectedWeeks.add(""+t.getWeeks());
                            if(t.getStartTime().equals("")) t.setStartTime(timeBean.getStartTime());
                            if(t.getEndTime().equals("")) t.setEndTime(timeBean.getEndTime());
                        }

                    }
                }

                tvStartTime.setText(t.getStartTime());
                tvEndTime.setText(t.getEndTime());


                // The listeners capture this row's bean t, so a tap edits the weekday of the row
                // that was tapped.
                llStartTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedWeek = t.getWeeks();
                        //显示开始时间对话框
                        editingType=0;
                        datePicker.showDate(pickerDate);
                    }
                });
                llEndTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedWeek = t.getWeeks();
                        editingType=1;
                        datePicker.showDate(pickerDate);
                    }
                });
                // Unchecking removes the weekday string. Checking removes it and then adds it, so
                // the entry stays unique.
                cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        Log.e("sub", "ischeck=" + isChecked+","+t.getWeeks());
                        try {
                            if (isChecked) {
                                try {
                                    selectedWeeks.remove(""+t.getWeeks());
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                                selectedWeeks.add("" + t.getWeeks());
                            } else {
                                selectedWeeks.remove("" + t.getWeeks());
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                });

            }
        };
        listView.setAdapter(timeAdapter);

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // selectedBeans is rebuilt from scratch. For each weekday, each matching
                // selectedWeeks entry adds the row if both times are set, or flags the selection
                // as incomplete. With "1" and "3" checked and row 3 lacking an end time, the flag
                // is set and nothing is saved.
                selectedBeans.clear();
                boolean isTimeSelectNotOk = false;
                for (int i=0;i<weekBeans.size();i++) {

                    for(String s:selectedWeeks){
                        // Integer.valueOf returns an Integer, which is unboxed here and compared
                        // with the int by value.
                        if(Integer.valueOf(s)==weekBeans.get(i).getWeeks()){
                            if(weekBeans.get(i).getStartTime().equals("")
                                    ||
                                    weekBeans.get(i).getEndTime().equals(""))
                                isTimeSelectNotOk=true;
                            else selectedBeans.add(weekBeans.get(i));
                        }
                    }
                }

                for(String s:selectedWeeks){
                    Log.e("sub","it sel="+s);
                }

                for(SelTimeBean selectedBean:selectedBeans){
                    Log.e("sub",selectedBean.getWeeksName()+":"+selectedBean.getStartTime()+","+selectedBean.getEndTime());
                }

                // A single incomplete row blocks saving entirely. Otherwise the list is stored
                // under "seltime", where the next opening of this screen reads it, and the screen
                // goes back.
                if (isTimeSelectNotOk) {
                    HostInterfaceManager.getHostApplicationItf().toast("您的开始时间或结束时间没有选择完整~");
                } else {
                   //保存时间到全局参数
                    Log.e("sub", "seltime="+selectedBeans.size());
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("seltime", selectedBeans);
                    FragmentController.getInstance().chgFragment("back");
                }
            }
        });

        return view;
    }

    @Override
    public String getRealName() {
        return "SelServiceTime";
    }
}
