package com.renbenix.plugin.substitute.util;

import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.base.LoadingFragment;
import com.renbenix.plugincommon.HostInterfaceManager;

/**
 * Progress overlay: shows LoadingFragment on top of the current screen and takes it away again.
 * Without a visible activity there is nothing to cover, so both do nothing then.
 */
public class FragmentSwitcher {

    public static void showFragment(String message) {
        FragmentController controller = FragmentController.getInstance();
        if (controller != null && controller.getOwner() != null) {
            HostInterfaceManager.getHostApplicationItf().addlog("loading:" + message);
            controller.chgFragment(LoadingFragment.class.getName());
        }
    }

    /** Removes the overlay if it is the current screen. */
    public static void popFragment() {
        FragmentController controller = FragmentController.getInstance();
        if (controller != null && controller.getOwner() != null
                && LoadingFragment.class.getName().equals(controller.currentTag)) {
            controller.chgFragment("back");
        }
    }
}
