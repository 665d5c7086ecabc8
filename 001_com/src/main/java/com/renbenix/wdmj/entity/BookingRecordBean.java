package com.renbenix.wdmj.entity;

import java.util.List;

/**
 * Reply of the appointment list.
 */
public class BookingRecordBean {
    private List<AppointRecordListBean> appointRecordList;

    public List<AppointRecordListBean> getAppointRecordList() {
        return appointRecordList;
    }

    public static class AppointRecordListBean {
        /** yyyy-MM-dd, possibly followed by a time. */
        private String appointDate;

        public String getAppointDate() {
            return appointDate;
        }
    }
}
