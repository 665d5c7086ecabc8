package com.face2face.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The API server's device routes: a device account's wireless sensors and buttons (the list as last uploaded),
 * the records of those that went off and the device's own alarms (low battery...), kept as they arrive; and
 * the card reader's lookup of the person a card was issued to.
 */
public final class DeviceRoutes {
    /** The wireless device list of each account, as last uploaded. */
    public static final Map<Long, List<Map<String, Object>>> wirelessDevices = new ConcurrentHashMap<>();
    /** The records of triggered wireless devices each account uploaded, oldest first. */
    public static final Map<Long, List<Map<String, Object>>> wirelessRecords = new ConcurrentHashMap<>();
    /** The device alarms each account uploaded, oldest first. */
    public static final Map<Long, List<Map<String, Object>>> alarms = new ConcurrentHashMap<>();

    static final class CardInfo {
        String nfc_internal_id;
        long people_id;
    }

    static final class DeviceList {
        List<Map<String, Object>> wirelessdeviceinfo;
    }

    static final class RecordList {
        List<Map<String, Object>> wdRecordList;
    }

    private DeviceRoutes() {
    }

    static void register() {
        AppServer.route("/app/user/uploadwdlist", call -> {
            long uid = call.uid();
            List<Map<String, Object>> list = call.json("wdinfo", DeviceList.class).wirelessdeviceinfo;
            wirelessDevices.put(uid, list == null ? new ArrayList<>() : list);
            return null;
        });
        AppServer.route("/app/user/uploadwdrecordlist", call -> add(wirelessRecords, call.uid(), call.json("wdrecordinfo", RecordList.class)));
        AppServer.route("/app/user/uploadDeviceAlarms", call -> add(alarms, call.uid(), call.json("alarmList", RecordList.class)));
        AppServer.route("/app/user/getPeopleCard", call -> {
            call.uid();
            CardInfo info = call.json("cardInfo", CardInfo.class);
            // the people the care service keeps (OrderRoutes), looked up by card or by person
            Object card = OrderRoutes.peopleCard(info.nfc_internal_id, info.people_id);
            if (card == null) throw new AppServer.Fail(111);
            return card;
        });
    }

    private static Object add(Map<Long, List<Map<String, Object>>> to, long uid, RecordList records) {
        if (records.wdRecordList != null) to.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).addAll(records.wdRecordList);
        return null;
    }
}
