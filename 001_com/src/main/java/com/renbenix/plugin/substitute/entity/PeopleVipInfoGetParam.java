package com.renbenix.plugin.substitute.entity;

/**
 * Request of /app/user/getpeoplevipinfo.
 */
public class PeopleVipInfoGetParam {
    private long peopleId;

    public void setPeopleId(long peopleId) {
        this.peopleId = peopleId;
    }
}
