package com.renbenix.plugin.substitute.entity;

/**
 * One picture item of the bottom picture menu.
 */
public class BtmPicBean {
    private int picId;

    public BtmPicBean(int picId) {
        this.picId = picId;
    }

    public int getPicId() {
        return picId;
    }
}
