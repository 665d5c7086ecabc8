/*
 * Base class for record storage. The public a(c_2) saves a record's toString() text, converted by
 * h.g, through the subclass's a(String). o() reads back the subclass's b() text, converts it by
 * h.f and rebuilds it with c_2.e. Both do nothing when a() returns false.
 */
package com.tencent.a.a.a.a;

import android.content.Context;

/**
 * 数据缓存基类
 *
 */
public abstract class f_2 {
    protected Context a_3 = null;

    protected f_2(Context context) {
        this.a_3 = context;
    }

    protected abstract void a(String str);

    /**
     * 某数据是否允许存取。
     */
    protected abstract boolean a();

    /**
     * 获取已存储数据串
     */
    protected abstract String b();

    /**
     * 公共方法，保存数据Record。
     */
    public final void a(c_2 info) {
        if (info == null) {
            return;
        }
        String str = info.toString();
        if (a()) {
            this.a(h.g(str));
        }
    }

    /**
     * 公共方法，加载数据Record。
     */
    public final c_2 o() {
        String str = null;
        if (a()) {
            str = h.f(b());
        }
        // Null means either that access is disallowed or that h.f produced nothing.
        if (str != null) {
            return c_2.e(str);
        } else {
            return null;
        }
    }
}
