package com.obtenix.qmsdk.common;

import com.renbenix.plugin.substitute.common.PingIceServerBean;

import java.util.Comparator;

/**
 * 按 ping 耗时从小到大排列 ICE 服务器.
 */
public class IceServerComparator implements Comparator<PingIceServerBean> {
    @Override
    public int compare(PingIceServerBean a, PingIceServerBean b) {
        return Integer.compare(a.getTime(), b.getTime());
    }
}
