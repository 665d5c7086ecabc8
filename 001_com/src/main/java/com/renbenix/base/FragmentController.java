package com.renbenix.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;

import com.renbenix.plugincommon.HostInterfaceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 以tag管理的fragment栈: fragList 为栈(最后一个在最上面), currentTag 为栈顶的tag.
 * 实例保存在宿主全局map的 "FragmentController" 下, 切换方式由子类实现.
 */
public abstract class FragmentController {
    public String currentTag;
    public List<Fragment> fragList = new ArrayList<Fragment>();
    protected FragmentManager fragmentManager;
    private Activity owner;
    private Handler handler;

    public FragmentController() {
    }

    public FragmentController(Activity owner) {
        setOwner(owner);
    }

    public static FragmentController getInstance() {
        return (FragmentController) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("FragmentController");
    }

    public Activity getOwner() {
        return owner;
    }

    public void setOwner(Activity owner) {
        this.owner = owner;
        fragmentManager = owner == null ? null : owner.getFragmentManager();
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public abstract void chgFragment(String tag);

    public abstract void chgFragment(String tag, Bundle bundle);

    /** 栈中tag对应的fragment, 不在栈中时查FragmentManager */
    public Fragment getFragmentByTag(String tag) {
        for (int i = fragList.size() - 1; i >= 0; i--) {
            Fragment f = fragList.get(i);
            if (f.getTag() != null && f.getTag().equals(tag)) {
                return f;
            }
        }
        return fragmentManager == null ? null : fragmentManager.findFragmentByTag(tag);
    }

    /** 移除栈中全部fragment */
    public void removeAll() {
        if (fragmentManager != null && !fragList.isEmpty()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment f : fragList) {
                transaction.remove(f);
            }
            transaction.commitAllowingStateLoss();
        }
        fragList.clear();
        currentTag = null;
    }

    /** 移除栈顶的fragment, 下面一个成为当前 */
    public void destroyCurrentTag() {
        Fragment f = getFragmentByTag(currentTag);
        if (f != null) {
            if (fragmentManager != null) {
                fragmentManager.beginTransaction().remove(f).commitAllowingStateLoss();
            }
            fragList.remove(f);
        }
        currentTag = fragList.isEmpty() ? null : fragList.get(fragList.size() - 1).getTag();
    }

    /** 显示当前tag的fragment */
    public void showCurrentTag() {
        Fragment f = getFragmentByTag(currentTag);
        if (f != null && fragmentManager != null) {
            fragmentManager.beginTransaction().show(f).commitAllowingStateLoss();
        }
    }
}
