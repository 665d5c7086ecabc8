/*
 * Builds and fills a health-plan page: static getView inflates the layout with the context passed
 * last and stores its widgets in static fields, creating one shared instance from the application
 * context on first use. The instance methods then write into those static widgets, so they affect
 * whichever view getView produced most recently, and getView must run before any of them.
 * getHealthSugest fetches the suggestion list, but only while a list is empty, and always fetches
 * the doctor interventions. It shows the latest complete intervention. initData binds list2 to the
 * life-advice list, and setName, setBMI and setTips fill the header.
 */
package com.renbenix.wdmj.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.PeopleInfoApp;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.util.AvatarImageLoader;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.view.MyListView;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.wdmj.common.IdcardUtils;
import com.renbenix.wdmj.entity.DoctorSugestBean;
import com.renbenix.wdmj.entity.SuggestBean;
import com.renbenix.wdmj.net.InterfaceMethodManager;
import com.renbenix.wdmj.net.NetCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthMonitoringPager extends View{

    /**
     * Stays null until the first getView call, and is built from the application context.
     * getResources in the intervention callback resolves colors through that context.
     */
    public static HealthMonitoringPager instances = null;
    /**
     * These widget references are static and are overwritten each time initView inflates a new
     * layout.
     */
    static TextView tv_tip;
    static CircleImageView img_info_icon;
    static MyListView dietary_advice_list;
    static MyListView life_advice_list;
    static TextView tv_info_name;
    static TextView tv_info_age;
    static TextView tv_info_bmi;
    static TextView tv_doctor;
    static TextView tv_symptom;
    static TextView tv_suggest;
    static TextView lv_suggest;
    static TextView tv_date;
    /**
     * Holds suggestions parsed from the "sugest" array. It shares the emptiness check in
     * getHealthSugest with list2.
     */
    List<SuggestBean> list = new ArrayList<SuggestBean>();
    /**
     * Feeds the life-advice list through initData. While it is empty, every getHealthSugest call
     * repeats the suggestion request.
     */
    List<String> list2 = new ArrayList<String>();
    ArrayAdapter<String> lifeAdapter;
    BaseListAdapter<SuggestBean> dietaryAdapter;
    /**
     * Replaced by a fresh builder for each displayed intervention.
     */
    SpannableStringBuilder style1 = new SpannableStringBuilder("症状：");
    private static Context ctx;

    public HealthMonitoringPager(Context context) {
        super(context);
    }

    public HealthMonitoringPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HealthMonitoringPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static HealthMonitoringPager getInstances() {
        return instances;
    }

    /**
     * The context is replaced on every call, so each inflate uses the context passed last.
     */
    public static View getView(Context ctx) {
        if (instances == null) {
            // Created only once, so later calls reuse this instance while still inflating a new
            // layout.
            instances = new HealthMonitoringPager(ctx.getApplicationContext());
        }
        HealthMonitoringPager.ctx = ctx;
        return initView();
    }

    private static View initView() {

        // Inflated with a null parent, so the root's layout parameters are not applied from any
        // container.
        View view = LayoutInflater.from(ctx).inflate(R.layout.fragment_health_plan, null);
        tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        img_info_icon = (CircleImageView) view.findViewById(R.id.img_info_icon);
        tv_info_name = (TextView) view.findViewById(R.id.tv_info_name);
        tv_info_age = (TextView) view.findViewById(R.id.tv_info_age);
        tv_info_bmi = (TextView) view.findViewById(R.id.tv_info_bmi);
        dietary_advice_list = (MyListView) view.findViewById(R.id.dietary_advice_list);
        life_advice_list = (MyListView) view.findViewById(R.id.life_advice_list);
        tv_doctor = (TextView) view.findViewById(R.id.tv_doctor);
        tv_symptom = (TextView) view.findViewById(R.id.tv_symptom);
        lv_suggest = (TextView) view.findViewById(R.id.lv_suggest);
        tv_date = (TextView) view.findViewById(R.id.tv_date);
        tv_suggest = (TextView) V.f(view, R.id.tv_suggest);
        return view;
    }

    public void getHealthSugest() {
        // The suggestion request is skipped only when both lists already hold items.
        if (list.size() == 0 || list2.size() == 0) {
            InterfaceMethodManager.getHealthSugest(new NetCallBack() {
                @Override
                public void processMessage(int what, String json) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // Expects a JSON object with a "sugest" array. A missing key or bad JSON
                        // lands in the outer catch and leaves list unchanged.
                        JSONArray sugest = jsonObject.getJSONArray("sugest");

                        // Cleared before refilling so a repeated response does not duplicate
                        // entries.
                        list.clear();
                        for (int i = 0; i < sugest.length(); i++) {

                            // Per-item catch: an entry lacking "title" or "content" is skipped
                            // while the rest are still added.
                            try {
                                SuggestBean suggestBean = new SuggestBean();
                                suggestBean.setTitle(sugest.getJSONObject(i).get("title") + "");
                                suggestBean.setContent(sugest.getJSONObject(i).get("content") + "");
                                // "startShowdate" is optional. When it is absent the time stays
                                // unset, and the row then shows an empty date.
                                try {
                                    suggestBean.setTime(sugest.getJSONObject(i).get("startShowdate") + "");
                                } catch (JSONException e) {
                                }
                                list.add(suggestBean);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // A new adapter is built for each response and bound to the dietary list.
                        dietaryAdapter = new BaseListAdapter<SuggestBean>(ctx, list, R.layout.item_suggest) {
                            @Override
                            public void convert(ViewHolder helper, SuggestBean item) {
                                helper.setText(R.id.title, item.getTitle());
                                if (item.getTime() != null) {
                                    helper.setText(R.id.date_tv, "发布时间:" + item.getTime());

                                } else {
                                    helper.setText(R.id.date_tv, "");
                                }
                            }
                        };
                        dietary_advice_list.setAdapter(dietaryAdapter);
                        dietary_advice_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                SuggestBean item = (SuggestBean) parent.getItemAtPosition(position);
                                Bundle data = new Bundle();
                                // The clicked item is serialized to JSON under the key
                                // "SuggestBean" and handed to the full-screen fragment.
                                data.putString("SuggestBean", JsonUtils.objectToJson(item));
                                FragmentController.getInstance().chgFragment(WDH5FulScreenFragment.class.getName(), data);

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int errorCode) {

                }
            });

        }
        // Runs on every call, independent of the cached suggestion lists.
        InterfaceMethodManager.getHealthIntervention(new NetCallBack() {
            @Override
            public void processMessage(int what, String json) {
                try {

                    JSONArray jsonArray = new JSONArray(json);
                    List<DoctorSugestBean> doctorSugestBeans = new ArrayList<>();
                    // Walks the array from last to first and keeps only records whose doctor,
                    // measure type, time and detail are all non-null. The symptom is not checked.
                    for (int i = jsonArray.length() - 1; i >= 0; i--) {
                        DoctorSugestBean doctorBean = JsonUtils.jsonToBean(jsonArray.get(i).toString(), DoctorSugestBean.class);
                        if (doctorBean.getInterventionDoctor() != null && doctorBean.getMessureType() != null
                                && doctorBean.getInterventionTime() != null && doctorBean.getInterventionDetail() != null) {
                            doctorSugestBeans.add(doctorBean);
                        }
                    }

                    // Sorts ascending by comparing the time strings as text, so the last element
                    // is the greatest time in text order.
                    Collections.sort(doctorSugestBeans, new Comparator<DoctorSugestBean>() {
                        @Override
                        public int compare(DoctorSugestBean o1, DoctorSugestBean o2) {
                            return o1.getInterventionTime().compareTo(o2.getInterventionTime());
                        }
                    });
                    // size is the last index and is -1 when no record survived. In that case the
                    // widgets keep their previous text.
                    int size = doctorSugestBeans.size() - 1;
                    if (size >= 0) {
                        DoctorSugestBean o = doctorSugestBeans.get(size);

                        SpannableStringBuilder spbldr1 = new SpannableStringBuilder("医生：" + o.getInterventionDoctor());
                        // Colors only the first two characters, the label before the colon, with
                        // the text_aa color.
                        spbldr1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_aa)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_doctor.setText(spbldr1);
                        tv_suggest.setText(o.getInterventionDetail());
                        tv_date.setText("处理时间:" + o.getInterventionTime());
                        style1 = new SpannableStringBuilder("症状：" + o.getSymptomatic());
                        style1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_aa)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_symptom.setText(style1);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode) {

            }
        });

    }

    public void initData() {
        // Each life-advice row uses the item_suggest layout and writes the string into its
        // R.id.title view.
        lifeAdapter = new ArrayAdapter<String>(ctx, R.layout.item_suggest, R.id.title, list2);
        life_advice_list.setAdapter(lifeAdapter);
    }

    public void setBMI(int bmi) {
        // Uses the same "BMI>" prefix format, so 23 becomes "BMI>23".
        tv_info_bmi.setText("BMI>" + bmi);
    }

    public void setName() {

        String json = PreferenceUtil.getInstance().getString("oldmenInfo", "");
        // Skips an empty value or the literal text "null", leaving the header as inflated.
        if (json != null && !json.equals("") && !json.equals("null")) {
            PeopleInfoApp jsonToBean = JsonUtils.jsonToBean(json, PeopleInfoApp.class);
            // The age comes from the birth date extracted from the stored ID number.
            int ageByBirthDay = IdcardUtils.getAgeByBirthDay(IdcardUtils.getBirthByIdCard(jsonToBean.getPpl_IDnumber()));
            tv_info_name.setText(jsonToBean.getPpl_name() + "");
            tv_info_age.setText(ageByBirthDay + "岁");
            // The avatar is loaded for the host's current user rather than from the stored record.
            AvatarImageLoader.loadUserPhoto(img_info_icon, HostInterfaceManager.getHostApplicationItf().get_me());
        }
    }


    public void setTips(String tip) {
        // Writes to the static tip view, so getView must have been called first.
        tv_tip.setText(tip);
    }


}
