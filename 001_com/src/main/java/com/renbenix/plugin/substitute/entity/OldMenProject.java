package com.renbenix.plugin.substitute.entity;

import java.util.List;

/**
 * Care project of an elderly person: its list of care items.
 */
public class OldMenProject {
    private List<LongCareItem> itemList;

    public List<LongCareItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<LongCareItem> itemList) {
        this.itemList = itemList;
    }
}
