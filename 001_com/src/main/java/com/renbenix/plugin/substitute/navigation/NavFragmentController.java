/*
 * Switches fragments by tag inside the owner activity's container and keeps `fragList` as a back
 * stack whose last entry matches `currentTag`. `getOrCreate` keeps one controller in the host's
 * global map, rebinds it when the activity changes, and installs a main-looper handler that calls
 * `onShow` on the current fragment. `switchFragment` does the main work: it throttles rapid
 * switches and guards call screens. For "back" it pops the top fragment or runs a press-twice
 * exit; for any other tag it creates the fragment by class name and adds it. `popToContact` and
 * `popToTag` unwind several fragments in one transaction, and with no owner each path asks the
 * host to start the activity instead.
 */
package com.renbenix.plugin.substitute.navigation;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.L;
import com.renbenix.plugin.substitute.bluetooth.connect.BluetoothConnectManager;
import com.renbenix.plugin.substitute.fragment.sub.BlackFragment;
import com.renbenix.plugin.substitute.fragment.sub.H5FulScreenFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubAlbumFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubContactFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubLedFragment;
import com.renbenix.plugin.substitute.fragment.sub.album.AlbumFragment;
import com.renbenix.plugin.substitute.fragment.sub.album.AlbumPicturesListFragment;
import com.renbenix.plugin.substitute.fragment.sub.album.AlbumShowFragment;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.base.CallFragment;
import com.renbenix.plugin.substitute.base.LoadingFragment;
import com.renbenix.plugin.substitute.page.base.MainFragment;
import com.renbenix.plugin.substitute.fragment.ContactFragment;
import com.renbenix.plugin.substitute.fragment.LoginFragment;
import com.renbenix.plugin.substitute.fragment.NewPhoneMain;
import com.renbenix.plugin.substitute.fragment.SendVoiceFragment;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.wdmj.fragment.WDMJCallFragment;
import com.obtenix.qmsdk.apprtc.CallUtils;

/**
 * 以tag切换fragment的控制器,实例保存在宿主的全局map中.
 */
public class NavFragmentController extends FragmentController
{
    /**
     * Consecutive back presses at the root screen: the first press shows a toast, the second
     * resets this to 0 and exits or backgrounds the app. A successful add also resets it.
     */
    private int backPressCount = 0;
    /**
     * Time of the last switch that was not "back" or loading. Zero effectively disables the 500 ms
     * throttle for the next call.
     */
    long lastSwitchTime = 0;

    /**
     * Used by getOrCreate when no activity is available; the owner is bound later through
     * setOwner.
     */
    public NavFragmentController() {
    }

    public NavFragmentController(Activity owner) {
        super(owner);
    }

    /**
     * Acts only when the host flag "msgfrombackground" is set and at least two fragments exist. It
     * inspects the fragment just below the top, which is the one a back press reveals. Unless that
     * fragment is one of the listed media, loading or full-screen screens, it clears the flag and
     * sends the task to the background.
     */
    private void moveBackIfFromBackground(int containerViewId, Bundle bundle) {
        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("msgfrombackground") != null) {
            if (super.fragList.size() >= 2) {
                Fragment fragment = super.fragList.get(super.fragList.size() - 2);
                String tag = fragment.getTag();
                if (!tag.equals(SubLedFragment.class.getName()) && !tag.equals(AlbumShowFragment.class.getName()) && !tag.equals(SendVoiceFragment.class.getName()) && !tag.equals(H5FulScreenFragment.class.getName()) && !tag.equals(LoadingFragment.class.getName()) && !tag.equals(AlbumFragment.class.getName()) && !tag.equals(AlbumPicturesListFragment.class.getName())) {
                    HostInterfaceManager.getHostApplicationItf().addlog("msg from bg,so mv back");
                    // Removing the flag makes this a one-shot reaction to a single background
                    // message.
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("msgfrombackground");
                    FragmentController.getInstance().getOwner().moveTaskToBack(true);
                }
            }
        }
    }

    /**
     * Returns the shared controller, creating and storing it under "FragmentController" on first
     * use. A null owner never clears existing state, so later calls with null reuse whatever
     * activity was last bound.
     */
    public static FragmentController getOrCreate(Activity owner) {
        FragmentController controller = (FragmentController)HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("FragmentController");
        if (controller == null) {
            if (owner == null) {
                controller = new NavFragmentController();
            } else {
                controller = new NavFragmentController(owner);
            }

            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("FragmentController", controller);
        }

        // A different activity has its own fragments, so the list and current tag from the
        // previous owner are dropped when rebinding.
        if (controller.getOwner() == null || !controller.getOwner().equals(owner)) {
            if (owner != null) {
                controller.setOwner(owner);
                controller.fragList.clear();
                controller.currentTag = null;
            }
        }

        // The handler is created once per controller. It binds to the owner's main looper so
        // onShow runs on the UI thread whenever switchFragment posts message 0.
        if (controller.getHandler() == null && owner != null) {
            controller.setHandler(new Handler(owner.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // If the fragment for currentTag is missing or is not a BaseFragment, the
                    // exception is logged instead of crashing the looper.
                    try {
                        if (FragmentController.getInstance().currentTag != null) {
                            ((BaseFragment)FragmentController.getInstance().getFragmentByTag(FragmentController.getInstance().currentTag)).onShow();
                        }
                    } catch (Exception e) {
                        Log.e("sub", "Handler e:currentTag:" + FragmentController.getInstance().currentTag + ":getFragmentByTag:" + FragmentController.getInstance().getFragmentByTag(FragmentController.getInstance().currentTag));
                    }

                }
            });
        }

        return controller;
    }

    /**
     * Unwinds the stack until SubContactFragment is on top. Without an owner it only asks the host
     * to start the activity.
     */
    public void popToContact() {
        if (this.getOwner() == null) {
            HostInterfaceManager.getHostApplicationItf().hostMethod("startActivity", null, null);
            return;
        }

        FragmentTransaction transaction = super.fragmentManager.beginTransaction();

        // Each pass calls base_finish on the top fragment, queues its removal and moves currentTag
        // to the new last entry, and everything commits in one transaction. Example: [Main,
        // SubContact, Album, AlbumShow] removes AlbumShow and Album, then stops on SubContact. The
        // loop also stops when one fragment is left.
        while(true) {
            Fragment fragment = super.fragmentManager.findFragmentByTag(super.currentTag);
            if (SubContactFragment.class.getName().equals(super.currentTag)) {
                transaction.commitAllowingStateLoss();
                return;
            }

            if (super.fragList.size() <= 1) {
                HostInterfaceManager.getHostApplicationItf().addlog("err:currentTag:" + super.currentTag);
                transaction.commitAllowingStateLoss();
                return;
            }

            if (fragment != null) {
                ((BaseFragment)fragment).base_finish();
                transaction.remove(fragment);
                super.fragList.remove(fragment);
            } else {
                HostInterfaceManager.getHostApplicationItf().addlog("err:oldfrg null:" + super.currentTag);
                transaction.remove(super.fragList.remove(super.fragList.size() - 1));
            }

            super.currentTag = super.fragList.get(super.fragList.size() - 1).getTag();
        }
    }

    /**
     * Same unwinding as popToContact but toward any tag. A null or absent tag unwinds until a
     * single fragment remains.
     */
    public void popToTag(String tag) {
        if (this.getOwner() == null) {
            HostInterfaceManager.getHostApplicationItf().hostMethod("startActivity", null, null);
            return;
        }

        FragmentTransaction transaction = super.fragmentManager.beginTransaction();

        while(true) {
            Fragment fragment = super.fragmentManager.findFragmentByTag(super.currentTag);
            if (super.currentTag != null && super.currentTag.equals(tag)) {
                transaction.commitAllowingStateLoss();
                return;
            }

            if (super.fragList.size() <= 1) {
                HostInterfaceManager.getHostApplicationItf().addlog("err:currentTag:" + super.currentTag);
                transaction.commitAllowingStateLoss();
                return;
            }

            if (fragment != null) {
                ((BaseFragment)fragment).base_finish();
                transaction.remove(fragment);
                super.fragList.remove(fragment);
            } else {
                HostInterfaceManager.getHostApplicationItf().addlog("err:oldfrg null:" + super.currentTag);
                transaction.remove(super.fragList.remove(super.fragList.size() - 1));
            }

            super.currentTag = super.fragList.get(super.fragList.size() - 1).getTag();
        }
    }

    /**
     * containerViewId is where new fragments are added. "call_in" and "call_out" pick a call
     * fragment, "back" pops, and any other tag must be a fully qualified BaseFragment class name.
     */
    public void switchFragment(int containerViewId, String tag, Bundle bundle) {
        if(tag.equals("back")){
            moveBackIfFromBackground(containerViewId, bundle);
        }

        // Unless loading is on top or the tag is exempt, a switch within 500 ms of the previous
        // one is dropped. Example: switching to X at t=1000 and to Y at t=1300 gives 300 < 500, so
        // Y is ignored. SubAlbumFragment is logged but still allowed through.
        if ((FragmentController.getInstance().currentTag == null || !FragmentController.getInstance().currentTag.equals(LoadingFragment.class.getName())) && !tag.equals(LoginFragment.class.getName()) && !tag.equals(BlackFragment.class.getName()) && !tag.equals(LoadingFragment.class.getName()) && !tag.equals(ContactFragment.class.getName()) && !tag.equals(NewPhoneMain.class.getName()) && !tag.equals(SubContactFragment.class.getName()) && !tag.equals("call_in") && !tag.equals("call_out") && !tag.equals("back") && System.currentTimeMillis() - this.lastSwitchTime < 500L) {
            HostInterfaceManager.getHostApplicationItf().addlog("return chafragment:" + tag);
            if (!tag.equals(SubAlbumFragment.class.getName())) {
                L.e("进入限时切换机制tag=" + tag);
                return;
            }
        }

        // Back presses are ignored on a call screen until the call reports it has hung up.
        if (tag.equals("back") && FragmentController.getInstance().currentTag != null && (FragmentController.getInstance().currentTag.equals("call_in") || FragmentController.getInstance().currentTag.equals("call_out")) && !CallUtils.getInst().isHungup()) {
            return;
        }

        // Resetting to 0 after back or loading means the next switch always passes the throttle,
        // because now minus 0 far exceeds 500.
        if (tag.equals("back") || tag.equals(LoadingFragment.class.getName())) {
            this.lastSwitchTime = 0L;
        } else {
            this.lastSwitchTime = System.currentTimeMillis();
        }

        BaseFragment newFragment = null;
        // With no activity, the target tag and bundle are stored in a "startIntent" entry of the
        // global map before the host starts the activity.
        if (this.getOwner() == null) {
            Intent intent = new Intent();
            intent.putExtra("change_tag", tag);
            intent.putExtra("change_tag_bundle", bundle);
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("startIntent", intent);
            HostInterfaceManager.getHostApplicationItf().hostMethod("startActivity", null, null);
        } else {
            if (!tag.equalsIgnoreCase("back")) {
                FragmentSwitcher.popFragment();
            }

            // Re-selecting the current tag creates no new instance; it re-shows the current
            // fragment and posts a message so onShow runs again.
            if (super.currentTag != null && tag.equals(super.currentTag)) {
                this.showCurrentTag();
                if (this.getHandler() != null) {
                    this.getHandler().sendEmptyMessage(0);
                }

                return;
            }

            // While a call screen is on top, only back or the loading screen may replace it.
            if (super.currentTag != null && !tag.equalsIgnoreCase("back") && (super.currentTag.equals("call_in") || super.currentTag.equals("call_out")) && !tag.equals(LoadingFragment.class.getName())) {
                return;
            }

            CommonUtils.hideSoftInput();
            // Outgoing calls need no call screen on top. The global-map flag "wdmjcallfragment"
            // chooses WDMJCallFragment over CallFragment, and a null instance aborts the switch.
            if (tag.equals("call_out")) {
                if (super.currentTag == null || (!super.currentTag.equals("call_in") && !super.currentTag.equals("call_out"))) {
                    if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("wdmjcallfragment") != null) {
                        newFragment = WDMJCallFragment.getInstance();
                    } else {
                        newFragment = CallFragment.getInstance();
                    }

                    if (newFragment == null) {
                        return;
                    }
                } else {
                    return;
                }
            } else if (tag.equals("call_in")) {
                if (super.currentTag != null && (super.currentTag.equals("call_out") || super.currentTag.equals("call_in"))) {
                    return;
                }

                if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("wdmjcallfragment") != null) {
                    newFragment = WDMJCallFragment.getInstance();
                } else {
                    newFragment = CallFragment.getInstance();
                }

                if (newFragment == null) {
                    return;
                }
            } else {
                if (tag.equalsIgnoreCase("back")) {
                    // With more than one fragment, back pops the top one, slides it left unless
                    // the "noAnim" function is on, then makes the new last entry current and posts
                    // onShow.
                    if (super.currentTag != null && super.fragList.size() > 1) {
                        Fragment oldFragment = super.fragmentManager.findFragmentByTag(super.currentTag);
                        if (oldFragment != null) {
                            ((BaseFragment)oldFragment).base_finish();
                            FragmentTransaction transaction = super.fragmentManager.beginTransaction();
                            if (!CommonUtils.judgeFunction("noAnim")) {
                                transaction.setCustomAnimations(R.animator.fragment_slide_left_enter, R.animator.fragment_slide_left_exit);
                            }

                            transaction.remove(oldFragment);
                            transaction.commitAllowingStateLoss();
                            super.fragList.remove(oldFragment);
                        }

                        // If the manager had no fragment for the tag, the list is left as is and
                        // currentTag is simply re-read from its last entry.
                        super.currentTag = super.fragList.get(super.fragList.size() - 1).getTag();
                        if (this.getHandler() != null) {
                            this.getHandler().sendEmptyMessage(0);
                        }

                        return;
                    }

                    // At the root, the first press shows a toast and the second acts. On the login
                    // or main screen the second press destroys the Bluetooth connection manager
                    // and exits the host; on any other screen it only moves the task to the
                    // background.
                    ++this.backPressCount;
                    if (this.backPressCount == 1) {
                        String message;
                        if (FragmentController.getInstance().currentTag != null && (FragmentController.getInstance().currentTag.equals(LoginFragment.class.getName()) || FragmentController.getInstance().currentTag.equals(MainFragment.class.getName()))) {
                            message = ResourceStrings.getString(R.string.again_pressing_to_exit_t);
                        } else {
                            message = ResourceStrings.getString(R.string.again_pressing_to_exit);
                        }

                        HostInterfaceManager.getHostApplicationItf().toast(message);
                        HostInterfaceManager.getHostApplicationItf().addlog(message);
                    } else if (this.backPressCount == 2) {
                        this.backPressCount = 0;
                        if (FragmentController.getInstance().currentTag != null && (FragmentController.getInstance().currentTag.equals(LoginFragment.class.getName()) || FragmentController.getInstance().currentTag.equals(MainFragment.class.getName()))) {
                            BluetoothConnectManager.getInstance().destroy();
                            HostInterfaceManager.getHostApplicationItf().exit();
                        } else {
                            this.getOwner().moveTaskToBack(true);
                        }
                    }

                    return;
                }

                try {
                    // Reflection needs a public no-arg constructor. Any failure is logged and
                    // leaves newFragment null, which ends the switch below.
                    newFragment = (BaseFragment)Class.forName(tag).newInstance();
                    Log.d("sub", "owner2:" + newFragment.getOwner());
                } catch (Exception e) {
                    e.printStackTrace();
                    HostInterfaceManager.getHostApplicationItf().addlog("chgFragment:" + e.getMessage());
                }
            }

            if (newFragment == null) {
                return;
            }

            try {
                // setArguments can throw once a fragment is already active, as a reused call
                // fragment may be. Catching it lets the switch go on without new arguments.
                newFragment.setArguments(bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }

            FragmentTransaction transaction = super.fragmentManager.beginTransaction();
            if (!CommonUtils.judgeFunction("noAnim")) {
                transaction.setCustomAnimations(R.animator.fragment_slide_right_enter, R.animator.fragment_slide_left_exit);
            }

            try {
                // Removing an existing fragment with the same tag keeps one instance per tag.
                // Example: [Main, Album] switching to Main gives [Album, Main].
                if (this.getFragmentByTag(tag) != null) {
                    HostInterfaceManager.getHostApplicationItf().addlog("frag repeat:" + tag);
                    transaction.remove(this.getFragmentByTag(tag));
                    super.fragList.remove(this.getFragmentByTag(tag));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The fragment is appended only after commit, so the list's last entry and currentTag
            // both name the new top fragment.
            transaction.add(containerViewId, newFragment, tag);
            super.currentTag = tag;
            transaction.commitAllowingStateLoss();
            super.fragList.add(newFragment);
            this.backPressCount = 0;
        }
    }

    /**
     * Routes into the main frame with no arguments.
     */
    @Override
    public void chgFragment(String tag) {
        this.switchFragment(R.id.frame_main, tag, (Bundle)null);
    }

    /**
     * After this, switches and pops go through the host's startActivity until getOrCreate binds an
     * activity again.
     */
    public void clearOwner() {
        this.setOwner((Activity)null);
    }

    /**
     * The base removal runs only while an activity is bound.
     */
    @Override
    public void removeAll() {
        if (this.getOwner() != null) {
            super.removeAll();
        }
    }

    /**
     * Same as the one-argument form, but forwards the bundle to the new fragment's arguments.
     */
    @Override
    public void chgFragment(String tag, Bundle bundle) {
        this.switchFragment(R.id.frame_main, tag, bundle);
    }
}
