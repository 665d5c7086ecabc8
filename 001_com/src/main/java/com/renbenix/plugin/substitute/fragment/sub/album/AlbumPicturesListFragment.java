/*
 * Shows the album as a grid fed by AlbumManager, with three tabs that switch between two adapters:
 * one lists single items with selection checkboxes, the other lists groups by sender. Every count,
 * cell and click goes through AlbumManager.getInstance(getOwner()), so the fragment holds no copy
 * of the data. The tabs first change AlbumManager's data with filterByType or getGroupsByType,
 * then notify an adapter, which rereads getItems or getGroups. initView must run before onShow,
 * because onShow sets tab labels and listeners on the views found there. Checked items collect in
 * selectedItems until the delete dialog removes them through AlbumManager.
 */
package com.renbenix.plugin.substitute.fragment.sub.album;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.FileUtil;
import com.renbenix.plugin.substitute.common.ImageMethod;
import com.renbenix.plugin.substitute.dialog.ErrorDialog;
import com.renbenix.plugin.substitute.util.AvatarImageLoader;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.WakeLockMgr;

import java.util.ArrayList;

/**
 * Implements OnTouchListener so that touches on the grid keep the screen awake, and
 * AlbumRefreshable so that other code can make both adapters reread AlbumManager.
 */
public class AlbumPicturesListFragment extends BaseFragment implements OnTouchListener, AlbumRefreshable {

    ImageView backgroundImage;

    GridView pictureGrid;
    TextView recentTab, allTab, contactTab;
    ImageView deleteButton;
    TextView titleView;
    /**
     * Items whose checkbox is checked. Membership is tested with contains, so it follows
     * AlbumItem's equals. The checkbox listener in PictureAdapter.getView fills it, and it is
     * emptied only after a confirmed delete.
     */
    ArrayList<AlbumItem> selectedItems = new ArrayList<>();

    /**
     * Both adapters live as long as the fragment. Type 0 reads AlbumManager's items and any other
     * value reads its groups. Tab clicks swap which adapter the grid uses.
     */
    PictureAdapter pictureAdapter = new PictureAdapter(0), contactAdapter = new PictureAdapter(1);

    /**
     * Greys all three tabs so the caller can then color only the active one red.
     */
    private void resetTabColors() {
        allTab.setTextColor(Color.parseColor("#757575"));
        recentTab.setTextColor(Color.parseColor("#757575"));
        contactTab.setTextColor(Color.parseColor("#757575"));
    }

    /**
     * Only the OK listener acts. On OK, each selected item is removed from AlbumManager, then the
     * selection is cleared and the delete button hidden. Only pictureAdapter is notified, since
     * group cells have no checkboxes.
     */
    private void showDeleteConfirm(View view) {

        final ErrorDialog dialog = CommonUtils.showDialog(ResourceStrings.getString(R.string.del_pic) + "?");
        dialog.setOkClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                for(AlbumItem item : selectedItems){
                    AlbumManager.getInstance(getOwner()).removeItem(item);
                }
                selectedItems.clear();
                pictureAdapter.notifyDataSetChanged();
                deleteButton.setVisibility(View.GONE);
            }
        });
    }
    @Override
    public String getRealName() {
        return "AlbumPicturesListFragment";
    }

    /**
     * Both adapters are notified because either one may be on the grid.
     */
    @Override
    public void refreshAdapters() {
        contactAdapter.notifyDataSetChanged();
        pictureAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the views and wires the listeners that do not depend on the album type. The grid
     * starts on pictureAdapter with 3 columns and the All tab red, while the tab labels and tab
     * listeners are left to onShow.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("sub", "initView");
        View root = inflater.inflate(R.layout.fm_album_list, container, false);
        ImageView back = (ImageView) root.findViewById(R.id.iv_back);
        back.setOnClickListener(v ->
                FragmentController.getInstance().chgFragment("back"));
        titleView =  (TextView) root.findViewById(R.id.tv_title);

        allTab = (TextView) root.findViewById(R.id.tv_album_all);
        recentTab = (TextView) root.findViewById(R.id.tv_album_recent);
        contactTab = (TextView) root.findViewById(R.id.tv_album_id);
        backgroundImage = (ImageView) root.findViewById(R.id.iv_album_list_bg);

        resetTabColors();
        allTab.setTextColor(Color.parseColor("#ff0101"));

        LinearLayout empty = (LinearLayout) root.findViewById(R.id.ll_album_nopicture);

        pictureGrid = (GridView) root.findViewById(R.id.gv_album_pictures);
        // Touches on the grid go to onTouch, which renews the wake lock and returns false, so
        // scrolling and item clicks still work.
        pictureGrid.setOnTouchListener(this);

        pictureGrid.setAdapter(pictureAdapter);
        pictureGrid.setNumColumns(3);
        // A click on an item stores its position as AlbumManager's index, then switches to
        // AlbumShowFragment.
        pictureGrid.setOnItemClickListener(new OnItemClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                AlbumManager.getInstance(getOwner()).setIndex(position);
                FragmentController.getInstance().chgFragment(AlbumShowFragment.class.getName());
            }
        });
        deleteButton =  (ImageView) root.findViewById(R.id.iv_album_del);
        deleteButton.setOnClickListener(v -> {
            showDeleteConfirm(v);
        });
        return root;
    }

    /**
     * Detaches the adapter from the grid, then posts a garbage collection and finalization run one
     * second later on a Handler bound to the current thread's looper.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        pictureGrid.setAdapter(null);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    System.gc();
                    Runtime.getRuntime().gc();
                    System.runFinalization();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * Case 4 returns true without reaching super, and case 7 also switches back through
     * FragmentController. Case 20 calls toastMsg only when the action is 0. Every other listed or
     * unlisted code breaks out and is passed to super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case 4:
                toastMsg("back--->");
                return true;

            case 165:
                toastMsg("info--->");
                break;

            case 88:
                toastMsg("page up--->");
                break;

            case 23:
            case 66:
                toastMsg("enter--->");
                break;

            case 176:
                toastMsg("setting--->");
                break;

            case 7:
                toastMsg("0--->");
                FragmentController.getInstance().chgFragment("back");
                break;

            case 8:
                toastMsg("1--->");
                break;

            case 9:
                toastMsg("2--->");
                break;

            case 10:
                toastMsg("3--->");
                break;

            case 11:
                toastMsg("4--->");
                break;

            case 12:
                toastMsg("5--->");
                break;

            case 13:
                toastMsg("6--->");
                break;

            case 14:
                toastMsg("7--->");
                break;

            case 15:
                toastMsg("8--->");
                break;

            case 16:
                toastMsg("9--->");
                break;

            case 19:
                toastMsg("up--->");
                break;

            case 20:
                if (event.getAction() == 0)
                    toastMsg("down--->");
                break;

            case 21:
                toastMsg("left--->");
                break;

            case 22:
                toastMsg("right--->");
                break;

            case 24:
                toastMsg("voice up--->");
                break;

            case 25:
                toastMsg("voice down--->");
                break;

            case 92:
                toastMsg("page up--->");
                break;

            case 93:
            case 87:
                toastMsg("page down--->");
                break;

        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onShow() {
        super.onShow();
        // Types 11 and above switch the labels, background and tab filters to videos; any other
        // type uses the picture set. The listeners are set again on each show and replace the
        // previous ones.
        if (AlbumManager.getInstance(getOwner()).getType() >= 11) {
            backgroundImage.setImageResource(R.drawable.video_2);
            titleView.setText("Video Albums 视频中心");
            allTab.setText("All Videos\n   全部视频");
            // Each tab follows the same order. It changes AlbumManager's data first, puts the
            // matching adapter back on the grid and notifies it, then sets the column count and
            // recolors the tabs.
            allTab.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlbumManager.getInstance(getOwner()).filterByType(11);
                    pictureGrid.setAdapter(pictureAdapter);
                    pictureAdapter.notifyDataSetChanged();
                    pictureGrid.setNumColumns(3);
                    resetTabColors();
                    allTab.setTextColor(Color.parseColor("#ff0101"));

                }
            });

            recentTab.setText("Recent Video\n      最近视频");
            recentTab.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlbumManager.getInstance(getOwner()).filterByType(12);
                    pictureGrid.setAdapter(pictureAdapter);
                    pictureAdapter.notifyDataSetChanged();
                    pictureGrid.setNumColumns(3);
                    resetTabColors();
                    recentTab.setTextColor(Color.parseColor("#ff0101"));

                }
            });

            contactTab.setText("   Sort by Contacts\n按照联系人查找视频");
            contactTab.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The contact tab builds groups instead of filtering items, so it uses
                    // contactAdapter with 2 columns. The other tabs return to pictureAdapter with
                    // 3 columns.
                    AlbumManager.getInstance(getOwner()).getGroupsByType(13);
                    pictureGrid.setAdapter(contactAdapter);
                    contactAdapter.notifyDataSetChanged();
                    pictureGrid.setNumColumns(2);
                    resetTabColors();
                    contactTab.setTextColor(Color.parseColor("#ff0101"));
                }
            });

        } else {
            backgroundImage.setImageResource(R.drawable.camera2);
            allTab.setText("All Pictures\n   全部照片");
            // The picture tabs repeat the video ones, with types 2, 3 and 4 in place of 11, 12 and
            // 13.
            allTab.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    AlbumManager.getInstance(getOwner()).filterByType(2);
                    pictureGrid.setAdapter(pictureAdapter);
                    pictureAdapter.notifyDataSetChanged();
                    pictureGrid.setNumColumns(3);
                    resetTabColors();
                    allTab.setTextColor(Color.parseColor("#ff0101"));

                }
            });

            recentTab.setText("Recent Picture\n      最近照片");
            recentTab.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlbumManager.getInstance(getOwner()).filterByType(3);
                    pictureGrid.setAdapter(pictureAdapter);
                    pictureAdapter.notifyDataSetChanged();
                    pictureGrid.setNumColumns(3);
                    resetTabColors();
                    recentTab.setTextColor(Color.parseColor("#ff0101"));
                }
            });

            contactTab.setText("   Sort by Contacts\n按照联系人查找照片");
            contactTab.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlbumManager.getInstance(getOwner()).getGroupsByType(4);
                    pictureGrid.setAdapter(contactAdapter);
                    contactAdapter.notifyDataSetChanged();
                    pictureGrid.setNumColumns(2);
                    resetTabColors();
                    contactTab.setTextColor(Color.parseColor("#ff0101"));
                }
            });
            titleView.setText("Albums 相册中心");
        }
        // After either branch, the screen is kept on with the same showScreen(300000) call that
        // onTouch repeats. Both adapters are notified so the grid reflects whatever AlbumManager
        // currently holds.
        WakeLockMgr.getInst(getOwner()).showScreen(300000);
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1000);
        CommonUtils.showAppBackBtn();
        pictureAdapter.notifyDataSetChanged();
        contactAdapter.notifyDataSetChanged();
        Log.d("sub", "onShow end");

    }

    private void toastMsg(String msg) {
    }

    /**
     * Only a press action renews the wake lock. Returning false leaves the event to the grid.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            WakeLockMgr.getInst(getOwner()).showScreen(300000);
        }
        return false;
    }

    /**
     * One class serves both adapters, and albumType picks items or groups in getCount and getView.
     * The click fields belong to the adapter instance, so the double-click timing is shared by all
     * of its cells.
     */
    class PictureAdapter extends BaseAdapter {
        int albumType;
        /**
         * -1 matches no position, so a first click can never count as a second one.
         */
        int lastClickedPosition = -1;
        long lastClickTime = 0;

        public PictureAdapter(int type) {
            albumType = type;
        }

        @Override
        public int getCount() {
            if (albumType == 0)
                return AlbumManager.getInstance(getOwner()).getItems().size();
            else
                return AlbumManager.getInstance(getOwner()).getGroups().size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) getOwner().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (albumType == 0) {

                // The item is read from AlbumManager's current list at position. After any filter,
                // the adapter must be notified so that getCount and getView agree.
                final AlbumItem item = AlbumManager.getInstance(getOwner()).getItems().get(position);
                // A recycled view keeps its old checkbox listener, play icon and click listener;
                // each is reset below.
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.item_album_list, null);
                CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.ck_album_item_sel);
                Log.i("sub", position + ":" + selectedItems.contains(item));
                // Removing the listener before setChecked stops the old one, which holds the
                // previous position, from adding or removing an item while the recycled view is
                // rebound.
                checkbox.setOnCheckedChangeListener(null);
                checkbox.setChecked(selectedItems.contains(item));
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            selectedItems.add(AlbumManager.getInstance(getOwner()).getItems().get(position));
                            deleteButton.setVisibility(View.VISIBLE);
                        }else{
                            selectedItems.remove(AlbumManager.getInstance(getOwner()).getItems().get(position));
                            // The delete button is hidden only once the last selected item is
                            // unchecked.
                            if(selectedItems.size() <= 0)
                                deleteButton.setVisibility(View.GONE);
                        }
                    }
                }

                );

                ImageView imageView = (ImageView) convertView.findViewById(R.id.pv_item);
                // The play icon is set in both branches because a cell may be recycled from the
                // other type. For videos, FileUtil returns a thumbnail bitmap that is set
                // directly; pictures load through ImageMethod from a file URI.
                if (AlbumManager.getInstance(getOwner()).getType() >= 11) {
                    ImageView play = (ImageView) convertView.findViewById(R.id.iv_album_item_play);
                    play.setVisibility(View.VISIBLE);

                    imageView.setImageBitmap(FileUtil.getVideoThumbnail(getOwner(), item.getPath()));
                } else {
                    ImageView play = (ImageView) convertView.findViewById(R.id.iv_album_item_play);
                    play.setVisibility(View.GONE);

                    ImageMethod.loadByPicassoResize256(getOwner(), "file://" + item.getPath(), imageView);
                }

                imageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // a second click on the same item within 500 ms opens it
                        long currentTime = System.currentTimeMillis();
                        // For example, clicks on position 5 at 1000 ms and 1400 ms give 400, which
                        // is at most 500, with the same position, so the second click opens the
                        // item. A click on position 6 between them resets the pair.
                        if (currentTime - lastClickTime <= 500&&lastClickedPosition == position)
                        {
                            lastClickTime = System.currentTimeMillis();
                            lastClickedPosition = position;
                            AlbumManager.getInstance(getOwner()).setIndex(position);
                            FragmentController.getInstance().chgFragment(AlbumShowFragment.class.getName());
                        }
                        else
                        {
                            lastClickTime = System.currentTimeMillis();
                            lastClickedPosition = position;
                        }

                    }
                });
            } else {
                // contactAdapter
                final AlbumGroup agroup = AlbumManager.getInstance(getOwner()).getGroups().get(position);
                // Group cells use their own layout. The sender, count and photo are set again on
                // every bind.
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.item_album_list_byid, null);
                TextView txt = (TextView) convertView.findViewById(R.id.tv_album_list_name);
                txt.setText("Contact: " + agroup.getSender());
                txt = (TextView) convertView.findViewById(R.id.tv_album_list_total);
                txt.setText("Totals: " + agroup.getCount());
                ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_album_headphoto);
                // The FriendInfo is built only to carry the group's photo into AvatarImageLoader.
                FriendInfo fi = new FriendInfo();
                fi.setUser_photo(agroup.getPhoto());
                AvatarImageLoader.loadFriendOnlinePhoto(imageView, fi);
                LinearLayout liner = (LinearLayout) convertView.findViewById(R.id.ll_album_list_byid);
                liner.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Tapping a group filters AlbumManager with the group's id through
                        // filterByTime, then shows AlbumShowFragment without setting an index.
                        AlbumManager.getInstance(getOwner()).filterByTime(AlbumManager.getInstance(getOwner()).getGroups()
                                .get(position).getId());
                        FragmentController.getInstance().chgFragment(AlbumShowFragment.class.getName());

                    }
                });
            }
            return convertView;
        }
    }


}
