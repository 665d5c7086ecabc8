package com.renbenix.plugin.substitute.entity;

import java.util.List;

/**
 * Upload body of the wireless-device event records.
 */
public class WDRecordInfo {
    private List<WDRecordBean> wdRecordList;

    public void setWdRecordList(List<WDRecordBean> wdRecordList) {
        this.wdRecordList = wdRecordList;
    }
}
