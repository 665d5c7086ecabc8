/*
 * Handles voice-assistant command notifications. Each command is logged, parsed and dispatched on
 * msg_type; types other than "Rotate" and "Call" are ignored. "Rotate" turns screen gaps into
 * signed three-digit pan and tilt strings for the firmware. "Call" brings the app forward, returns
 * to the contact page unless a call page is showing, and asks that page to find and call the given
 * contact.
 */
package com.renbenix.plugin.substitute.notification;

import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.bluetooth.connect.FirmwareCommands;
import com.renbenix.plugin.substitute.entity.TianMaoNotification;
import com.renbenix.plugin.substitute.fragment.sub.SubContactFragment;
import com.renbenix.plugin.substitute.navigation.NavFragmentController;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.util.JsonUtils;

import org.json.JSONObject;

public class TianMaoCommandProcessor implements NotificationProcessItf {

    @Override
    public void process(final String msg) {
        HostInterfaceManager.getHostApplicationItf().addlog(new StringBuffer().append("收到命令:").append(msg).toString());

        TianMaoNotification note = JsonUtils.jsonToBean(msg, TianMaoNotification.class);

        switch (note.getMsg_type()) {

            case "Rotate":
                if (note.getMsg_data() != null && !note.getMsg_data().equals("")) {

                    // Rotation runs only in "obtenix.device" mode with non-empty data. Bad
                    // JSON, missing keys or non-numeric gaps end in the catch and send nothing.
                    if (PluginCommon.start_mode.equals("obtenix.device")) {
                        try {
                            JSONObject d = new JSONObject(note.getMsg_data());

                            String strGapX = d.get("strGapX").toString();
                            String strGapY = d.get("strGapY").toString();
                            float original_gapX = Float.parseFloat(strGapX);
                            float original_gapY = Float.parseFloat(strGapY);
                            String pan = "+000";
                            String tilt = "+000";

                            // A nonzero X gap decides alone, and Y is not looked at. A small X gap
                            // such as 50 matches neither threshold, so nothing is sent.
                            if (original_gapX != 0) {

                                // Every 100 of X gap gives 20, truncated and capped at 90. For
                                // example, 250 gives "+050", and -600 gives 120, which is sent as
                                // "-090".
                                if (original_gapX >= 100) {
                                    int t = (int) ((original_gapX / 100) * 20);

                                    if (t <= 90) {
                                        pan = "+" + String.format("%03d", t);
                                    } else {
                                        pan = "+" + String.format("%03d", 90);
                                    }

                                    tilt = "+000";
                                } else if (original_gapX <= (-100)) {
                                    int t = (int) ((original_gapX * -1 / 100) * 20);

                                    if (t <= 90) {
                                        pan = "-" + String.format("%03d", t);
                                    } else {
                                        pan = "-" + String.format("%03d", 90);
                                    }

                                    tilt = "+000";
                                }
                            } else {
                                // Y is used only when X is exactly 0, and each 100 gives 10. For
                                // example, 350 gives "+035", and a Y gap between -100 and 100
                                // leaves tilt at "+000".
                                if (original_gapY != 0) {

                                    if (original_gapY >= 100) {
                                        int t = (int) ((original_gapY / 100) * 10);

                                        if (t <= 90) {
                                            tilt = "+" + String.format("%03d", t);
                                        } else {
                                            tilt = "+" + String.format("%03d", 90);
                                        }

                                        pan = "+000";
                                    } else if (original_gapY <= (-100)) {
                                        int t = (int) ((original_gapY * -1 / 100) * 10);

                                        if (t <= 90) {
                                            tilt = "-" + String.format("%03d", t);
                                        } else {
                                            tilt = "-" + String.format("%03d", 90);
                                        }

                                        pan = "+000";
                                    }
                                }
                            }

                            // The command is sent only when at least one axis moved from "+000".
                            if (!pan.equals("+000") || !tilt.equals("+000"))
                                FirmwareCommands.sendAdjustAngle(pan, tilt, (byte) 61);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case "Call":

                if (note.getMsg_data() != null && !note.getMsg_data().equals("")) {

                    try {
                        // A missing "contact" or "contactUserId" key, or a non-numeric id, throws.
                        // The exception is caught below, so no navigation happens.
                        JSONObject d = new JSONObject(note.getMsg_data());

                        String contact = d.get("contact").toString();
                        long contactUserId = d.getLong("contactUserId");


                        // The app is brought to the foreground first, so the navigation below acts
                        // on a visible UI.
                        if (HostInterfaceManager.getHostApplicationItf().isBackground())
                            HostInterfaceManager.getHostApplicationItf().toForegrand();

                        // 不在通话页面时返回联系人页面
                        if (FragmentController.getInstance().currentTag == null || (!FragmentController.getInstance().currentTag.equals("call_in") && !FragmentController.getInstance().currentTag.equals("call_out"))) {
                            ((NavFragmentController) FragmentController.getInstance()).popToContact();
                        }


                        // The search-and-call runs only for a non-empty contact and only when the
                        // contact fragment is the current tag at this point. Otherwise the command
                        // ends without a call.
                        if (contact != null && !contact.equals("")) {

                            if (FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())) {

                                SubContactFragment subctact = (SubContactFragment) FragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName());
                                subctact.searchAndCallByTianMao(contactUserId, contact);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

}
