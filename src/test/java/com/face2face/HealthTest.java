package com.face2face;

import static com.face2face.PhoneSettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CalendarView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.face2face.server.FriendRoutes;
import com.face2face.server.HealthRoutes;
import com.face2face.server.OrderRoutes;
import com.face2face.server.Servers;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugin.substitute.entity.CheckOLNotification;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.wdmj.fragment.BookingRecordFragment;
import com.renbenix.wdmj.fragment.OnlineBookingFragment;
import com.renbenix.wdmj.fragment.WDH5FulScreenFragment;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The health pages of a device whose resident the health service enrolled: signs, advice, records, real name, booking, doctor, assessment. */
@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.DEVICE, oem = ":homeviewpager:wdmj:")
public class HealthTest {
    private static final String SERIAL = "A1B2C3D4E5F6", ID = "11010519491231002X";
    private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
    private String uuid;

    /** The service enrolls the device's resident; the device starts, is bound to its care service and starts again. */
    private App enrolled(Runnable data) {
        try {
            Servers.start();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        uuid = HealthRoutes.enroll(SERIAL);
        data.run();
        FriendRoutes.providerCodes.put("YL0012", 12);
        App app = App.launch(3000);
        app.type("xjb_s_n", SERIAL).click("btn_confrim");
        assertTrue(app.texts(), app.until(() -> !PreferenceUtil.getInstance().getString("WDUUID", "").isEmpty(), 8000));
        UserInfo me = HostInterfaceManager.getHostApplicationItf().get_me();
        OrderRoutes.person(me.getPeople_id(), "张三", null).ppl_IDnumber = ID;
        if (me.getBind_type() != 1) {
            assertTrue(app.until(() -> app.view("btn_bind_yl").isShown(), 3000));
            app.click("btn_bind_yl").type("old_man_id", "YL0012").click("btn_confrim");
            assertTrue(app.until(() -> HostInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1, 3000));
        }
        return DeviceSettingsTest.restart(app);
    }

    private static Map<String, Object> v(double value) {
        return Map.of("value", value);
    }

    private static List<Float> values(LineChart chart, int set) {
        List<Float> l = new ArrayList<>();
        if (chart.getLineData() == null || chart.getLineData().getDataSets().size() <= set) return l;
        for (Entry e : chart.getLineData().getDataSets().get(set).getValues()) l.add(e.getY());
        return l;
    }

    /** A tap on an entry of the home screen's "more" menu. */
    private static void menu(App app, String entry) throws InterruptedException {
        app.click("iv_more");
        Thread.sleep(520);
        app.clickText(entry);
        app.run(300);
    }

    @Test
    public void signsChartTheReadingsOfTheChosenKindInTheMonth() {
        App app = enrolled(() -> {
            HealthRoutes.add(uuid, "bloodpressure", Map.of("checkTime", today + "T090000", "bloodPressure", Map.of("systolic", v(142), "diastolic", v(91))));
            HealthRoutes.add(uuid, "bloodpressure", Map.of("checkTime", today + "T080000", "bloodPressure", Map.of("systolic", v(128), "diastolic", v(82))));
            String old = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 40 * 86400000L));
            HealthRoutes.add(uuid, "bloodpressure", Map.of("checkTime", old + "T080000", "bloodPressure", Map.of("systolic", v(150), "diastolic", v(95))));
            HealthRoutes.add(uuid, "bloodglucose", Map.of("checkTime", today + "T070000", "bloodGlucose", Map.of("checkType", Map.of("code", "01"), "glucose", v(5.4))));
            HealthRoutes.add(uuid, "bloodglucose", Map.of("checkTime", today + "T100000", "bloodGlucose", Map.of("checkType", Map.of("code", "00"), "glucose", v(7.9))));
            HealthRoutes.add(uuid, "bodymassindex", Map.of("checkTime", today + "T080000", "bodyMassIndex", Map.of("weight", v(62.5), "bmi", v(22.1))));
            HealthRoutes.add(uuid, "plan", Map.of("planMakeDate", "2024-05-01", "status", 1, "planMakeList",
                    List.of(Map.of("messureType", "1", "messurePeriod", "每周", "messurePeriodSpan", "", "messureTime", "3"))));
        });
        // the desk launcher's health entry opens the signs page
        DeviceSettingsTest.desk(app, "HealthSignPager");
        assertEquals(1, ((ViewPager) app.view("my_view_pager")).getCurrentItem());
        LineChart chart = (LineChart) app.view("lineChart");
        // this month's pressures in time order: systolic and diastolic
        assertTrue(app.texts(), app.until(() -> values(chart, 0).equals(List.of(128f, 142f)), 3000));
        assertEquals(List.of(82f, 91f), values(chart, 1));
        assertEquals("单位:mmHg", text(app, "tv_unit"));
        assertEquals("每周3次", text(app, "tv_xueya"));

        app.view("rb_blood_sugar").performClick();
        assertTrue(app.until(() -> values(chart, 0).equals(List.of(5.4f)), 3000));
        assertEquals(View.VISIBLE, app.view("xt_layout").getVisibility());
        app.click("ch_ll");
        assertTrue(app.until(() -> values(chart, 0).equals(List.of(7.9f)), 3000));
        // no oxygen readings: the unit shows all the same; a lone weight sits after the two blank labels, as the others do
        app.view("rb_blood_oxygen").performClick();
        assertEquals("单位:%", text(app, "tv_unit"));
        app.view("rb_weight").performClick();
        assertTrue(app.until(() -> values(chart, 0).equals(List.of(62.5f)), 3000));
        assertEquals(2f, chart.getLineData().getDataSets().get(0).getValues().get(0).getX(), 0f);
    }

    @Test
    public void monitoringShowsTheDoctorsAdviceAndOpensAnAdviceInFull() throws Exception {
        App app = enrolled(() -> {
            HealthRoutes.add(uuid, "tips", Map.of("summary", "Drink enough water"));
            HealthRoutes.add(uuid, "intervention", Map.of("interventionDoctor", "Dr Wang", "messureType", "1", "interventionTime", "2024-05-02 10:00",
                    "interventionDetail", "Walk half an hour a day", "symptomatic", "High pressure"));
            HealthRoutes.add(uuid, "sugest", Map.of("title", "Less salt", "content", "<p>Below 5 g a day</p>", "startShowdate", "2024-05-01"));
        });
        menu(app, "Health advice");
        assertEquals(2, ((ViewPager) app.view("my_view_pager")).getCurrentItem());
        assertTrue(app.texts(), app.until(() -> app.texts().contains("医生：Dr Wang"), 3000));
        assertEquals("Walk half an hour a day", text(app, "tv_suggest"));
        assertEquals("Drink enough water", text(app, "tv_tip"));
        assertEquals("发布时间:2024-05-01", text(app, "date_tv"));

        ListView advice = (ListView) app.view("dietary_advice_list");
        Thread.sleep(520);
        advice.performItemClick(advice.getChildAt(0), 0, 0);
        assertTrue(app.until(() -> app.fragmentTag().equals(WDH5FulScreenFragment.class.getName()), 2000));
        assertEquals("Less salt", text(app, "tv_shop_title"));
    }

    @Test
    public void recordsListVisitsMedicationAndReportsWithTheirDetails() throws Exception {
        App app = enrolled(() -> {
            HealthRoutes.add(uuid, "certificate", Map.of("name", "张三", "idcard", ID, "status", 1));
            HealthRoutes.add(uuid, "medical", Map.of("wdid", "m1", "jzrq", "2024-04-03T10:00:00", "yymc", "City Hospital", "jzksmc", "Cardiology", "jzlx", "门诊", "jzzdsm", "Hypertension"));
            HealthRoutes.add(uuid, "drug", Map.of("yymc", "City Hospital", "kfsj", "2024-04-03T10:20:00", "xmmc", "Amlodipine 5mg"));
            HealthRoutes.add(uuid, "drug", Map.of("yymc", "City Hospital", "kfsj", "2024-04-03T10:20:00", "xmmc", "Aspirin 100mg"));
            HealthRoutes.add(uuid, "inspection", Map.of("wdid", "r1", "createTime", 1712000000000L, "jyrq", "2024-04-03T11:00:00", "bgdlbbmmc", "Blood routine",
                    "yymc", "City Hospital", "zb", List.of(Map.of("jczbmc", "WBC", "jczbjg", "6.1", "ckz", "3.5-9.5"))));
        });
        // certified: the records page replaces the certification form once its state is read
        menu(app, "Health records");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Inspection reports"), 3000));
        String records = app.texts();
        assertTrue(records, records.contains("tv_type: 门诊\n") && records.contains("tv_date: 2024-04-03\n"));
        // one prescription of two drugs
        assertTrue(records, records.contains("Amlodipine 5mg\n") && records.contains("Aspirin 100mg\n"));

        app.click("tv_more");
        assertTrue(app.until(() -> app.texts().contains("tv_diagnose: Hypertension"), 3000));
        app.click("btn_more");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("tv_result: 6.1"), 3000));
        assertTrue(app.texts().contains("tv_name: WBC"));
    }

    @Test
    public void realNameIsSubmittedWithThePhotoAndReviewedByTheService() {
        App app = enrolled(() -> { });
        ViewPager pager = (ViewPager) app.view("my_view_pager");
        pager.setCurrentItem(3);
        // the form, once the page has read the certification state, holds the person's name and ID number
        assertTrue(app.texts(), app.until(() -> app.view("btn_commit").hasOnClickListeners(), 3000));
        assertEquals("张三", text(app, "tv_real_name"));
        app.click("btn_commit");
        assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());
        app.click("ll_picture");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        app.run(300);
        app.type("tv_real_id_card", "110105194912310021");
        app.click("btn_commit");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("身份证号码有误"), 3000));
        assertTrue(HealthRoutes.list(uuid, "certificate").isEmpty());

        app.type("tv_real_id_card", ID);
        app.click("btn_commit");
        assertTrue(app.texts(), app.until(() -> app.view("ll_wait").isShown(), 3000));
        Map<String, Object> sent = HealthRoutes.list(uuid, "certificate").get(0);
        assertEquals(ID, sent.get("idcard"));
        assertEquals(2, sent.get("status"));
        assertNotNull(sent.get("photo"));

        // refused: the page shows why when it is opened again
        HealthRoutes.review(uuid, false, "照片不清晰");
        pager.setCurrentItem(2);
        app.run(300);
        pager.setCurrentItem(3);
        assertTrue(app.texts(), app.until(() -> app.view("ll_failure").isShown(), 3000));
        assertEquals("照片不清晰", text(app, "tv_reason"));
        // passed: the page becomes the health records
        HealthRoutes.review(uuid, true, "");
        pager.setCurrentItem(2);
        app.run(300);
        pager.setCurrentItem(3);
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Inspection reports"), 3000));
    }

    @Test
    public void bookingADayMarksItInTheBookingRecord() throws Exception {
        App app = enrolled(() -> { });
        menu(app, "Online booking");
        assertEquals(OnlineBookingFragment.class.getName(), app.fragmentTag());
        CalendarView calendar = (CalendarView) app.view("cv_booking_date");
        // a day gone is refused
        calendar.setDate(System.currentTimeMillis() - 2 * 86400000L);
        app.click("btn_booking");
        assertTrue(app.until(() -> app.texts().contains("预约失败"), 3000));
        assertTrue(HealthRoutes.list(uuid, "appointment").isEmpty());

        long day = System.currentTimeMillis() + 86400000L;
        calendar.setDate(day);
        Thread.sleep(520);
        app.click("btn_booking");
        assertTrue(app.until(() -> app.fragmentTag().equals(BookingRecordFragment.class.getName()), 3000));
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(day));
        assertEquals(List.of(Map.of("appointDate", date)), HealthRoutes.list(uuid, "appointment"));
        // the record shows this month; a booking in it is marked
        if (date.startsWith(new SimpleDateFormat("yyyy-MM").format(new Date()))) {
            GridView grid = (GridView) app.view("my_grid_view");
            String dayText = String.valueOf(Integer.parseInt(date.substring(8)));
            assertTrue(app.until(() -> {
                for (int i = 0; i < grid.getChildCount(); i++) {
                    TextView cell = (TextView) grid.getChildAt(i);
                    if (cell.getText().toString().equals(dayText)) return ((ColorDrawable) cell.getBackground()).getColor() != 0;
                }
                return false;
            }, 3000));
        }
    }

    @Test
    public void onlineDoctorCallsTheServiceDoctorWhoAnswersInTheChat() throws Exception {
        Servers.start();
        Outside.register("13600000012", "doc");
        Outside.Peer doctor = new Outside.Peer("13600000012", "doc");
        FriendRoutes.operators.put(12, List.of(doctor.me.getId()));
        App app = enrolled(() -> { });
        assertTrue(app.until(() -> HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyService") != null, 5000));
        menu(app, "Online doctor");
        app.click("btn_video_consult");
        // the doctor's app answers the online check, then the consultation call
        String[] check = new String[1];
        assertTrue(app.until(() -> {
            try {
                return (check[0] = doctor.await(1012, 0)) != null;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }, 5000));
        CheckOLNotification online = (CheckOLNotification) JsonUtils.jsonToBean(check[0], CheckOLNotification.class);
        String device = online.getTopic_tome();
        online.setNotify_type(1013);
        online.setTopic_tome(doctor.me.getTopic_tome());
        online.setTopic_aboutme(doctor.me.getTopic_aboutme());
        online.setUid(doctor.me.getId());
        doctor.send(device, online);
        String offer = Calls.await(app, doctor, "offer", 8000);
        assertNotNull(app.texts(), offer);
        assertEquals("call_out", app.fragmentTag());
        Calls.answer(doctor, device, new JSONObject(Calls.msg(offer)).getString("groupId"));

        app.click("img_open");
        app.type("etMessage", "I feel dizzy");
        app.click("btn_send_txt");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("tv_history_rightmsg_txt: I feel dizzy"), 3000));
        String question = null;
        for (long id = 1000; question == null && id < 1200; id++) if (!HealthRoutes.list(uuid, "question/" + id).isEmpty()) question = String.valueOf(id);
        assertEquals("I feel dizzy", HealthRoutes.list(uuid, "question/" + question).get(0).get("msgText"));
        HealthRoutes.reply(uuid, question, "Rest and measure your pressure");
        // the doctor's app tells the device there is a reply (13): the chat shows it at once
        com.renbenix.plugin.substitute.entity.MsgReplyNotification told = new com.renbenix.plugin.substitute.entity.MsgReplyNotification();
        told.setNotify_type(13);
        told.setMessageType("text");
        told.setQuestionId(question);
        doctor.send(device, told);
        assertTrue(app.texts(), app.until(() -> app.texts().contains("tv_history_leftmsg_txt: Rest and measure your pressure"), 3000));
        app.type("etMessage", "Thank you");
        app.click("btn_send_txt");
        String asked = question;
        assertTrue(app.until(() -> HealthRoutes.list(uuid, "question/" + asked).size() == 3, 3000));
        assertTrue(app.texts(), app.texts().contains("tv_history_leftmsg_txt: Rest and measure your pressure"));
        assertTrue(app.texts(), app.until(() -> app.texts().contains("tv_history_rightmsg_txt: Thank you"), 3000));
        app.run(300);
        doctor.close();
    }

    @Test
    public void assessmentAsksTheQuestionnaireAndShowsTheConstitution() throws Exception {
        HealthRoutes.questionnaire = Map.of("code", "Q1", "title", "TCM constitution", "questionList", List.of(
                Map.of("code", "1", "title", "Do you tire easily?", "constitutionCode", "qx", "constitutionName", "Qi deficiency"),
                Map.of("code", "2", "title", "Are your hands cold?", "constitutionCode", "yx", "constitutionName", "Yang deficiency")));
        App app = enrolled(() -> { });
        menu(app, "Health assessment");
        assertTrue(app.until(() -> text(app, "tv_question").equals("1/2  Do you tire easily?"), 3000));
        shadowOf((ListView) app.view("lv_answer")).performItemClick(3);
        assertEquals("2/2  Are your hands cold?", text(app, "tv_question"));
        shadowOf((ListView) app.view("lv_answer")).performItemClick(0);
        assertTrue(app.texts(), app.until(() -> text(app, "tv_result").contains("Qi deficiency: 是 75\nYang deficiency: 否 0"), 3000));
        assertEquals(1, HealthRoutes.list(uuid, "tcm").size());
    }
}
