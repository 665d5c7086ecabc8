/*
 * Shows a person's health readings (blood pressure, glucose, oxygen, weight) as a line chart, with
 * the view held in static fields behind a singleton. getView inflates the layout and binds every
 * widget; checking a measurement or time range, or tapping a glucose tab, calls getChartData.
 * getChartData derives the time range, clears the chart and starts a request; its callback parses
 * and sorts the records, fills the shared xTimes labels and the value lists, then calls initChart
 * to fit the y range and add the series and a reference line. xttype carries the chosen glucose
 * check type from the tab handlers to the fetch filter and to initChart. getMonitorPlan, setBMI
 * and setName only write text into widgets bound by initView, so they need getView to have run
 * first.
 */
package com.renbenix.wdmj.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.face2face.R;
import com.github.mikephil.charting.charts.LineChart;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.PeopleInfoApp;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.util.AvatarImageLoader;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.wdmj.common.DateUtils;
import com.renbenix.wdmj.common.IdcardUtils;
import com.renbenix.wdmj.common.MpLineChartUtil;
import com.renbenix.wdmj.entity.BloodGlucoseIndexBean;
import com.renbenix.wdmj.entity.BloodOxygenIndexBean;
import com.renbenix.wdmj.entity.BloodPressureIndexBean;
import com.renbenix.wdmj.entity.BodyMassBean;
import com.renbenix.wdmj.entity.MonitorPlan;
import com.renbenix.wdmj.net.InterfaceMethodManager;
import com.renbenix.wdmj.net.NetCallBack;
import com.renbenix.wdmj.view.MyMarkerView;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BaseEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 健康体征
 */
public class HealthSignPager extends View {

    /**
     * Context of the latest getView call; initView inflates with it and initChart passes it to
     * getDrawable.
     */
    private static Context ctx;
    /**
     * These widget fields are static and each initView call rebinds them, so every static method
     * acts on the most recently inflated layout.
     */
    static  LineChart mLineChart;
    static CircleImageView img_info_icon;
    static TextView tv_info_name,tv_info_age,tv_info_bmi;
    static RadioButton rb_blood_pressure;
    static RadioButton rb_blood_sugar;
    static RadioButton rb_blood_oxygen;
    static RadioButton rb_weight;
    static RadioButton rb_day;
    static  RadioButton rb_week;
    static RadioButton rb_month;
    static TextView tv_xuetang,tv_xueya,tv_unit;
    static TextView tv_kf,tv_ch,tv_sj;
    static ImageView kf_iv,ch_iv,sj_iv;
    static TextView kf_line,ch_line,sj_line;
    static RadioGroup rg_type;
    static RadioGroup rg_time_type;
    static LinearLayout xt_layout;
    static LinearLayout kf_ll,ch_ll,sj_ll;
    /**
     * Check-type code that the glucose fill loop keeps. The three tab handlers set it to 01, 00 or
     * 02, and initChart's glucose case picks its reference height and upper icon bound from it.
     */
    private static String xttype="01";
    /**
     * Axis labels, one per plotted x index. The fetch callbacks fill it and the x-axis formatter
     * reads it lazily. Each successful response clears and refills it, so the labels follow the
     * latest data.
     */
    private static List<String>xTimes=new ArrayList<>();

    /**
     * Created once in getView with the application context; the layout is not built from it.
     */
    public static HealthSignPager instances = null;

    /**
     * The constructors only pass through to View; all state is held in the static fields.
     */
    public HealthSignPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HealthSignPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HealthSignPager(Context context) {
        super(context);
    }


    /**
     * Returns null until getView has run once.
     */
    public static HealthSignPager getInstances() {
        return instances;
    }

    /**
     * Each call inflates a fresh layout and rebinds every static widget field, even when instances
     * already exists. ctx is set before initView because inflation uses it.
     */
    public static View getView(Context context){
        if(null == instances){
            instances = new HealthSignPager(context.getApplicationContext());
        }
        ctx=context;
        return initView();
    }


    /**
     * Resets all three glucose tabs to the inactive look (black54 text and line, xt_2 icon), so a
     * click handler can then mark only its own tab with white and xt_1. Colors come from the
     * resources of the FragmentController owner.
     */
    static void changeXTView(){
        tv_kf.setTextColor(FragmentController.getInstance().getOwner().getResources().getColor(R.color.black54));
        tv_ch.setTextColor(FragmentController.getInstance().getOwner().getResources().getColor(R.color.black54));
        tv_sj.setTextColor(FragmentController.getInstance().getOwner().getResources().getColor(R.color.black54));
        kf_iv.setImageResource(R.drawable.xt_2);
        ch_iv.setImageResource(R.drawable.xt_2);
        sj_iv.setImageResource(R.drawable.xt_2);
        kf_line.setBackgroundColor(FragmentController.getInstance().getOwner().getResources().getColor(R.color.black54));
        ch_line.setBackgroundColor(FragmentController.getInstance().getOwner().getResources().getColor(R.color.black54));
        sj_line.setBackgroundColor(FragmentController.getInstance().getOwner().getResources().getColor(R.color.black54));

    }

    /**
     * Rebuilds the chart for the checked measurement and time range. It derives begin and end
     * strings, clears the old chart, and starts one request whose callback parses, sorts and hands
     * the series to initChart. Nothing happens when judgeFunction rejects wdmj.
     */
    public static void getChartData(){
        if(CommonUtils.judgeFunction("wdmj")){
            // Today's whole day is the fallback range. It is used when no time button is checked,
            // because the checked id then matches no case.
            String begin=DateUtils.dateFormat.format(new Date())+"T000000";
            String end=DateUtils.dateFormat.format(new Date())+"T235959";
            switch (rg_time_type.getCheckedRadioButtonId()){
                case R.id.rb_day:{
                    begin=DateUtils.dateFormat.format(new Date())+"T000000";
                    end=DateUtils.dateFormat.format(new Date())+"T235959";
                    break;
                }
                case R.id.rb_week:{
                    // The week and month bounds come from DateUtils helpers, and each gets the
                    // same T000000 and T235959 suffixes as the day range.
                    begin=DateUtils.getCurrentMonday()+"T000000";
                    end=DateUtils.getPreviousSunday()+"T235959";
                    break;
                }
                case R.id.rb_month:{
                    begin=DateUtils.getMinMonthDate(DateUtils.dateFormat.format(new Date()))+"T000000";
                    end=DateUtils.getMaxMonthDate(DateUtils.dateFormat.format(new Date()))+"T235959";
                    break;
                }
            }
            try {
                // Clearing before the request means the chart stays empty, not showing the
                // previous measurement, when the request fails (onError does nothing) or its
                // response can't be parsed.
                if(mLineChart!=null){
                    if(mLineChart.getLineData()!=null) {
                        mLineChart.clear();
                        mLineChart.invalidate();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // The glucose tab strip is hidden here and shown again only in the blood sugar case.
            xt_layout.setVisibility(View.GONE);

            switch (rg_type.getCheckedRadioButtonId()){
                case R.id.rb_blood_pressure:{
                    tv_unit.setText("单位:mmHg");
                    InterfaceMethodManager.getBloodpressure(begin, end, new NetCallBack() {
                        @Override
                        public void processMessage(int messageId, String jsonString) {

                            try {
                                // Each array element is turned back into a string and mapped to a
                                // bean. A malformed response throws into the outer catch, and then
                                // nothing is drawn.
                                JSONArray array = new JSONArray(jsonString);
                                List<BloodPressureIndexBean> bpList = new ArrayList<BloodPressureIndexBean>();
                                for(int i = 0; i < array.length(); i++){
                                    BloodPressureIndexBean bp = JsonUtils.jsonToBean(array.get(i).toString(),
                                            BloodPressureIndexBean.class);
                                    bpList.add(bp);
                                }
                                // shui collects systolic and su diastolic values; after the sort
                                // both line up index by index with xTimes.
                                ArrayList<Float> shui=new ArrayList<>();
                                ArrayList<Float> su=new ArrayList<>();
                                // The formatters are made afresh for each response and used only
                                // inside this callback.
                                final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                                final SimpleDateFormat mySimpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
                                // The comparator orders by the full time, year included. The "T" is
                                // stripped so the check time parses as yyyyMMddHHmmss. An
                                // unparseable time compares as equal here, but the parse in the
                                // fill loop then throws and the whole response is dropped.
                                Collections.sort(bpList, new Comparator<BloodPressureIndexBean>() {
                                    public int compare(BloodPressureIndexBean o1, BloodPressureIndexBean o2) {

                                        try {
                                            return dateFormat.parse(o1.getCheckTime().replace("T","")).compareTo(dateFormat.parse(o2.getCheckTime().replace("T","")));
                                        }catch (java.text.ParseException e){
                                            e.printStackTrace();
                                            return 0;
                                        }
                                    }
                                });
                                // xTimes is cleared only after parsing and sorting succeed, so a
                                // response that fails to parse keeps the old labels.
                                xTimes.clear();
                                for (int i=0;i<bpList.size();i++){
                                    shui.add(bpList.get(i).getBloodPressure().getSystolic().getValue());
                                    su.add(bpList.get(i).getBloodPressure().getDiastolic().getValue());
                                    // Each label is the check time without its T, parsed and
                                    // reformatted as MM-dd HH:mm:ss, so the year does not appear
                                    // on the axis.
                                    xTimes.add(mySimpleDateFormat.format(dateFormat.parse(bpList.get(i).getCheckTime().replace("T",""))));
                                }
                                // Type 1 selects the blood pressure branch of initChart, with
                                // systolic as the main list and diastolic as the second.
                                initChart(1,mLineChart,shui,su);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        // Errors are ignored, which leaves the chart cleared.
                        @Override
                        public void onError(int errorCode) {
                        }
                    });
                    break;
                }
                case R.id.rb_blood_sugar:{
                    tv_unit.setText("单位:mmol/L");
                    // Showing the tab strip lets the user switch xttype, whose value filters the
                    // records below.
                    xt_layout.setVisibility(View.VISIBLE);
                    // Request, parsing and sorting match the blood pressure case; the difference
                    // is the xttype filter in the fill loop.
                    InterfaceMethodManager.getBloodglucose(begin, end,  new NetCallBack() {
                        @Override
                        public void processMessage(int messageId, String jsonString) {

                            try {
                                JSONArray array = new JSONArray(jsonString);
                                List<BloodGlucoseIndexBean> bpList = new ArrayList<BloodGlucoseIndexBean>();
                                for(int i = 0; i < array.length(); i++){
                                    BloodGlucoseIndexBean bp = JsonUtils.jsonToBean(array.get(i).toString(),
                                            BloodGlucoseIndexBean.class);
                                    bpList.add(bp);
                                }
                                ArrayList<Float> xuetang=new ArrayList<>();
                                final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                                final SimpleDateFormat mySimpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
                                Collections.sort(bpList, new Comparator<BloodGlucoseIndexBean>() {
                                    public int compare(BloodGlucoseIndexBean o1, BloodGlucoseIndexBean o2) {

                                        try {
                                            return dateFormat.parse(o1.getCheckTime().replace("T","")).compareTo(dateFormat.parse(o2.getCheckTime().replace("T","")));
                                        }catch (java.text.ParseException e){
                                            e.printStackTrace();
                                            return 0;
                                        }
                                    }
                                });
                                xTimes.clear();

                                for (int i=0;i<bpList.size();i++){

                                    // Only readings whose check-type code equals xttype are kept.
                                    // A value and its label are added together, so xuetang and
                                    // xTimes stay the same length. If none match, xuetang is empty
                                    // and initChart draws nothing.
                                    if(bpList.get(i).getBloodGlucose().getCheckType().getCode().equals(xttype)) {
                                        xuetang.add((float) bpList.get(i).getBloodGlucose().getGlucose().getValue());
                                        xTimes.add(mySimpleDateFormat.format(dateFormat.parse(bpList.get(i).getCheckTime().replace("T", ""))));
                                    }
                                }
                                // Glucose has one series, so values2 is null.
                                initChart(2,mLineChart,xuetang,null);
                            }catch (Exception e){
                                e.printStackTrace();
                            }


                        }

                        @Override
                        public void onError(int errorCode) {
                        }
                    });
                    break;
                }
                case R.id.rb_blood_oxygen:{
                    tv_unit.setText("单位:%");
                    // Oxygen follows the same parse, sort and fill path, with one value per
                    // record.
                    InterfaceMethodManager.getBloodoxygen(begin, end, new NetCallBack() {
                        @Override
                        public void processMessage(int messageId, String jsonString) {

                            try {
                                JSONArray array = new JSONArray(jsonString);
                                List<BloodOxygenIndexBean> bpList = new ArrayList<BloodOxygenIndexBean>();
                                for(int i = 0; i < array.length(); i++){
                                    BloodOxygenIndexBean bp = JsonUtils.jsonToBean(array.get(i).toString(),
                                            BloodOxygenIndexBean.class);
                                    bpList.add(bp);
                                }
                                ArrayList<Float> yang=new ArrayList<>();
                                final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                                final SimpleDateFormat mySimpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
                                Collections.sort(bpList, new Comparator<BloodOxygenIndexBean>() {
                                    public int compare(BloodOxygenIndexBean o1, BloodOxygenIndexBean o2) {

                                        try {
                                            return dateFormat.parse(o1.getCheckTime().replace("T","")).compareTo(dateFormat.parse(o2.getCheckTime().replace("T","")));
                                        }catch (java.text.ParseException e){
                                            e.printStackTrace();
                                            return 0;
                                        }
                                    }
                                });
                                xTimes.clear();

                                for (int i=0;i<bpList.size();i++){
                                    // Oxygen saturation is the one plotted value per record.
                                    yang.add(bpList.get(i).getBloodOxygen().getOxygenSaturation().getValue());
                                    xTimes.add(mySimpleDateFormat.format(dateFormat.parse(bpList.get(i).getCheckTime().replace("T",""))));
                                }
                                // Type 3 selects the oxygen branch with a single series.
                                initChart(3,mLineChart,yang,null);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(int errorCode) {
                        }
                    });
                    break;
                }
                case R.id.rb_weight:{
                    tv_unit.setText("单位:KG");
                    // Weight follows the same path and collects BMI alongside weight.
                    InterfaceMethodManager.getBodymassindex(begin, end, new NetCallBack() {
                        @Override
                        public void processMessage(int messageId, String jsonString) {

                            try {
                                JSONArray array = new JSONArray(jsonString);
                                List<BodyMassBean> bpList = new ArrayList<BodyMassBean>();
                                for(int i = 0; i < array.length(); i++){
                                    BodyMassBean bp = JsonUtils.jsonToBean(array.get(i).toString(),
                                            BodyMassBean.class);
                                    bpList.add(bp);
                                }
                                ArrayList<Float> weight=new ArrayList<>();
                                ArrayList<Float> bmi=new ArrayList<>();
                                final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                                final SimpleDateFormat mySimpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
                                Collections.sort(bpList, new Comparator<BodyMassBean>() {
                                    public int compare(BodyMassBean o1, BodyMassBean o2) {

                                        try {
                                            return dateFormat.parse(o1.getCheckTime().replace("T","")).compareTo(dateFormat.parse(o2.getCheckTime().replace("T","")));
                                        }catch (java.text.ParseException e){
                                            e.printStackTrace();
                                            return 0;
                                        }
                                    }
                                });
                                xTimes.clear();
                                for (int i=0;i<bpList.size();i++){
                                    // Weight is added for every record, so weight and xTimes share
                                    // indices.
                                    weight.add((float)bpList.get(i).getBodyMassIndex().getWeight().getValue());
                                    // BMI is added only when present, and a failure while reading
                                    // it is caught here. So bmi may be shorter than weight, and
                                    // initChart then draws every weight with the normal icon.
                                    try {
                                        if(bpList.get(i).getBodyMassIndex().getBmi()!=null){
                                            bmi.add((float)bpList.get(i).getBodyMassIndex().getBmi().getValue());
                                        }

                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    xTimes.add(mySimpleDateFormat.format(dateFormat.parse(bpList.get(i).getCheckTime().replace("T",""))));
                                }
                                // Type 4 passes weight as the plotted list and bmi only for the
                                // icon choice.
                                initChart(4,mLineChart,weight,bmi);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(int errorCode) {
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * Inflates fragment_health_sign with no parent, binds each widget into its static field,
     * attaches the listeners, then returns the root view.
     */
    private static View initView() {
        View view = LayoutInflater.from(ctx).inflate(R.layout.fragment_health_sign, null );
        img_info_icon=view.findViewById(R.id.img_info_icon);
        tv_info_name=view.findViewById(R.id.tv_info_name);
        tv_info_age=view.findViewById(R.id.tv_info_age);
        tv_info_bmi=view.findViewById(R.id.tv_info_bmi);

        rb_blood_pressure=view.findViewById(R.id.rb_blood_pressure);
        rb_blood_sugar=view.findViewById(R.id.rb_blood_sugar);
        rb_blood_oxygen=view.findViewById(R.id.rb_blood_oxygen);
        rb_weight=view.findViewById(R.id.rb_weight);
        tv_unit=view.findViewById(R.id.tv_unit);

        rb_day=view.findViewById(R.id.rb_day);
        rb_week=view.findViewById(R.id.rb_week);
        rb_month= (RadioButton) view.findViewById(R.id.rb_month);

        mLineChart= (LineChart) view.findViewById(R.id.lineChart);
        rg_type=V.f(view,R.id.rg_type);
        rg_time_type=V.f(view,R.id.rg_time_type);

        tv_xuetang=V.f(view,R.id.tv_xuetang);
        tv_xueya=V.f(view,R.id.tv_xueya);

        tv_kf=V.f(view,R.id.tv_kf);
        tv_ch=V.f(view,R.id.tv_ch);
        tv_sj=V.f(view,R.id.tv_sj);

        kf_iv=V.f(view,R.id.kf_iv);
        ch_iv=V.f(view,R.id.ch_iv);
        sj_iv=V.f(view,R.id.sj_iv);

        kf_line=V.f(view,R.id.kf_line);
        ch_line=V.f(view,R.id.ch_line);
        sj_line=V.f(view,R.id.sj_line);

        xt_layout=V.f(view,R.id.xt_layout);

        kf_ll=V.f(view,R.id.kf_ll);
        ch_ll=V.f(view,R.id.ch_ll);
        sj_ll=V.f(view,R.id.sj_ll);

        // The three glucose tab handlers follow one pattern: set xttype, reset all tabs, highlight
        // their own tab, then fetch again. kf uses code 01, ch uses 00 and sj uses 02.
        kf_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xttype="01";
                changeXTView();
                tv_kf.setTextColor(FragmentController.getInstance().getOwner().getResources().getColor(R.color.white));
                kf_iv.setImageResource(R.drawable.xt_1);
                kf_line.setBackgroundColor(FragmentController.getInstance().getOwner().getResources().getColor(R.color.white));
                getChartData();
            }
        });
        ch_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xttype="00";
                changeXTView();
                tv_ch.setTextColor(FragmentController.getInstance().getOwner().getResources().getColor(R.color.white));
                ch_iv.setImageResource(R.drawable.xt_1);
                ch_line.setBackgroundColor(FragmentController.getInstance().getOwner().getResources().getColor(R.color.white));
                getChartData();
            }
        });
        sj_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xttype="02";
                changeXTView();
                tv_sj.setTextColor(FragmentController.getInstance().getOwner().getResources().getColor(R.color.white));
                sj_iv.setImageResource(R.drawable.xt_1);
                sj_line.setBackgroundColor(FragmentController.getInstance().getOwner().getResources().getColor(R.color.white));
                getChartData();
            }
        });
        // Any change of measurement or time range starts a new fetch.
        rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                getChartData();
            }
        });
        rg_time_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                getChartData();
            }
        });
        // This is checked after the listeners are attached. If it changes the group's selection,
        // the time listener runs getChartData and the first chart loads with the month range.
        rb_month.setChecked(true);
        return view;
    }


    /**
     * Draws one response. It stores the type, sets up the chart and its x-axis from xTimes, fits a
     * y range, then adds the series and the reference line for that type. getChartData passes 1
     * for blood pressure, 2 for glucose, 3 for oxygen and 4 for weight. Any exception is printed
     * and the remaining steps are skipped.
     */
    public static void initChart(int type, LineChart mLineChart, ArrayList<Float> values, ArrayList<Float> values2){

        try {
            // The chart type goes into the host's global map under wdmjtype before anything is
            // drawn.
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("wdmjtype",type);

            MpLineChartUtil chartUtil=new MpLineChartUtil();
            chartUtil.initGeneral(mLineChart);

            // a single point is shifted to x = 2, so two empty labels go in front of it
            if(xTimes.size()==1){
                // Two inserts at index 0 turn one label L into "", "", L, so L sits at index 2.
                xTimes.add(0,"");
                xTimes.add(0,"");
            }
            chartUtil.initXAxis(mLineChart.getXAxis(),xTimes);

            // A new marker is built for each draw, with the FragmentController owner as its
            // context.
            MarkerView mv = new MyMarkerView(FragmentController.getInstance().getOwner());
            mv.setChartView(mLineChart);
            mLineChart.setMarker(mv);

            // Labels are looked up by the integer part of the x value, so 2.7 shows xTimes[2]. A
            // value of -1 gives an empty label, and so does an index at or past the end. Other
            // negatives throw inside the try and also give an empty label.
            MpLineChartUtil.setValueFormatter(mLineChart.getXAxis(),new IAxisValueFormatter(){
                @Override
                public String getFormattedValue(float value, AxisBase axisInfo) {
                    if((int)value==-1){
                        return "";
                    }else {
                        if (xTimes.size() > (int) value) {
                            try {
                                if (xTimes.get((int) value) != null) {
                                    return xTimes.get((int) value);
                                } else {
                                    return "";
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                return "";
                            }
                        } else {
                            return "";
                        }
                    }
                }
            });

            // The range is taken over both lists, except in type 4, where only weight is plotted
            // and BMI is left out. Both ends are cast to int and lose their fractions, so 7.8
            // becomes 7. Weights of 60.5 to 62.3 give min 60 and max
            // 62. An empty values list makes Collections.min throw. The outer catch swallows it,
            // and every step after this point is skipped.
            int min,max;

            double lii= Collections.min(values);
            double dii=Collections.max(values);
            // Example: systolic 110 to 130 and diastolic 70 to 85 give min 70 and max 130.
            if(type!=4&&values2!=null&&values2.size()>0){
                double lo2=Collections.min(values2);
                double do2=Collections.max(values2);
                if(lii>lo2){
                    min=(int) lo2;
                }else {
                    min=(int) lii;
                }
                if(dii>do2){
                    max=(int) dii;
                }else {
                    max=(int) do2;
                }
            }else {
                min=(int) lii;
                max=(int) dii;
            }

            // Types 1 to 3 widen the range so their normal bands stay in view. For type 1, min 70
            // and max 130 become 55 and 150. The checks compare the int bounds, so a glucose max
            // of 11.9 is cut to 11, is still below 11.1, and becomes 15.
            switch (type){
                case 1:
                    if(min>60){
                        min=55;
                    }
                    if(max<139){
                        max=150;
                    }
                    tv_unit.setText("单位:mmHg");
                    break;
                case 2:
                    // Glucose readings of 5.2 to 7.8 give min 5 and max 7, which become 2 and 15.
                    if(min>3.9){
                        min=2;
                    }
                    if(max<11.1){
                        max=15;
                    }
                    tv_unit.setText("单位:mmol/L");
                    break;
                case 3:
                    // Oxygen readings of 96 to 99 give a range that becomes 80 to 110.
                    if(min>95){
                        min=80;
                    }
                    if(max<100){
                        max=110;
                    }
                    tv_unit.setText("单位:%");
                    break;
                // Weight keeps its own range, with no widening.
                case 4:
                    tv_unit.setText("单位:KG");
                    break;
            }
            int step;
            // The padding step is a fifth of the range, truncated, and at least 1. For 55 to 150,
            // step2 is 19, so the axis runs from 36 to 188. For weights 60 to 62, step2 is 0.4, so
            // step is 1 and the axis runs from 59 to 64.
            float step2= ((Float.valueOf(max)-Float.valueOf(min))/5.0f);
            if(step2<1){
                step=1;
            }else {
                step= (int) step2;
            }
            min=min-step;
            max+=2*step;


            // The last argument is a fifth of the padded span; for 36 to 188 that is 30.4.
            chartUtil.initYAxis(mLineChart.getAxisLeft(),Float.valueOf(min),Float.valueOf(max),(Float.valueOf(max)-Float.valueOf(min))/5.0f);


            // entries holds the main series and entries2 the second blood pressure series.
            ArrayList<BaseEntry> entries = new ArrayList<>();
            ArrayList<BaseEntry> entries2 = new ArrayList<>();
            // reference line entries, tagged "-2"
            ArrayList<BaseEntry> entries3=new ArrayList<>();
            switch (type){
                case 1:{
                    for (int i=0;i<values.size();i++){
                        // Point icons come from getDrawable with the systolic bounds 90 and 139.
                        Drawable aDrawable=  chartUtil.getDrawable(ctx,values.get(i),90d,139d);
                        BaseEntry entry;
                        // A lone reading goes to x = 2 to match the two empty labels put in front
                        // of it; otherwise x is the index.
                        if (values.size()==1){
                            entry = new Entry(2,values.get(i),aDrawable);
                        }else {
                            entry = new Entry(i,values.get(i),aDrawable);
                        }
                        // Each systolic point carries a tag holding the diastolic reading at the
                        // same index, and each diastolic point below carries the systolic one.
                        entry.setData("收缩压;"+String.valueOf(values2.get(i)));
                        entries.add(entry);
                    }
                    chartUtil.setData(mLineChart,"",-1,entries,1);

                    if(values2!=null&&values2.size()>0){
                        for (int i=0;i<values2.size();i++){
                            // Diastolic icons use the bounds 60 and 89.
                            Drawable aDrawable=  chartUtil.getDrawable(ctx,values2.get(i),60d,89d);
                            BaseEntry entry;
                            // The single-point test uses values.size(). This equals values2.size()
                            // here, because both lists are filled from the same records.
                            if (values.size()==1){
                                entry = new Entry(2,values2.get(i),aDrawable);
                            }else {
                                entry = new Entry(i,values2.get(i),aDrawable);
                            }
                            entry.setData("舒张压;"+String.valueOf(values.get(i)));
                            entries2.add(entry);
                        }

                        chartUtil.addData(mLineChart,"",-1,entries2,1);

                    }

                    // With one reading, two extra points at x = 0 and 1 stretch the reference line
                    // over the padded labels.
                    if (values.size()==1){
                        Drawable aDrawable= chartUtil.getDrawable(ctx,100,60d,139d);
                        BaseEntry entry2=new Entry(0,140f,aDrawable);
                        entry2.setData("-2");
                        entries3.add(entry2);

                        Drawable aDrawable2= chartUtil.getDrawable(ctx,100,60d,139d);
                        BaseEntry entry3=new Entry(1,140f,aDrawable2);
                        entry3.setData("-2");
                        entries3.add(entry3);
                    }

                    // One reference point at y = 140 is added per reading, at the same x as that
                    // reading, so the line spans the data.
                    for (int i=0;i<values.size();i++){
                        Drawable aDrawable3= chartUtil.getDrawable(ctx,values.get(i),60d,139d);
                        BaseEntry entry4;
                        if (values.size()==1){
                            entry4=new Entry(2,140f,aDrawable3);
                        }else {
                            entry4=new Entry(i,140f,aDrawable3);
                        }
                        entry4.setData("-2");
                        entries3.add(entry4);
                    }

                    // The reference series is added through addData2, after the readings.
                    chartUtil.addData2(mLineChart,"",0,entries3,1);

                    break;
                }
                case 2:{
                    int hi;
                    double limit;

                    // hi is the height of the reference line and limit is the upper bound for
                    // point icons, chosen by check-type code. 01 gives 6 and 6.1, 00 gives 8 and
                    // 7.8, 02 gives 12 and 11.1, and any other code gets the same as 02.
                    if(xttype.equals("01")){
                        hi=6;
                        limit=6.1;
                    }else if(xttype.equals("00")){
                        hi=8;
                        limit=7.8;
                    }else if(xttype.equals("02")){
                        hi=12;
                        limit=11.1;
                    }else {
                        hi=12;
                        limit=11.1;
                    }

                    for (int i=0;i<values.size();i++){
                        // Points use a lower bound of 3.9 and the code's limit. The reference
                        // points use 3.9 and 11.1 whatever the code.
                        Drawable aDrawable=  chartUtil.getDrawable(ctx,values.get(i),3.9d,limit);
                        BaseEntry entry;
                        if (values.size()==1){
                            entry = new Entry(2,values.get(i),aDrawable);
                        }else {
                            entry = new Entry(i,values.get(i),aDrawable);
                        }
                        entry.setData("血糖");
                        entries.add(entry);
                    }
                    chartUtil.setData(mLineChart,"",-1,entries,1);

                    // The same padding as for blood pressure: two extra reference points at x = 0
                    // and 1 for a lone reading.
                    if (values.size()==1){
                        Drawable aDrawable=  chartUtil.getDrawable(ctx,100,3.9d,11.1d);
                        BaseEntry entry2=new Entry(0,(float)hi,aDrawable);
                        entry2.setData("-2");
                        entries3.add(entry2);

                        Drawable aDrawable2=  chartUtil.getDrawable(ctx,100,3.9d,11.1d);
                        BaseEntry entry3=new Entry(1,(float)hi,aDrawable2);
                        entry3.setData("-2");
                        entries3.add(entry3);
                    }

                    // The glucose reference line sits at hi, with one point per reading.
                    for (int i=0;i<values.size();i++){
                        Drawable aDrawable3=  chartUtil.getDrawable(ctx,values.get(i),3.9d,11.1d);
                        BaseEntry entry4 ;
                        if (values.size()==1){
                            entry4= new Entry(2,(float)hi,aDrawable3);
                        }else {
                            entry4= new Entry(i,(float)hi,aDrawable3);
                        }
                        entry4.setData("-2");
                        entries3.add(entry4);
                    }

                    chartUtil.addData2(mLineChart,"",0,entries3,1);

                    break;
                }
                case 3:{
                    for (int i=0;i<values.size();i++){
                        // Oxygen points use the bounds 95 and 100.
                        Drawable aDrawable=  chartUtil.getDrawable(ctx,values.get(i),95d,100d);
                        BaseEntry entry;
                        if (values.size()==1){
                            entry = new Entry(2,values.get(i),aDrawable);
                        }else {
                            entry = new Entry(i,values.get(i),aDrawable);
                        }
                        entry.setData("血氧");
                        entries.add(entry);
                    }
                    chartUtil.setData(mLineChart,"",-1,entries,1);

                    // The oxygen reference line sits at 100 and is padded the same way for a lone
                    // reading.
                    if (values.size()==1){
                        Drawable aDrawable= chartUtil.getDrawable(ctx,100,95d,100d);
                        BaseEntry entry2=new Entry(0,100f,aDrawable);
                        entry2.setData("-2");
                        entries3.add(entry2);

                        Drawable aDrawable2= chartUtil.getDrawable(ctx,100,95d,100d);
                        BaseEntry entry3=new Entry(1,100f,aDrawable2);
                        entry3.setData("-2");
                        entries3.add(entry3);
                    }

                    for (int i=0;i<values.size();i++){
                        // The reference icons here are picked with a fixed value of 100, not with
                        // the reading.
                        Drawable aDrawable3= chartUtil.getDrawable(ctx,100,95d,100d);
                        BaseEntry entry4;
                        if (values.size()==1){
                            entry4=new Entry(2,100f,aDrawable3);
                        }else {
                            entry4=new Entry(i,100f,aDrawable3);
                        }
                        entry4.setData("-2");
                        entries3.add(entry4);
                    }

                    chartUtil.addData2(mLineChart,"",0,entries3,1);

                    break;
                }
                // Weight draws only its own series, with no reference line.
                case 4:{
                    for (int i=0;i<values.size();i++){
                        Drawable aDrawable;
                        aDrawable = FragmentController.getInstance().getOwner().getResources().getDrawable(R.drawable.ic_chart_normol);
                        // values2 is the BMI list. It is read at i only when it has an entry for
                        // every index of values. BMI below 18.5 picks
                        // ic_chart_low, above 23.9 picks ic_chart_high, and anything else keeps
                        // ic_chart_normol.
                        if (values2.size()==values.size()){
                            if (values2.get(i)<18.5){
                                aDrawable=  FragmentController.getInstance().getOwner().getResources().getDrawable(R.drawable.ic_chart_low);
                            }else if (values2.get(i)>23.9){
                                aDrawable=  FragmentController.getInstance().getOwner().getResources().getDrawable(R.drawable.ic_chart_high);
                            }
                        }
                        // As in the other types, a lone weight sits at x = 2.
                        BaseEntry entry = new Entry(values.size()==1?2:i,values.get(i),aDrawable);
                        entry.setData("体重");
                        entries.add(entry);
                    }
                    chartUtil.setData(mLineChart,"",-1,entries,1);
                    break;
                }
            }
            // Redraws the chart with the new data.
            mLineChart.invalidate();

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void intData(){

    }

    /**
     * Fetches monitor plans and writes the newest active plan's schedule into the blood pressure
     * and glucose labels. It touches static widgets, so initView must have run first.
     */
    public void getMonitorPlan(){
        InterfaceMethodManager.getMonitorPlan(new NetCallBack() {
            @Override
            public void processMessage(int messageId, String jsonString) {

                Log.e("sub","MonitorPlan="+jsonString);
                // Only JSONException is caught here; any other runtime exception in this block
                // leaves the callback.
                try {
                    JSONArray array = new JSONArray(jsonString);

                    List<MonitorPlan> planList = new ArrayList<MonitorPlan>();
                    for(int i = 0; i < array.length(); i++){
                        MonitorPlan plan = JsonUtils.jsonToBean(array.get(i).toString(),
                                MonitorPlan.class);
                        // Only plans with status 1 are kept.
                        if(plan.getStatus()==1){
                            planList.add(plan);
                        }
                    }
                    final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    // The comparator compares o2 to o1, so plans sort newest first by make date
                    // and index 0 is the latest. An unparseable date compares as equal.
                    Collections.sort(planList, new Comparator<MonitorPlan>() {
                        public int compare( MonitorPlan o1, MonitorPlan o2) {

                            try {
                                return simpleDateFormat.parse(o2.getPlanMakeDate()).compareTo(simpleDateFormat.parse(o1.getPlanMakeDate()));
                            }catch (java.text.ParseException e){
                                e.printStackTrace();
                                return 0;
                            }
                        }
                    });

                    // With no active plan, both labels keep their current text.
                    if(planList.size()>0){
                        MonitorPlan p=planList.get(0);
                        if(p.getPlanMakeList()!=null&&p.getPlanMakeList().size()>0){

                            // Items of type 1 write tv_xueya and items of any other type write
                            // tv_xuetang. The text is period, span and time joined, followed by 次.
                            // When several items target the same label, the last one wins.
                            for (MonitorPlan.PlanMakeListBean pl :p.getPlanMakeList()) {

                                if (pl.getMessureType().equals("1")) {
                                    tv_xueya.setText(pl.getMessurePeriod()+pl.getMessurePeriodSpan()+pl.getMessureTime()+"次");
                                } else {
                                    tv_xuetang.setText(pl.getMessurePeriod()+pl.getMessurePeriodSpan()+pl.getMessureTime()+"次");
                                }
                            }

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode) {

            }
        });

    }



    /**
     * Shows the given whole number after a BMI> prefix.
     */
    public void setBMI(int bmi){
        tv_info_bmi.setText("BMI>"+bmi);
    }

    /**
     * Fills name, age and avatar from the oldmenInfo preference. Nothing changes when that value
     * is empty or the text null.
     */
    public void setName(){
        String result = PreferenceUtil.getInstance().getString("oldmenInfo", "");
        if(result!=null&&!result.equals("")&&!result.equals("null")) {
            PeopleInfoApp peopleInfoApp = JsonUtils.jsonToBean(result,
                    PeopleInfoApp.class);
            // The age comes from the birth date that IdcardUtils reads out of the stored ID
            // number.
            int age=IdcardUtils.getAgeByBirthDay(IdcardUtils.getBirthByIdCard(peopleInfoApp.getPpl_IDnumber()));
            tv_info_name.setText(""+peopleInfoApp.getPpl_name());
            tv_info_age.setText(age+"岁");
            // The avatar comes from the host application's get_me result, not from the stored
            // person info.
            AvatarImageLoader.loadUserPhoto(img_info_icon, HostInterfaceManager.getHostApplicationItf().get_me());

        }

    }

}
