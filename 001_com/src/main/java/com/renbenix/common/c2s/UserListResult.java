package com.renbenix.common.c2s;

import com.renbenix.common.bean.UserInfo;
import java.util.List;

/**
 * Reply of a user search.
 */
public class UserListResult {
    private List<UserInfo> user;

    public List<UserInfo> getUser() {
        return user;
    }
}
