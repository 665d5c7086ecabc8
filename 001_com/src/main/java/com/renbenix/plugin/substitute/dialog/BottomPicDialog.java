/*
 * Full-width, bottom-anchored dialog that shows a horizontal row of pictures and passes item taps
 * to a listener from the caller. The shorter constructors chain into the five-argument one. That
 * constructor sets the content view and sizes the window, makes the cancel icon dismiss the
 * dialog, and binds each bean's image resource into its row. While the dialog is started the app
 * back button is hidden. On stop the back button is shown again and the bottom UI menu is hidden.
 * If the current fragment tag is the sub-contact fragment, that fragment's bottom button is also
 * shown again.
 */
package com.renbenix.plugin.substitute.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.BtmPicBean;
import com.renbenix.plugin.substitute.fragment.sub.SubContactFragment;
import com.renbenix.plugin.substitute.view.HorizontalListView;

import java.util.List;

public class BottomPicDialog extends Dialog {

    private HorizontalListView listView;
    private BaseListAdapter<BtmPicBean> adapter;
    private ImageView cancelView;

    public BottomPicDialog(Activity activity, List<BtmPicBean> list, AdapterView.OnItemClickListener toClick) {
        // Inflates the dialog layout with a null parent, so the window sizing in the main
        // constructor decides the dialog's width and height.
        this(activity, activity.getLayoutInflater().inflate(R.layout.bottom_item_dialog, null), list, toClick);
    }

    @Override
    protected void onStart() {
        super.onStart();
        CommonUtils.hideAppBackBtn();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null check guards the equals call. The fragment is looked up and cast only when the
        // tag equals the sub-contact fragment's class name, so the cast relies on that tag always
        // mapping to that type.
        if (FragmentController.getInstance().currentTag != null) {
            if (FragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())) {
                SubContactFragment fragment = (SubContactFragment) FragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName());
                fragment.showBtmButton();
            }
        }
        CommonUtils.showAppBackBtn();
        CommonUtils.hideBottomUIMenu();
    }

    public BottomPicDialog(Activity activity, View view, List<BtmPicBean> list, AdapterView.OnItemClickListener toClick) {
        // Uses the BottomDialog style when the caller gives no theme.
        this(activity, view, R.style.BottomDialog, list, toClick);
    }

    public BottomPicDialog(Activity activity, View view, int themeResId, List<BtmPicBean> list, AdapterView.OnItemClickListener toClick) {
        // The dialog is built on the inflated view's context, not directly on the activity.
        super(view.getContext(), themeResId);

        //加入隐藏虚拟按键的代码
        CommonUtils.hideDialogUIMenu(this);

        setContentView(view);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // MATCH_PARENT width with WRAP_CONTENT height makes the dialog span the screen and be as
        // tall as its content.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        cancelView = (ImageView) V.f(view, R.id.iv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomPicDialog.this.dismiss();
            }
        });

        listView = (HorizontalListView) V.f(view, R.id.my_list);
        // The adapter takes its context from the FragmentController owner, not from the activity
        // passed in.
        adapter = new BaseListAdapter<BtmPicBean>(FragmentController.getInstance().getOwner(), list, R.layout.btm_pic_item) {
            @Override
            public void convert(ViewHolder holder, BtmPicBean btmPicBean) {
                // Any failure while binding a row, such as a missing view or a bad picture id, is
                // printed and that row is left unbound. The other rows still bind.
                try {
                    ImageView pv = (ImageView) holder.getView(R.id.pv_item);
                    pv.setImageResource(btmPicBean.getPicId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        listView.setAdapter(adapter);
        // Item clicks go straight to the caller's listener. Picking an item does not dismiss the
        // dialog.
        listView.setOnItemClickListener(toClick);
        // Anchors the window to the bottom edge of the screen.
        window.setGravity(Gravity.BOTTOM);
    }
}
