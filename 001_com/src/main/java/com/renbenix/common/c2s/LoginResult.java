package com.renbenix.common.c2s;

import com.renbenix.common.bean.UserInfo;
import java.util.List;

/**
 * Reply of /app/login: new session id and the user.
 */
public class LoginResult {
    private String sessionid;
    private List<UserInfo> user;

    public String getSessionid() {
        return sessionid;
    }

    public List<UserInfo> getUser() {
        return user;
    }
}
