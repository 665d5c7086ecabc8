package com.tencent.a.a.a.a;

import org.json.JSONObject;

/**
 * Stand-in for the Tencent SDK's data record that g_2 keeps (the SDK is outside code and absent): the ids a
 * and b of the device, the content c and the time T, stored as JSON.
 */
public class c_2 {
    public String a = "";
    public String b = "";
    public String c = "";
    public long T;

    static c_2 e(String json) {
        try {
            JSONObject o = new JSONObject(json);
            c_2 r = new c_2();
            r.a = o.optString("a");
            r.b = o.optString("b");
            r.c = o.optString("c");
            r.T = o.optLong("T");
            return r;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("a", a).put("b", b).put("c", c).put("T", T).toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
