package com.renbenix.common.c2s;

import com.renbenix.common.bean.FriendInfo;
import java.util.List;

/**
 * Reply of /app/relation/getfriend.
 */
public class FriendListResult {
    private List<FriendInfo> friendlst;

    public List<FriendInfo> getFriendlst() {
        return friendlst;
    }
}
