/*
 * Builds and fills a health-archive screen that shows a person's inspection reports, visits and
 * medications, with a header for name, age, BMI and avatar. getView inflates the layout and keeps
 * its widgets and context in static fields. getData, called directly or through initData, then
 * sends three independent requests. Each response is a page carrying two meta values, which are
 * decoded with FullwayEncrypter and parsed from JSON into beans that back list adapters. Report
 * and visit rows can expand: a tap records the row's key in a map, fetches the detail, caches it
 * there and rebinds the rows. getView must run before any other method, because all of them write
 * to the static widgets it sets.
 */
package com.renbenix.wdmj.fragment;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.PeopleBase;
import com.renbenix.plugin.substitute.common.PeopleInfoApp;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.util.AvatarImageLoader;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.view.MyListView;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.wdmj.common.FullwayEncrypter;
import com.renbenix.wdmj.common.HtmlUtils;
import com.renbenix.wdmj.common.IdcardUtils;
import com.renbenix.wdmj.entity.DrugList;
import com.renbenix.wdmj.entity.HealthDrugBean;
import com.renbenix.wdmj.entity.HealthDrugResult;
import com.renbenix.wdmj.entity.HealthRecordDetailBean;
import com.renbenix.wdmj.entity.InspectionReportBean;
import com.renbenix.wdmj.entity.InspectionReportDetail2Bean;
import com.renbenix.wdmj.entity.InspectionReportDetailBean;
import com.renbenix.wdmj.entity.InspectionReportList;
import com.renbenix.wdmj.entity.MedicalRecordBean;
import com.renbenix.wdmj.entity.MedicalRecordList;
import com.renbenix.wdmj.net.InterfaceMethodManager;
import com.renbenix.wdmj.net.NetCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as a holder of static state rather than as a drawn view: the shared instance supplies
 * getResources and the two expansion maps to the adapters built in getData, while the widgets come
 * from the most recently inflated layout.
 */
public class HealthRecordPager extends View {
    static DrugList drugList;
    static MedicalRecordList medicalRecordList;
    static InspectionReportList inspectionReportList;
    /**
     * The three lists that getData's callbacks fill, reassigned by initView on every getView call.
     */
    static ListView visitingList, medicationList, inspectionList;
    /**
     * Context of the latest getView caller, used for inflation and by every adapter built in
     * getData; unlike the shared instance, it is not reduced to the application context.
     */
    static private Context ctx;
    public static HealthRecordPager instances;
    /**
     * Header widgets written by setTips, setName and setBMI; each of those setters throws
     * NullPointerException if it is called before getView has run.
     */
    static TextView tv_tip;
    static TextView tv_info_name, tv_info_age, tv_info_bmi;
    static CircleImageView img_info_icon;

    public static HealthRecordPager getInstances() {
        return instances;
    }

    /**
     * Expansion state of inspection rows, keyed by wdid followed by createTime: a missing key
     * means collapsed, a key with a null value means expanded while the detail loads or after it
     * failed, and a list value holds the fetched indicators.
     */
    Map<String, Object> jcbgList = new HashMap<>();
    /**
     * Same scheme for visit rows, keyed by wdid alone, with the diagnosis text as the value.
     */
    Map<String, Object> zdjgList = new HashMap<>();

    public HealthRecordPager(Context context) {
        super(context);
    }

    public HealthRecordPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HealthRecordPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Creates the shared instance only on the first call, from the application context, but
     * re-inflates the layout on every call, so later calls to getData and the setters write into
     * the view returned most recently.
     */
    public static View getView(Context context) {
        if (instances == null) {
            instances = new HealthRecordPager(context.getApplicationContext());
        }
        // Replaced on every call, so adapters created afterwards use the newest caller's context.
        ctx = context;
        return initView();
    }

    private static View initView() {
        // Inflated with no parent, so the root's layout parameters are not applied until the
        // caller attaches the view.
        View view = LayoutInflater.from(ctx).inflate(R.layout.fragment_health_archives, null);
        visitingList = (ListView) view.findViewById(R.id.visitingList);
        medicationList = (ListView) view.findViewById(R.id.medicationList);
        inspectionList = (ListView) view.findViewById(R.id.inspectionList);
        tv_tip = (TextView) V.f(view, R.id.tv_tip);
        tv_info_name = (TextView) V.f(view, R.id.tv_info_name);
        tv_info_age = (TextView) V.f(view, R.id.tv_info_age);
        tv_info_bmi = (TextView) V.f(view, R.id.tv_info_bmi);
        img_info_icon = (CircleImageView) V.f(view, R.id.img_info_icon);
        return view;
    }

    public static void showLogCompletion(String str, int count) { // logs str in chunks of count characters; count must be positive
        // Trace with count 4 and a 10-character string: the first 4 characters are logged, the 6
        // left exceed 4 so the method recurses on them and logs 4 more, and the else branch logs
        // the last 2. A count of zero would recurse on the unchanged string without end.
        if (str.length() > count) {
            Log.e("HealthDrug", "" + str.substring(0, count));
            if (str.length() - count > count) {
                showLogCompletion(str.substring(count, str.length()), count);
            } else {
                Log.e("HealthDrug", "" + str.substring(count, str.length()));
            }
        } else {
            Log.e("HealthDrug", "" + str);
        }
    }

    /**
     * Starts three requests without waiting on each other; each callback replaces one ListView's
     * adapter, so they may finish in any order. onError is empty for the three list requests, and
     * an exception while decoding or parsing is printed and leaves that list as it was.
     */
    public void getData() {
        InterfaceMethodManager.getInspectionReportList(new NetCallBack() {
            @Override
            public void processMessage(int typeRequest, String str) {
                try {
                    // The keywords meta holds the encoded payload and the token meta holds the
                    // key; decode turns the two into the JSON text parsed below. The same steps
                    // open every callback in this method.
                    String data = HtmlUtils.getMetaFromHtmlByName(str, "fullway:keywords");
                    String token = HtmlUtils.getMetaFromHtmlByName(str, "fullway:token");
                    FullwayEncrypter encrypter = new FullwayEncrypter();
                    String res = FullwayEncrypter.decode(data, token);
                    InspectionReportBean list = JsonUtils.jsonToBean(res, InspectionReportBean.class);
                    // An empty or unparsed reply keeps the previous adapter and expansion state.
                    if (list == null || list.getResult() == null) return;
                    // Cleared before the new rows are bound, so rows expanded in an earlier load
                    // start collapsed.
                    jcbgList.clear();
                    BaseListAdapter adapter = new BaseListAdapter<InspectionReportBean.ResultBean>(ctx, list.getResult(), R.layout.item_inspection_presentation) {
                        @Override
                        public void convert(ViewHolder holder, InspectionReportBean.ResultBean item) {
                            if (item != null) {
                                View view = holder.getConvertView();
                                TextView tv_hospital = (TextView) view.findViewById(R.id.tv_hospital);
                                TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
                                MyListView resultList = (MyListView) view.findViewById(R.id.resultList);
                                TextView tv_departments = (TextView) V.f(view, R.id.tv_departments);
                                TextView btn_more = (TextView) V.f(view, R.id.btn_more);
                                LinearLayout ll_more = (LinearLayout) V.f(view, R.id.ll_more);
                                tv_hospital.setText(item.getYymc());
                                SpannableStringBuilder builder = new SpannableStringBuilder("项目：" + item.getBgdlbbmmc());
                                ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_aa));
                                // The first three characters are the label and its colon; the span
                                // colors only those with text_aa and leaves the value in the
                                // default color.
                                builder.setSpan(redSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tv_departments.setText(builder);
                                try {
                                    // Keeps the text before the first T, dropping the time part of
                                    // a timestamp; a null date throws, is printed, and leaves the
                                    // date text unchanged.
                                    tv_date.setText(item.getJyrq().split("T")[0]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                boolean isShow = false;
                                // Amounts to a containsKey test, so a key with a null value still
                                // counts as expanded.
                                for (String key : jcbgList.keySet()) {
                                    if (key.equals(item.getWdid() + item.getCreateTime())) {
                                        isShow = true;
                                    }
                                }
                                if (isShow) {
                                    ll_more.setVisibility(View.VISIBLE);
                                    resultList.setVisibility(View.VISIBLE);
                                    // A null value means the detail is still loading or its
                                    // request failed, so the section opens with no rows.
                                    if (jcbgList.get(item.getWdid() + item.getCreateTime()) != null) {
                                        @SuppressWarnings("unchecked")
                                        List<InspectionReportDetailBean.ResultBean.ZbBean> list = (ArrayList<InspectionReportDetailBean.ResultBean.ZbBean>) jcbgList.get(item.getWdid() + item.getCreateTime());
                                        if (list != null) {
                                            // Rebuilds the nested adapter from the cached
                                            // indicators on every bind, so an expanded row redraws
                                            // without a new request.
                                            resultList.setAdapter(new BaseListAdapter<InspectionReportDetailBean.ResultBean.ZbBean>(ctx, list, R.layout.item_inspection_result) {

                                                @Override
                                                public void convert(ViewHolder holder, InspectionReportDetailBean.ResultBean.ZbBean item) {
                                                    View view = holder.getConvertView();
                                                    TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                                                    TextView tv_result = (TextView) view.findViewById(R.id.tv_result);
                                                    TextView tv_range = (TextView) view.findViewById(R.id.tv_range);
                                                    tv_name.setText(item.getJczbmc());
                                                    tv_result.setText(item.getJczbjg());
                                                    tv_range.setText(item.getCkz());
                                                }
                                            });
                                        }
                                    } else {
                                        resultList.setAdapter(null);
                                    }
                                } else {
                                    ll_more.setVisibility(View.GONE);
                                    resultList.setVisibility(View.GONE);
                                }
                                // Every tap marks the row expanded and fetches the detail again,
                                // even when it is already cached.
                                btn_more.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        jcbgList.put(item.getWdid() + item.getCreateTime(), null);
                                        InterfaceMethodManager.getInspectionReportDetail(item.getWdid(), new NetCallBack() {
                                            @Override
                                            public void processMessage(int typeRequest, String str) {
                                                try {
                                                    String data = HtmlUtils.getMetaFromHtmlByName(str, "fullway:keywords");
                                                    String token = HtmlUtils.getMetaFromHtmlByName(str, "fullway:token");
                                                    FullwayEncrypter encrypter = new FullwayEncrypter();
                                                    String res = FullwayEncrypter.decode(data, token);
                                                    InspectionReportDetailBean detail = null;
                                                    InspectionReportDetail2Bean detail2 = null;
                                                    // the detail comes either with a list of indicators or with a single one
                                                    try {
                                                        // A failure to parse into the list-shaped bean is
                                                        // what triggers the single-indicator shape; if that
                                                        // fallback also throws, the outer catch ends the
                                                        // callback and the row stays expanded but empty.
                                                        detail = JsonUtils.jsonToBean(res, InspectionReportDetailBean.class);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        detail2 = JsonUtils.jsonToBean(res, InspectionReportDetail2Bean.class);
                                                    }
                                                    List<InspectionReportDetailBean.ResultBean.ZbBean> listOrder = new ArrayList<InspectionReportDetailBean.ResultBean.ZbBean>();
                                                    try {
                                                        // If detail has an empty result, or detail2 is null,
                                                        // the exception is printed and listOrder stays
                                                        // empty, so an empty list is cached and the expanded
                                                        // section shows no rows.
                                                        if (detail != null) {
                                                            listOrder.addAll(detail.getResult().get(0).getZb());
                                                        } else {
                                                            // Copies the single indicator field by field into
                                                            // the list-shaped type, so one adapter and one cache
                                                            // type serve both reply shapes.
                                                            InspectionReportDetailBean.ResultBean.ZbBean temp = new InspectionReportDetailBean.ResultBean.ZbBean();
                                                            InspectionReportDetail2Bean.ResultBean.ZbBean temp2 = detail2.getResult().get(0).getZb();
                                                            temp.setBgrq(temp2.getBgrq());
                                                            temp.setCkz(temp2.getCkz());
                                                            temp.setJczbjg(temp2.getJczbjg());
                                                            temp.setJczbmc(temp2.getJczbmc());
                                                            temp.setJldw(temp2.getJldw());
                                                            temp.setYcts(temp2.getYcts());
                                                            listOrder.add(temp);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    Log.e("sub", "listOrder.size()=" + listOrder.size());

                                                    // Caching under the same key lets later binds
                                                    // rebuild the nested adapter from the map instead of
                                                    // fetching again.
                                                    jcbgList.put(item.getWdid() + item.getCreateTime(), listOrder);
                                                    final BaseListAdapter adapter = new BaseListAdapter<InspectionReportDetailBean.ResultBean.ZbBean>(ctx, listOrder, R.layout.item_inspection_result) {

                                                        @Override
                                                        public void convert(ViewHolder holder, InspectionReportDetailBean.ResultBean.ZbBean item) {
                                                            View view = holder.getConvertView();
                                                            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                                                            TextView tv_result = (TextView) view.findViewById(R.id.tv_result);
                                                            TextView tv_range = (TextView) view.findViewById(R.id.tv_range);
                                                            tv_name.setText(item.getJczbmc());
                                                            tv_result.setText(item.getJczbjg());
                                                            tv_range.setText(item.getCkz());
                                                        }
                                                    };
                                                    // Updates the nested list captured when the button
                                                    // was bound; notifyDataSetChanged then rebinds the
                                                    // rows so each one reads its own cached state.
                                                    resultList.setAdapter(adapter);
                                                    notifyDataSetChanged();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }

                                            @Override
                                            public void onError(int flag) {
                                                // On failure the key keeps its null value, so the
                                                // rebind shows the section expanded and empty.
                                                notifyDataSetChanged();
                                            }
                                        });

                                    }
                                });

                            }
                        }
                    };
                    // Replaces any earlier adapter, so a repeated getData call redraws the list
                    // from the new reply.
                    inspectionList.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(int flag) {
            }
        });

        InterfaceMethodManager.getMedicalRecordList(new NetCallBack() {
            @Override
            public void processMessage(int typeRequest, String str) {
                try {
                    String data = HtmlUtils.getMetaFromHtmlByName(str, "fullway:keywords");
                    String token = HtmlUtils.getMetaFromHtmlByName(str, "fullway:token");
                    FullwayEncrypter encrypter = new FullwayEncrypter();
                    String res = FullwayEncrypter.decode(data, token);
                    MedicalRecordBean list = JsonUtils.jsonToBean(res, MedicalRecordBean.class);
                    if (list == null || list.getResult() == null) return;
                    // Cleared for the same reason as the report map, so every visit row starts
                    // collapsed after a reload.
                    zdjgList.clear();
                    BaseListAdapter adapter = new BaseListAdapter<MedicalRecordBean.ResultBean>(ctx, list.getResult(), R.layout.item_visiting_rceord) {
                        @Override
                        public void convert(ViewHolder holder, MedicalRecordBean.ResultBean item) {
                            if (item != null) {
                                View view = holder.getConvertView();
                                TextView tv_hospital = (TextView) view.findViewById(R.id.tv_hospital);
                                TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
                                TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
                                TextView tv_departments = (TextView) view.findViewById(R.id.tv_departments);
                                TextView tv_more = (TextView) view.findViewById(R.id.tv_more);
                                LinearLayout diagnose_ll = (LinearLayout) holder.getView(R.id.diagnose_ll);
                                TextView tv_diagnose = (TextView) view.findViewById(R.id.tv_diagnose);
                                boolean isShow = false;
                                // Amounts to a containsKey test; a null value still opens the
                                // diagnosis area.
                                for (String s : zdjgList.keySet()) {
                                    if (s.equals(item.getWdid())) {
                                        isShow = true;
                                    }
                                }
                                if (isShow) {
                                    diagnose_ll.setVisibility(View.VISIBLE);
                                    // Shows the cached diagnosis, or blank text while it loads or
                                    // after a failed request.
                                    if (zdjgList.get(item.getWdid()) != null)
                                        tv_diagnose.setText((String) zdjgList.get(item.getWdid()));
                                    else
                                        tv_diagnose.setText("");

                                } else {
                                    diagnose_ll.setVisibility(View.GONE);
                                }
                                tv_more.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Marked expanded before the request, so the diagnosis
                                        // area opens on the next bind even if no reply arrives.
                                        zdjgList.put(item.getWdid(), null);
                                        InterfaceMethodManager.getMedicalRecordDetail(item.getWdid(), new NetCallBack() {

                                            @Override
                                            public void onError(int flag) {
                                                notifyDataSetChanged();
                                            }

                                            @Override
                                            public void processMessage(int typeRequest, String str) {
                                                try {
                                                    String data = HtmlUtils.getMetaFromHtmlByName(str, "fullway:keywords");
                                                    String token = HtmlUtils.getMetaFromHtmlByName(str, "fullway:token");
                                                    FullwayEncrypter encrypter = new FullwayEncrypter();
                                                    String res = FullwayEncrypter.decode(data, token);
                                                    HealthRecordDetailBean detail = JsonUtils.jsonToBean(res, HealthRecordDetailBean.class);
                                                    String zds = "";
                                                    // Joins diagnoses: a single result gives its text as
                                                    // is, while several give each text followed by a
                                                    // newline, so results A and B give A, newline, B,
                                                    // newline. No results give an empty string. A null
                                                    // detail throws and is printed, leaving the row
                                                    // expanded and blank.
                                                    if (detail.getResult().size() > 0) {
                                                        if (detail.getResult().size() > 1) {
                                                            for (HealthRecordDetailBean.ResultBean bean : detail.getResult()) {
                                                                zds = zds + bean.getJzzdsm() + "\n";
                                                            }
                                                        } else {
                                                            zds = detail.getResult().get(0).getJzzdsm();
                                                        }
                                                    }
                                                    zdjgList.put(item.getWdid(), zds);
                                                    // Sets the captured view at once; the rebind that
                                                    // follows redraws every row from zdjgList.
                                                    tv_diagnose.setText(zds);
                                                    notifyDataSetChanged();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        });
                                    }
                                });
                                try {
                                    // Keeps the part before the first T; a null visit date is
                                    // printed and leaves the date text unchanged.
                                    tv_date.setText(item.getJzrq().split("T")[0]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                tv_type.setText(item.getJzlx());
                                // Only the visit type equal to this literal gets text_red and
                                // border_hosp2; every other type gets deepskyblue and border_hosp.
                                // A null type throws from convert, since no try surrounds this
                                // comparison.
                                if (item.getJzlx().equals("急诊")) {
                                    tv_type.setTextColor(getResources().getColor(R.color.text_red));
                                    tv_type.setBackground(getResources().getDrawable(R.drawable.border_hosp2));
                                } else {
                                    tv_type.setTextColor(getResources().getColor(R.color.deepskyblue));
                                    tv_type.setBackground(getResources().getDrawable(R.drawable.border_hosp));
                                }
                                tv_hospital.setText(item.getYymc());
                                SpannableStringBuilder builder = new SpannableStringBuilder("科室：" + item.getJzksmc());
                                ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_aa));
                                // Colors only the three-character label and its colon, as in the
                                // report rows.
                                builder.setSpan(redSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tv_departments.setText(builder);
                            }
                        }
                    };
                    // Replaces any earlier visit adapter with one built from this reply.
                    visitingList.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(int flag) {
            }
        });

        InterfaceMethodManager.getHealthDrugList(new NetCallBack() {

            @Override
            public void processMessage(int typeRequest, String str) {
                try {
                    String data = HtmlUtils.getMetaFromHtmlByName(str, "fullway:keywords");
                    String token = HtmlUtils.getMetaFromHtmlByName(str, "fullway:token");
                    FullwayEncrypter encrypter = new FullwayEncrypter();
                    String res = FullwayEncrypter.decode(data, token);
                    HealthDrugBean list = JsonUtils.jsonToBean(res, HealthDrugBean.class);
                    if (list == null || list.getResult() == null) return;
                    // group consecutive entries with the same hospital and prescription time
                    List<HealthDrugResult> inspectionList = new ArrayList<>();
                    HealthDrugResult noneTmp = new HealthDrugResult();
                    // Merges only neighbours: entries (H1,t1,a), (H1,t1,b), (H2,t1,c), (H1,t1,d)
                    // give three groups, [a,b], [c] and [d]. The null-name test opens the first
                    // group.
                    for (int i = 0; i < list.getResult().size(); i++) {
                        if (noneTmp.getName() == null) {
                            noneTmp.setName(list.getResult().get(i).getYymc());
                            noneTmp.setTime(list.getResult().get(i).getKfsj());
                            noneTmp.getDrugnames().add(list.getResult().get(i).getXmmc());
                            inspectionList.add(noneTmp);
                        } else if (noneTmp.getName().equals(list.getResult().get(i).getYymc())
                                && noneTmp.getTime().equals(list.getResult().get(i).getKfsj())) {
                            noneTmp.getDrugnames().add(list.getResult().get(i).getXmmc());
                        } else {
                            noneTmp = new HealthDrugResult();
                            noneTmp.setName(list.getResult().get(i).getYymc());
                            noneTmp.setTime(list.getResult().get(i).getKfsj());
                            noneTmp.getDrugnames().add(list.getResult().get(i).getXmmc());
                            inspectionList.add(noneTmp);
                        }
                    }
                    BaseListAdapter adapter = new BaseListAdapter<HealthDrugResult>(ctx, inspectionList, R.layout.item_medication_list) {
                        @Override
                        public void convert(ViewHolder holder, HealthDrugResult item) {
                            if (item != null) {
                                View view = holder.getConvertView();
                                TextView tv_hospital = (TextView) view.findViewById(R.id.tv_hospital);
                                TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
                                ListView ll_drug = (MyListView) view.findViewById(R.id.ll_drug);
                                tv_hospital.setText(item.getName());
                                try {
                                    // Shows only the part before the first T of the prescription
                                    // time; a null time is printed and leaves the date text
                                    // unchanged.
                                    tv_date.setText(item.getTime().split("T")[0]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Each drug name in the group becomes one item_drugs row in the
                                // nested list.
                                ll_drug.setAdapter(new ArrayAdapter<String>(ctx, R.layout.item_drugs, item.getDrugnames()));
                            }
                        }
                    };
                    medicationList.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(int flag) {
            }
        });
    }

    /**
     * Entry point that refreshes all three lists through getData.
     */
    public void initData() {
        getData();
    }

    public void setBMI(int bmi) {
        // For example, 24 is shown as BMI>24.
        tv_info_bmi.setText("BMI>" + bmi);
    }

    public void setName() {
        // Reads the stored person record; an absent, empty or literal "null" value leaves the
        // header unchanged.
        String data = PreferenceUtil.getInstance().getString("oldmenInfo", "");
        if (null == data || data.equals("") || data.equals("null")) {

        } else {
            PeopleBase peopleBase = JsonUtils.jsonToBean(data, PeopleInfoApp.class);
            // Age is computed from the birth date taken from the stored ID number and shown with
            // the years suffix.
            int age = IdcardUtils.getAgeByBirthDay(IdcardUtils.getBirthByIdCard(peopleBase.getPpl_IDnumber()));
            tv_info_name.setText(peopleBase.getPpl_name() + "");
            tv_info_age.setText(age + "岁");
            // The avatar comes from the value the host interface's get_me returns, not from the
            // stored person record.
            AvatarImageLoader.loadUserPhoto(img_info_icon, HostInterfaceManager.getHostApplicationItf().get_me());
        }
    }

    public void setTips(String tip) {
        // Throws NullPointerException if getView has not yet set tv_tip.
        tv_tip.setText(tip);
    }

}
