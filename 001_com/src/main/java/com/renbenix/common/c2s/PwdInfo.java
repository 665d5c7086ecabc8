package com.renbenix.common.c2s;

/**
 * Password change or reset request.
 */
public class PwdInfo {
    private String newUserPwd;
    private String oldUserPwd;
    private String userType;
    private String vericode;

    public void setNewUserPwd(String newUserPwd) {
        this.newUserPwd = newUserPwd;
    }

    public void setOldUserPwd(String oldUserPwd) {
        this.oldUserPwd = oldUserPwd;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setVericode(String vericode) {
        this.vericode = vericode;
    }
}
