package com.renbenix.plugin.substitute.common;

import android.telephony.SmsManager;

import com.face2face.R;
import com.google.gson.reflect.TypeToken;
import com.renbenix.plugin.substitute.entity.EmergencyContactsInfo;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;

import java.util.List;

/**
 * Sends SMS from the device's own SIM to the emergency contacts stored under "ListEcp".
 */
public class SendSmsUtils {

    public static void sendSms(String text) {
        List<EmergencyContactsInfo> ecps = JsonUtils.jsonToList(PreferenceUtil.getInstance().getString("ListEcp", ""),
                new TypeToken<List<EmergencyContactsInfo>>() {
                }.getType());
        if (ecps == null) {
            return;
        }
        SmsManager sms = SmsManager.getDefault();
        for (EmergencyContactsInfo ecp : ecps) {
            try {
                for (String part : sms.divideMessage(text)) {
                    sms.sendTextMessage(ecp.getECNumber(), null, part, null, null);
                }
                HostInterfaceManager.getHostApplicationItf().addlog("sms to ecp:" + ecp.getECNumber());
            } catch (Exception e) {
                HostInterfaceManager.getHostApplicationItf().addlog("sms to ecp failed:" + e.getMessage());
            }
        }
    }

    public static void sendSmsToECP() {
        sendSms(ResourceStrings.getString(R.string.pre_sos_sms) + myName() + ResourceStrings.getString(R.string.suffix_sos_sms));
    }

    /** Alarm of a wireless sensor of type 4 (w_d_type_4); YW and LM are types 5 and 6. */
    public static void sendRQSms(String name) {
        sendAlarm(R.string.w_d_type_4, name);
    }

    public static void sendYWSms(String name) {
        sendAlarm(R.string.w_d_type_5, name);
    }

    public static void sendLMSms(String name) {
        sendAlarm(R.string.w_d_type_6, name);
    }

    private static void sendAlarm(int type, String name) {
        sendSms(ResourceStrings.getString(R.string.your_obtenix) + "(" + myName() + ")"
                + ResourceStrings.getString(type) + "-" + name + ResourceStrings.getString(R.string.suffix_bj_sms));
    }

    private static String myName() {
        return HostInterfaceManager.getHostApplicationItf().get_me().getUser_name();
    }
}
