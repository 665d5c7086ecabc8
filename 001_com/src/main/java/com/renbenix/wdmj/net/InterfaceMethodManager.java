package com.renbenix.wdmj.net;

import com.face2face.R;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.wdmj.entity.TCMAnswerBean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Health server client: one method per call, each a path under MAIN_SERVER. Every request carries
 * the health account ("uuid", "customerId") stored after /app/user/getuuid.
 */
public class InterfaceMethodManager {
    public static final String BODY_MASS_INDEX = "/wdmj/sign/bodymassindex";
    public static final String BLOOD_PRESSURE = "/wdmj/sign/bloodpressure";
    public static final String BLOOD_GLUCOSE = "/wdmj/sign/bloodglucose";
    public static final String BLOOD_OXYGEN = "/wdmj/sign/bloodoxygen";
    public static final String MONITOR_PLAN = "/wdmj/monitor/plan";
    public static final String HEALTH_SUGEST = "/wdmj/monitor/sugest";
    public static final String HEALTH_INTERVENTION = "/wdmj/monitor/intervention";
    public static final String HEALTH_TIPS = "/wdmj/tips";
    public static final String SEND_TEXT = "/wdmj/consult/send";
    public static final String TEXT_LIST = "/wdmj/consult/list";
    public static final String APPOINTMENT_LIST = "/wdmj/appointment/list";
    public static final String APPOINT = "/wdmj/appointment/add";
    public static final String CERTIFICATE = "/wdmj/certificate";
    public static final String CERTIFICATE_STATUS = "/wdmj/certificate/status";
    public static final String INSPECTION_REPORT_LIST = "/wdmj/record/inspection/list";
    public static final String INSPECTION_REPORT_DETAIL = "/wdmj/record/inspection/detail";
    public static final String MEDICAL_RECORD_LIST = "/wdmj/record/medical/list";
    public static final String MEDICAL_RECORD_DETAIL = "/wdmj/record/medical/detail";
    public static final String HEALTH_DRUG_LIST = "/wdmj/record/drug/list";
    public static final String TCM_QUESTION = "/wdmj/tcm/question";
    public static final String TCM_ASSESS = "/wdmj/tcm/assess";

    private static String url(String path) {
        return HostInterfaceManager.getHostApplicationItf().getApplication().getString(R.string.MAIN_SERVER) + path;
    }

    private static Map<String, String> account() {
        Map<String, String> param = new HashMap<>();
        param.put("uuid", PreferenceUtil.getInstance().getString("WDUUID", ""));
        param.put("customerId", PreferenceUtil.getInstance().getString("WDCUSTOMERID", ""));
        return param;
    }

    /** GET with the account and the given name/value pairs. */
    private static void get(String path, NetCallBack callBack, String... pairs) {
        Map<String, String> param = account();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            param.put(pairs[i], pairs[i + 1]);
        }
        NetWork.doGet(url(path), param, callBack);
    }

    /** POST of a JSON body holding the account and the given fields. */
    private static void post(String path, Map<String, Object> body, NetCallBack callBack) {
        body.putAll(account());
        NetWork.doPost(url(path), body, callBack);
    }

    public static void getBodymassindex(String begin, String end, NetCallBack callBack) {
        get(BODY_MASS_INDEX, callBack, "begin", begin, "end", end);
    }

    public static void getBloodpressure(String begin, String end, NetCallBack callBack) {
        get(BLOOD_PRESSURE, callBack, "begin", begin, "end", end);
    }

    public static void getBloodglucose(String begin, String end, NetCallBack callBack) {
        get(BLOOD_GLUCOSE, callBack, "begin", begin, "end", end);
    }

    public static void getBloodoxygen(String begin, String end, NetCallBack callBack) {
        get(BLOOD_OXYGEN, callBack, "begin", begin, "end", end);
    }

    public static void getMonitorPlan(NetCallBack callBack) {
        get(MONITOR_PLAN, callBack);
    }

    public static void getHealthSugest(NetCallBack callBack) {
        get(HEALTH_SUGEST, callBack);
    }

    public static void getHealthIntervention(NetCallBack callBack) {
        get(HEALTH_INTERVENTION, callBack);
    }

    public static void getHealthTips(NetCallBack callBack) {
        get(HEALTH_TIPS, callBack);
    }

    /** isNewQuestion "1" opens a question, "2" adds to questionId. */
    public static void sendText(String isNewQuestion, String questionId, String content, NetCallBack callBack) {
        Map<String, Object> body = new HashMap<>();
        body.put("isNewQuestion", isNewQuestion);
        body.put("questionId", questionId);
        body.put("content", content);
        post(SEND_TEXT, body, callBack);
    }

    public static void getTextList(String questionId, NetCallBack callBack) {
        get(TEXT_LIST, callBack, "questionId", questionId);
    }

    public static void getAppointmentList(NetCallBack callBack) {
        get(APPOINTMENT_LIST, callBack);
    }

    /** date as yyyy-MM-dd. */
    public static void appoint(String date, NetCallBack callBack) {
        Map<String, Object> body = new HashMap<>();
        body.put("appointDate", date);
        post(APPOINT, body, callBack);
    }

    /** Multipart upload of the ID card photo with name and number. */
    public static void certificate(String name, String idCard, File photo, NetCallBack callBack) {
        Map<String, String> param = account();
        param.put("name", name);
        param.put("idCard", idCard);
        NetWork.doPost(url(CERTIFICATE), param, photo, callBack);
    }

    public static void certificateStatus(NetCallBack callBack) {
        get(CERTIFICATE_STATUS, callBack);
    }

    public static void getInspectionReportList(NetCallBack callBack) {
        get(INSPECTION_REPORT_LIST, callBack);
    }

    public static void getInspectionReportDetail(String wdid, NetCallBack callBack) {
        get(INSPECTION_REPORT_DETAIL, callBack, "wdid", wdid);
    }

    public static void getMedicalRecordList(NetCallBack callBack) {
        get(MEDICAL_RECORD_LIST, callBack);
    }

    public static void getMedicalRecordDetail(String wdid, NetCallBack callBack) {
        get(MEDICAL_RECORD_DETAIL, callBack, "wdid", wdid);
    }

    public static void getHealthDrugList(NetCallBack callBack) {
        get(HEALTH_DRUG_LIST, callBack);
    }

    public static void getTCMQuestion(NetCallBack callBack) {
        get(TCM_QUESTION, callBack);
    }

    public static void submitTCMAnswer(TCMAnswerBean answer, NetCallBack callBack) {
        Map<String, Object> body = new HashMap<>();
        body.put("code", answer.getCode());
        body.put("answerList", answer.getAnswerList());
        post(TCM_ASSESS, body, callBack);
    }
}
