/*
 * Shows the given friends as a single-choice list and, on OK, starts a call to the chosen one. The
 * choice is held in selectedFriend: it starts at the first friend, an item click replaces it and
 * redraws the list, and each row's icon comes from comparing its friend id with it. OK sets
 * "serivcecall" to "true" in the host global map before starting the call fragment and closing,
 * while cancel only closes. onCreate hides the app back button and onStop shows it again.
 */
package com.renbenix.plugin.substitute.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugincommon.HostInterfaceManager;

import java.util.ArrayList;
import java.util.List;

public class OrderCallDialog extends Dialog {

    public TextView cancelButton;
    public TextView okButton;
    private Context context;
    private float widthScale;
    private float heightScale;
    private ListView listView;
    private BaseListAdapter<FriendInfo> adapter;
    private List<FriendInfo> friends = new ArrayList<>();
    /**
     * Stays null when the list is null or empty, which makes OK refuse.
     */
    private FriendInfo selectedFriend = null;

    public OrderCallDialog(Context context,List<FriendInfo> friends) {
        super(context,R.style.MyDialog);
        this.context = context;
        this.friends = friends;
    }

    /**
     * Design size is 720 by 1280, so a 1080x1920 screen gives 1.5 for both; an exception leaves
     * both at 0.
     */
    public void initScale() {

        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            widthScale = ((float) dm.widthPixels)/720f;
            heightScale = ((float) dm.heightPixels)/1280f;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.hideDialogUIMenu(this);

        View view = getLayoutInflater().inflate(R.layout.dialog_order_call, null);
        initScale();
        CommonUtils.hideAppBackBtn();
        // The 466x600 design size scaled, for example 699x900 on a 1080x1920 screen.
        int dialogWidth = (int)(466*widthScale);
        int dialogHeight = (int)(600*heightScale);


        setContentView(view,new LinearLayout.LayoutParams(dialogWidth,dialogHeight));

        // Only cancel, or OK with a selection, closes the dialog.
        setCancelable(false);

        listView = (ListView) V.f(view,R.id.my_listview);

        // the first friend is selected by default
        if(this.friends != null && this.friends.size() > 0)
        {
            selectedFriend = friends.get(0);
        }

        adapter = new BaseListAdapter<FriendInfo>(FragmentController.getInstance().getOwner(), friends, R.layout.item_order_call) {
            @Override
            public void convert(ViewHolder holder,FriendInfo friendInfo) {
                ImageView iv = (ImageView) holder.getView(R.id.iv_icon);
                TextView tv = (TextView) holder.getView(R.id.tv_name);

                // Rows are matched to the selection by friend id.
                if(selectedFriend != null && selectedFriend.getFriend_id() ==  friendInfo.getFriend_id())
                    iv.setImageResource(R.drawable.pic_sel);
                else
                    iv.setImageResource(R.drawable.pic_no_sel);

                tv.setText(friendInfo.getUser_name()+"("+friendInfo.getDevice_serial_num()+")");
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
               FriendInfo Info = (FriendInfo) adapterView.getItemAtPosition(i);

               selectedFriend = Info;
               // Redraws every row so the previous choice loses its mark.
               adapter.notifyDataSetChanged();

            }
        });

        cancelButton = (TextView) V.f(view, R.id.btn_cancel);
        V.f(view, R.id.line);
        okButton = (TextView) V.f(view,R.id.btn_ok);



        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null selection follows from a null or empty list; a toast is shown and the
                // dialog stays open.
                if(selectedFriend == null){
                    HostInterfaceManager.getHostApplicationItf().toast("请选择您要呼叫的老人");
                    return;
                }
                // The flag is stored before the call fragment is started.
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("serivcecall","true");

                CommonUtils.startCallFragment(selectedFriend);
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Restores the back button hidden in onCreate, then calls hideBottomUIMenu.
        CommonUtils.showAppBackBtn();
        CommonUtils.hideBottomUIMenu();
    }

}
