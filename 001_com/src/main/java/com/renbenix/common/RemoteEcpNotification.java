/*
 * Holds a remote settings payload for one user: emergency contacts, one-key buttons, an infrared
 * flag, no-disturb mode info and an int option, added to what RemoteSettingNotification carries.
 * Each member is a plain getter or setter with no checks.
 */
package com.renbenix.common;

import com.renbenix.common.c2c.RemoteSettingNotification;
import com.renbenix.plugin.substitute.entity.EmergencyContactsInfo;
import com.renbenix.plugin.substitute.entity.NoDisturbModeInfo;
import com.renbenix.plugin.substitute.entity.OneKeyButtonBean;

import java.util.ArrayList;
import java.util.List;

public class RemoteEcpNotification extends RemoteSettingNotification {

    private String username;
    private int option;
    /**
     * Starts as an empty list, so getListEcp returns an empty list rather than null unless
     * setListEcp is given null; the same holds for listOnekeyBtn.
     */
    private List<EmergencyContactsInfo> listEcp = new ArrayList<EmergencyContactsInfo>();
    private List<OneKeyButtonBean> listOnekeyBtn = new ArrayList<OneKeyButtonBean>();
    private boolean hasInfrared;
    private NoDisturbModeInfo noDisturbModeInfo;

    /**
     * Returns the live list, not a copy, so adding to it changes this notification.
     */
    public List<EmergencyContactsInfo> getListEcp() {
        return listEcp;
    }

    public List<OneKeyButtonBean> getListOnekeyBtn() {
        return listOnekeyBtn;
    }

    public NoDisturbModeInfo getNoDisturbModeInfo() {return noDisturbModeInfo; }

    public int  getOption() {
        return option;
    }

    public String getUsername() {
        return username;
    }

    public boolean isHasInfrared() {
        return hasInfrared;
    }

    public void setHasInfrared(boolean hasInfrared) {
        this.hasInfrared = hasInfrared;
    }

    /**
     * Stores the given reference as is, so the caller and this object share one list.
     */
    public void setListEcp(List<EmergencyContactsInfo> listEcp) {
        this.listEcp = listEcp;
    }

    public void setListOnekeyBtn(List<OneKeyButtonBean> listOnekeyBtn) {
        this.listOnekeyBtn = listOnekeyBtn;
    }

    public void setNoDisturbModeInfo(NoDisturbModeInfo noDisturbModeInfo) { this.noDisturbModeInfo = noDisturbModeInfo; }

    public void setOption(int option) {
        this.option = option;
    }

    public void  setUsername(String username) {
        this.username = username;
    }
}
