/*
 * Shows the user's medication reminder list and lets them switch the reminders off. While the view
 * is built, it asks the host network interface for the list. The response is cached raw in
 * preferences, each JSON array entry is parsed into alist, and the adapter is refreshed; it draws
 * one row per medication under a bold column header. The no-remind button opens a confirmation
 * panel. Confirming asks the host to close the reminders, blanks the cached value and hides the
 * list. The same open, confirm and cancel flow can also be driven by number keys, and a failed
 * request pops this fragment.
 */
package com.renbenix.plugin.substitute.fragment.sub;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.MedicationBean;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.PreferenceUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The class is its own click listener, so the onClick switch serves the back icon and all three
 * buttons; tv_back gets a separate listener instead.
 */
public class SubMedicationFragment extends BaseFragment implements View.OnClickListener {

    private View _layout;
    private Button btn_confrim;
    private Button btn_cancel;
    private ImageView iv_back;
    private TextView btn_no_remind;

    private ListView my_list_view;
    private LinearLayout lv_nomedication;
    private FrameLayout sel_layout;
    private LinearLayout ll_remind_title;

    /**
     * The adapter and the load callback share this list. Because it is an instance field, it keeps
     * any entries from an earlier load if initView runs again on the same instance.
     */
    private List<MedicationBean> alist = new ArrayList<>();
    private BaseListAdapter<MedicationBean> mAdapter;

    /**
     * A single Gson instance turns each JSON object string into a MedicationBean for every array
     * entry.
     */
    Gson gson = new Gson();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        _layout = inflater.inflate(R.layout.fragment_medication, container, false);
        iv_back = (ImageView) _layout.findViewById(R.id.iv_back);
        lv_nomedication = (LinearLayout) _layout.findViewById(R.id.lv_nomedication);
        iv_back.setOnClickListener(this);

        TextView tv_back = (TextView) V.f(_layout, R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {//重写左边文字的监听事件
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        my_list_view = (ListView) V.f(_layout, R.id.my_list_view);
        btn_no_remind = (TextView) V.f(_layout, R.id.btn_no_remind);
        sel_layout = (FrameLayout) V.f(_layout, R.id.sel_layout);
        btn_confrim = (Button) V.f(_layout, R.id.btn_confrim);
        btn_cancel = (Button) V.f(_layout, R.id.btn_cancel);
        ll_remind_title = (LinearLayout) V.f(_layout, R.id.ll_remind_title);

        // The header is inflated from the same item layout as the rows, so its columns line up
        // with them. It keeps the layout's own texts, made bold to serve as titles, and lives in
        // ll_remind_title outside the ListView, so it is not part of the adapter data.
        View headerView = LayoutInflater.from(getOwner()).inflate(R.layout.item_medication, null);
        TextView name = (TextView) headerView.findViewById(R.id.name);
        TextView dose = (TextView) headerView.findViewById(R.id.dose);
        TextView one = (TextView) headerView.findViewById(R.id.one);
        TextView two = (TextView) headerView.findViewById(R.id.two);
        TextView three = (TextView) headerView.findViewById(R.id.three);
        TextView four = (TextView) headerView.findViewById(R.id.four);
        TextView note = (TextView) headerView.findViewById(R.id.note);
        name.getPaint().setFakeBoldText(true);
        dose.getPaint().setFakeBoldText(true);
        one.getPaint().setFakeBoldText(true);
        two.getPaint().setFakeBoldText(true);
        three.getPaint().setFakeBoldText(true);
        four.getPaint().setFakeBoldText(true);
        note.getPaint().setFakeBoldText(true);
        headerView.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
        ll_remind_title.addView(headerView);


        // convert sets bold off on every row's texts, so rows always differ from the bold header
        // built from the same layout.
        mAdapter = new BaseListAdapter<MedicationBean>(getOwner(), alist, R.layout.item_medication) {
            @Override
            public void convert(ViewHolder holder, MedicationBean item) {
                TextView name = (TextView) holder.getView(R.id.name);
                TextView dose = (TextView) holder.getView(R.id.dose);
                TextView one = (TextView) holder.getView(R.id.one);
                TextView two = (TextView) holder.getView(R.id.two);
                TextView three = (TextView) holder.getView(R.id.three);
                TextView four = (TextView) holder.getView(R.id.four);
                TextView note = (TextView) holder.getView(R.id.note);
                name.getPaint().setFakeBoldText(false);
                dose.getPaint().setFakeBoldText(false);
                one.getPaint().setFakeBoldText(false);
                two.getPaint().setFakeBoldText(false);
                three.getPaint().setFakeBoldText(false);
                four.getPaint().setFakeBoldText(false);
                note.getPaint().setFakeBoldText(false);
                name.setText(item.getName());
                dose.setText(item.getDose());
                // Each of the four time slots is guarded separately. For example, if
                // getMedicationTimes returns a two-element array, one and two get its values,
                // while indexes 2 and 3 throw and leave three and four blank. A null array blanks
                // all four.
                try {
                    one.setText(item.getMedicationTimes()[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    one.setText("");
                }
                try {
                    two.setText(item.getMedicationTimes()[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                    two.setText("");
                }
                try {
                    three.setText(item.getMedicationTimes()[2]);
                } catch (Exception e) {
                    e.printStackTrace();
                    three.setText("");
                }
                try {
                    four.setText(item.getMedicationTimes()[3]);
                } catch (Exception e) {
                    e.printStackTrace();
                    four.setText("");
                }
                note.setText(item.getNote());

            }
        };
        my_list_view.setAdapter(mAdapter);
        // The ListView shows lv_nomedication on its own whenever the adapter holds no items.
        my_list_view.setEmptyView(lv_nomedication);
        // This first visibility pass uses whatever alist holds before the request below answers;
        // the callback repeats the same check once data arrives.
        if (alist.size() > 0) {
            btn_no_remind.setVisibility(View.VISIBLE);
            my_list_view.setVisibility(View.VISIBLE);
            ll_remind_title.setVisibility(View.VISIBLE);
        } else {
            btn_no_remind.setVisibility(View.GONE);
            my_list_view.setVisibility(View.GONE);
            ll_remind_title.setVisibility(View.GONE);
        }
        ResultCallback cb = new ResultCallback() {
            @Override
            public void processMessage(String data) {
                // The response can arrive after the fragment has finished, and returning here
                // keeps its views from being touched.
                if (isFinished()) {
                    return;
                }
                try {
                    // The raw string is stored before it is parsed, so a response that later fails
                    // to parse is still cached.
                    PreferenceUtil.getInstance().setString("medication_remind", data);
                    // Clearing first means a repeated load replaces the rows instead of appending
                    // duplicates.
                    alist.clear();
                    JSONArray jsonArray = new JSONArray(data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        MedicationBean bean = gson.fromJson(jsonArray.getJSONObject(i).toString(), MedicationBean.class);
                        alist.add(bean);
                    }
                } catch (JSONException e) {
                    // If a JSONException is thrown partway, the entries parsed before the bad one
                    // stay in alist and are still shown below.
                    e.printStackTrace();
                }
                if (alist.size() > 0) {
                    btn_no_remind.setVisibility(View.VISIBLE);
                    my_list_view.setVisibility(View.VISIBLE);
                    ll_remind_title.setVisibility(View.VISIBLE);
                } else {
                    btn_no_remind.setVisibility(View.GONE);
                    my_list_view.setVisibility(View.GONE);
                    ll_remind_title.setVisibility(View.GONE);
                }
                // The adapter receives the same list object and is then told to redraw.
                mAdapter.setData(alist);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode) {
                // Any error while loading leaves this screen, unless it has already finished.
                if (isFinished()) {
                    return;
                }
                FragmentSwitcher.popFragment();
            }

        };
        // The request goes out only after the adapter and the callback exist, so its response
        // always has something to fill.
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getMedication", null, null, cb);

        btn_no_remind.setOnClickListener(this);
        btn_confrim.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        // When judgeFunction reports the feature named tvdev, the touch back controls are hidden.
        // The button labels get the digit prefixes that onKeyDown handles: 1 for confirm or
        // no-remind, 2 for cancel.
        if (CommonUtils.judgeFunction("tvdev")) {
            iv_back.setVisibility(View.GONE);
            tv_back.setVisibility(View.GONE);
            btn_no_remind.setText("1--->我不需要提醒");
            btn_confrim.setText("1--->确定");
            btn_cancel.setText("2--->取消");
        }

        return _layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentController.getInstance().chgFragment("back");
                break;

            case R.id.btn_no_remind:
                // This only opens the confirmation panel; nothing is sent until btn_confrim is
                // pressed.
                sel_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_cancel:
                sel_layout.setVisibility(View.GONE);
                break;
            case R.id.btn_confrim: {
                // On success, the cached reminder value becomes an empty string and the list,
                // header and no-remind button are hidden.
                ResultCallback callback = new ResultCallback() {
                    @Override
                    public void processMessage(String data) {
                        if (isFinished()) {
                            return;
                        }
                        PreferenceUtil.getInstance().setString("medication_remind", "");
                        btn_no_remind.setVisibility(View.GONE);
                        my_list_view.setVisibility(View.GONE);
                        ll_remind_title.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(int errorCode) {
                        FragmentSwitcher.popFragment();
                    }

                };
                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/closeMedication", null, null, callback);
                // The panel closes right away, without waiting for the server's reply.
                sel_layout.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 在每个fragment销毁时，调用此方法。
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses mirror the touch controls for key-driven use; most cases only call toastMsg
        // and then fall through to the super call at the end.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                toastMsg("back--->");
                // BACK returns true right away, so the key is consumed here and super never
                // receives it.
                return true;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                toastMsg("enter--->");
                break;

            case KeyEvent.KEYCODE_INFO:
                toastMsg("info--->");
                break;

            case KeyEvent.KEYCODE_SETTINGS:
                toastMsg("setting--->");
                break;

            case KeyEvent.KEYCODE_VOLUME_UP:
                toastMsg("voice up--->");
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                toastMsg("voice down--->");
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                toastMsg("up--->");

                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Only the press half of DPAD_DOWN is reacted to here; both halves still reach
                // super below.
                if (event.getAction() == KeyEvent.ACTION_DOWN){
                    toastMsg("down--->");

                }
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                toastMsg("left--->");

                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                toastMsg("right--->");


                break;

            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_PAGE_DOWN:
                toastMsg("page down--->");
                break;

            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_PAGE_UP:
                toastMsg("page up--->");
                break;

            case KeyEvent.KEYCODE_1:
                toastMsg("1--->");
                // Key 1 works in two steps. If the panel is hidden, it opens it, like
                // btn_no_remind. If the panel is already visible, it sends the same close request
                // as btn_confrim, with the same success and error handling.
                if (sel_layout.getVisibility() == View.VISIBLE) {
                    ResultCallback callback = new ResultCallback() {
                        @Override
                        public void processMessage(String data) {
                            if (isFinished()) {
                                return;
                            }
                            PreferenceUtil.getInstance().setString("medication_remind", "");
                            btn_no_remind.setVisibility(View.GONE);
                            my_list_view.setVisibility(View.GONE);
                            ll_remind_title.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(int errorCode) {
                            FragmentSwitcher.popFragment();
                        }

                    };
                    HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/closeMedication", null, null, callback);
                    sel_layout.setVisibility(View.GONE);
                } else {
                    sel_layout.setVisibility(View.VISIBLE);

                }
                break;
            case KeyEvent.KEYCODE_2:
                toastMsg("2--->");
                // Key 2 matches btn_cancel and closes the panel, whether or not it was open.
                sel_layout.setVisibility(View.GONE);

                break;
            case KeyEvent.KEYCODE_3:
                toastMsg("3--->");
                break;
            case KeyEvent.KEYCODE_4:
                toastMsg("4--->");
                break;
            case KeyEvent.KEYCODE_5:
                toastMsg("5--->");
                break;
            case KeyEvent.KEYCODE_6:
                toastMsg("6--->");
                break;
            case KeyEvent.KEYCODE_7:
                toastMsg("7--->");
                break;
            case KeyEvent.KEYCODE_8:
                toastMsg("8--->");
                break;
            case KeyEvent.KEYCODE_9:
                toastMsg("9--->");
                break;

            case KeyEvent.KEYCODE_0:
                toastMsg("0--->");
                // Key 0 matches the back icon, and after the switch the event still goes on to
                // super.
                FragmentController.getInstance().chgFragment("back");

                break;
        }
        // Every key but BACK ends here, so the base class decides whether the event counts as
        // handled.
        return super.onKeyDown(keyCode, event);
    }

    private void toastMsg(String msg) {
    }

    @Override
    public String getRealName() {
        // The fixed name returned here is this fragment's identifier, whatever its class name is.
        return "SubMedication";
    }
}
