/*
 * Shows the sub-account's emergency contacts, which are stored as JSON under the preference key
 * "ListEcp", and lets the user rename or delete one through an action sheet. initView builds the
 * dialog and the adapter, attaches the adapter to the list, and then calls refresh, which reads
 * the preference and replaces the shared list. Tapping a row stores its position in mEcpIndex and
 * opens the sheet. The sheet listener uses that index either to open ModifyEcpNameFragment or to
 * remove the entry and rewrite the preference. The list and the adapter are static, so the static
 * changeECPName edits the same data that the visible list shows.
 */
package com.renbenix.plugin.substitute.fragment.sub;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.face2face.R;
import com.google.gson.reflect.TypeToken;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.dialog.ActionSheetDialog;
import com.renbenix.plugin.substitute.dialog.ItemClickListener;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.EmergencyContactsInfo;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.base.ModifyEcpNameFragment;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 子账号紧急联系人列表界面
 */
public class SubEcpFragment extends BaseFragment {

    /**
     * 返回按钮
     */
    private ImageView iv_Back;

    /**
     * 紧急联系人列表
     */
    private ListView lv_Ecp_List;

    /**
     * 实现编辑和删除紧急联系人操作的弹出框
     */
    private ActionSheetDialog alertView;

    /**
     * 设置适配器，用于填充数据
     */
    private static BaseListAdapter<EmergencyContactsInfo> mAdapter;

    /**
     * 子账号的紧急联系人列表
     */
    private static List<EmergencyContactsInfo> ecpList = new ArrayList<>();

    /**
     * 紧急联系人索引
     */
    private int mEcpIndex = -1;

    /**
     * The ListView shows this container as its empty view whenever the adapter reports zero rows.
     */
    private LinearLayout lv_nopeople;

    public SubEcpFragment() {
    }

    /**
     * The order matters here: the adapter must exist before refresh runs, because refresh calls
     * mAdapter.setData and notifyDataSetChanged. When the "tvdev" function check passes, this
     * method hides both back controls and each row's more icon.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _layout = inflater.inflate(R.layout.fragment_sub_ecp, container, false);
        lv_Ecp_List = (ListView) _layout.findViewById(R.id.lv_sub_ecp_list);
        iv_Back = (ImageView) _layout.findViewById(R.id.iv_back);
        lv_nopeople = (LinearLayout) _layout.findViewById(R.id.lv_nopeople);
        iv_Back.setOnClickListener(mOnclikListener);
        TextView tv_back = (TextView) V.f(_layout, R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        if(CommonUtils.judgeFunction("tvdev")){
            iv_Back.setVisibility(View.GONE);
            tv_back.setVisibility(View.GONE);
        }
        // The sheet has two items: index 0 is "update remark" and index 1 is "delete", which match
        // the two cases in itemClickListener.onItemClick.
        alertView = new ActionSheetDialog(null, null, ResourceStrings.getString(R.string.cancel_),
                new String[]{ResourceStrings.getString(R.string.update_remark), ResourceStrings.getString(R.string.delete_ecp)}, null,
                FragmentController.getInstance().getOwner(), ActionSheetDialog.DialogType.ActionSheet, itemClickListener);

        // The adapter receives the ecpList object that exists at this moment. refresh may later
        // replace that object, which is why it passes the new list in through setData.
        mAdapter = new BaseListAdapter<EmergencyContactsInfo>(FragmentController.getInstance().getOwner(), ecpList, R.layout.item_ecp) {
            @Override
            public void convert(final ViewHolder helper, EmergencyContactsInfo item) {
                if (item != null) {
                    TextView nameEdit;
                    TextView numberEdit;
                    ImageView moreEdit;

                    nameEdit = (TextView) helper.getView(R.id.tv_ecp_name);
                    numberEdit = (TextView) helper.getView(R.id.tv_ecp_number);
                    moreEdit = (ImageView) helper.getView(R.id.iv_ecp_more);
                    nameEdit.setText(item.getECName());
                    numberEdit.setText(item.getECNumber());
                    // The listener is set again on every bind so that it captures the current
                    // helper. The click stores the row position in mEcpIndex, which is the shared
                    // state the action sheet listener reads.
                    helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (alertView != null) {
                                mEcpIndex = helper.getPosition();
                                alertView.show();
                            }
                        }
                    });
                    if(CommonUtils.judgeFunction("tvdev")){
                        moreEdit.setVisibility(View.GONE);
                    }
                }
            }
        };
        lv_Ecp_List.setAdapter(mAdapter);
        // With nothing stored under "ListEcp", refresh clears the list, so lv_nopeople is shown
        // instead of rows.
        lv_Ecp_List.setEmptyView(lv_nopeople);
        refresh();
        return _layout;
    }

    @Override
    public String getRealName() {
        return "SubEcp";
    }

    /**
     * 更新紧急联系人列表中的备注
     *
     * @param position 紧急联系人列表中的索引
     * @param eCName   备注名称
     */
    public static void changeECPName(final int position, String eCName) {
        // position must be a valid index into ecpList, and initView must already have run so that
        // mAdapter is set. The whole list is written back as one JSON string, so the preference
        // always holds the full list and not a single entry.
        ecpList.get(position).setECName(eCName);
        PreferenceUtil.getInstance().setString("ListEcp", JsonUtils.objectToJson(ecpList));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * - 菜单（修改备注名称及删除）
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(Object select, int actionsheetNum) {
            // actionsheetNum is the index of the chosen sheet item. Any value other than 0 or 1
            // changes nothing and only dismisses the dialog.
            switch (actionsheetNum) {
                case 0:
                    // -1 means no row has been tapped yet, so there is no entry to rename.
                    if (mEcpIndex != -1) {
                        Bundle bd = new Bundle();
                        bd.putString("flag", "HOME");
                        bd.putString("name", ecpList.get(mEcpIndex).getECName());
                        // The position is passed to the rename screen because it is the index that
                        // changeECPName expects.
                        bd.putInt("position", mEcpIndex);
                        FragmentController.getInstance().chgFragment(ModifyEcpNameFragment.class.getName(), bd);
                    }
                    break;
                case 1:
                    if (mEcpIndex != -1) {
                        // The entry is removed by index, then the list is persisted and the view
                        // notified, in the same way as in changeECPName. For example, deleting
                        // index 1 from three contacts leaves two, and the stored JSON array then
                        // holds two entries.
                        ecpList.remove(mEcpIndex);
                        PreferenceUtil.getInstance().setString("ListEcp", JsonUtils.objectToJson(ecpList));
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
            // The sheet is dismissed after every choice, whether or not an action ran.
            alertView.dismiss();
        }
    };

    /**
     * Every key except BACK is finally passed to super.onKeyDown. BACK returns true, which
     * consumes it so that the base handling does not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                toastMsg("up--->");
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    toastMsg("down--->");
                }
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_DPAD_LEFT:
                toastMsg("left--->");
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                toastMsg("right--->");
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_PAGE_UP:
                toastMsg("page up--->");
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_PAGE_DOWN:
                toastMsg("page down--->");
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_VOLUME_UP:
                toastMsg("voice up--->");
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                toastMsg("voice down--->");
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                toastMsg("page up--->");
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                toastMsg("page down--->");
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_INFO:
                toastMsg("info--->");
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_SETTINGS:
                toastMsg("setting--->");
                return super.onKeyDown(keyCode, event);
            // Returning true here stops the hardware back key from reaching the base class.
            case KeyEvent.KEYCODE_BACK:
                toastMsg("back--->");
                return true;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                toastMsg("enter--->");
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_0:
                toastMsg("0--->");
                // The 0 key navigates back through FragmentController and then still passes the
                // event on to super.
                FragmentController.getInstance().chgFragment("back");
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_1:
                toastMsg("1--->");
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_2:
                toastMsg("2--->");
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_3:
                toastMsg("3--->");
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_4:
                toastMsg("4--->");
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_5:
                toastMsg("5--->");
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_6:
                toastMsg("6--->");
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_7:
                toastMsg("7--->");
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_8:
                toastMsg("8--->");
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_9:
                toastMsg("9--->");
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void toastMsg(String msg) {
    }

    /**
     * "-1" is the default that getString returns when nothing is stored, and it serves as the "no
     * data" marker. In that case the list is cleared in place instead of parsed. Any other value
     * is parsed with a Gson TypeToken so that the generic type List<EmergencyContactsInfo> is
     * kept; a stored array of two contacts becomes a new two-item list.
     */
    public void refresh() {
        String listEcp = PreferenceUtil.getInstance().getString("ListEcp", "-1");
        // The raw stored JSON is logged at error level on every refresh.
        Log.e("sub", "listEcp=" + listEcp);
        if (listEcp.equals("-1")) {
            //如果xml中保存的内容为空
            ecpList.clear();
        } else {
            ecpList = JsonUtils.jsonToList(listEcp,
                    new TypeToken<List<EmergencyContactsInfo>>() {
                    }.getType());
        }
        // The list may now be a new object, so it is handed to the adapter before the view is
        // notified.
        mAdapter.setData(ecpList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * - 返回按钮
     */
    private View.OnClickListener mOnclikListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The id is checked so that only iv_back triggers navigation, even though the listener
            // takes any view.
            int id = v.getId();
            if (id == R.id.iv_back) {
                FragmentController.getInstance().chgFragment("back");
            }
        }
    };
}
