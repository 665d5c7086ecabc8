/*
 * Builds the album index screen: a back button and three album rows, each of which first sets the
 * filter on the shared AlbumManager and then asks FragmentController to switch screens. Rows one
 * and two set type 1, which selects pictures. Row one opens the show screen and row two opens the
 * list screen. Row three sets type 11, which selects videos, and opens the list screen. onKeyDown
 * handles remote and keypad keys, and onShow calls the wake-lock manager and writes a host global
 * value each time the screen appears.
 */
package com.renbenix.plugin.substitute.fragment.sub.album;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.WakeLockMgr;

public class AlbumFragment extends BaseFragment {
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup parent,
                            Bundle savedInstanceState) {

        Log.d("sub", "initView");


        // With attachToRoot set to false, the inflated layout is returned without being attached
        // to parent, so the caller decides where it is placed.
        View vi = inflater.inflate(R.layout.fm_album_index, parent, false
        );

        ImageView ivBack = (ImageView) vi.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(v -> {
            // The literal "back" is passed as the target name; the 0 key uses the same route.
            FragmentController.getInstance().chgFragment("back");
        });

        TextView tvTitle = (TextView) vi.findViewById(R.id.tv_title);
        tvTitle.setText("Albums 相册");


        RelativeLayout rlAlbum1 = (RelativeLayout) vi.findViewById(R.id.rl_album_1);
        rlAlbum1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 selects image files from every sender with no date limit (see
                // AlbumManager.filter), and it is set on the singleton before the screen switch.
                AlbumManager.getInstance(getOwner()).filterByType(1);
                FragmentController.getInstance().chgFragment(AlbumShowFragment.class.getName());
            }
        });

        RelativeLayout rlAlbum2 = (RelativeLayout) vi.findViewById(R.id.rl_album_2);
        rlAlbum2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumManager.getInstance(getOwner()).filterByType(1);
                FragmentController.getInstance().chgFragment(AlbumPicturesListFragment.class.getName());
            }
        });

        RelativeLayout rlAlbum3 = (RelativeLayout) vi.findViewById(R.id.rl_album_3);
        rlAlbum3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 11 selects video files from every sender with no date limit.
                AlbumManager.getInstance(getOwner()).filterByType(11);
                FragmentController.getInstance().chgFragment(AlbumPicturesListFragment.class.getName());
            }
        });

        ImageView ivRecord = (ImageView) vi.findViewById(R.id.iv_album_2_notread_flag);
        ImageView ivPicture = (ImageView) vi.findViewById(R.id.iv_album_3_notread_flag);

        return vi;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public String getRealName() {
        // Returns a fixed string, so this name does not depend on the runtime class name.
        return "AlbumFragment";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Of these keys, only 0 changes the screen; every key except BACK then falls through to
        // the base class handler.
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                toastMsg("0--->");
                FragmentController.getInstance().chgFragment("back");
                break;

            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:

                // KEYCODE_1 to KEYCODE_9 are key codes 8 to 16, so subtracting 7 gives the digit;
                // for example, KEYCODE_5 (12) becomes 5.
                toastMsg((keyCode - 7) + "--->");
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                toastMsg("up--->");
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Reacts only to the ACTION_DOWN phase of the event.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    toastMsg("down--->");
                }
                break;

            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_PAGE_UP:
                toastMsg("page up--->");
                break;

            case 165://KEYCODE_INFO
                toastMsg("info--->");
                break;

            case 176://KEYCODE_SETTINGS
                toastMsg("setting--->");
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                toastMsg("left--->");
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                toastMsg("right--->");
                break;

            case KeyEvent.KEYCODE_VOLUME_UP:
                toastMsg("voice up--->");
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                toastMsg("voice down--->");
                break;

            case KeyEvent.KEYCODE_BACK:
                toastMsg("back--->");
                return true; //不想继续传递该事件，所以使用true
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                toastMsg("enter--->");
                //确定
                break;

            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_PAGE_DOWN:
                toastMsg("page down--->");
                break;

        }

        // Every key except BACK ends here, so the base handler's result decides whether the key is
        // consumed.
        return super.onKeyDown(keyCode, event);
    }

    private void toastMsg(final String msg) {
    }

    @Override
    public void onShow() {
        super.onShow();
        // Runs on every show, not only the first, after the base class's onShow.
        WakeLockMgr.getInst(getOwner()).showScreen(300000);
        // Stores the Integer 1000 under "iswitchtime" in the host's shared global map, overwriting
        // any earlier value.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1000);

    }
}
