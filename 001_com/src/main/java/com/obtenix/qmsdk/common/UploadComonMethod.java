package com.obtenix.qmsdk.common;

import com.obtenix.qmsdk.entity.ReportPerformanceNotification;
import com.obtenix.qmsdk.entity.ReportSignallingNotification;
import com.obtenix.qmsdk.net.C2CMessageUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通话日志上报: 信令事件和通话质量发布到性能日志主题.
 */
public class UploadComonMethod {
    private static final String LOG_TOPIC = "performance_log_topic_obtenix";

    public static void reportSignalling(String groupId, String callUid, String peerUid, String type) {
        ReportSignallingNotification n = new ReportSignallingNotification();
        n.setGroupid(groupId);
        n.setCall_uid(callUid);
        n.setPeer_uid(peerUid);
        n.setType(type);
        n.setTime(now());
        C2CMessageUtil.sendmsgbytopic(LOG_TOPIC, n);
    }

    public static void reportPerformance(String groupId, String callUid, String peerUid, String packetLoss,
                                         String fps, String cpu, String netSpeed) {
        ReportPerformanceNotification n = new ReportPerformanceNotification();
        n.setGroupid(groupId);
        n.setCall_uid(callUid);
        n.setPeer_uid(peerUid);
        n.setPacket_loss(packetLoss);
        n.setFps(fps);
        n.setCpu(cpu);
        n.setNet_speed(netSpeed);
        n.setTime(now());
        C2CMessageUtil.sendmsgbytopic(LOG_TOPIC, n);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
