package com.renbenix.common.c2s;

/**
 * Registration request (/app/register).
 */
public class RegistInfo {
    private String user_pwd;
    private String device_serial_num;
    private int user_type;

    public void setDevice_serial_num(String device_serial_num) {
        this.device_serial_num = device_serial_num;
    }

    public void setUser_pwd(String user_pwd) {
        this.user_pwd = user_pwd;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }
}
