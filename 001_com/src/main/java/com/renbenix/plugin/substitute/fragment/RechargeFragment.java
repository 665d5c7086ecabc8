/*
 * Runs a top-up payment for a person chosen from the server's people list. Tapping the name row
 * loads that list into a picker, and picking a row sets curPeople and shows the name. Next checks
 * that a person is chosen and that the amount is above zero, then reveals the payment choice,
 * where Alipay or WeChat is toggled into paytype. Ok checks the amount again, asks the server to
 * sign an order for the chosen method, and passes the reply to the host's matching pay method,
 * whose Handler toasts the outcome and goes back on success. DecimalInputFilter limits the amount
 * to digits and a dot with at most two decimals.
 */
package com.renbenix.plugin.substitute.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.face2face.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.L;
import com.renbenix.plugin.substitute.common.PeopleInfoApp;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.OnlinePaymentAppInfo;
import com.renbenix.plugin.substitute.entity.OnlinePaymentParam;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.plugincommon.WXPayInfo;
import com.renbenix.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class RechargeFragment extends BaseFragment {


    private LinearLayout layoutName;
    private TextView nameText;
    private EditText moneyEdit;
    private Button nextButton;

    private Button okButton;
    private Button cancelButton;
    private FrameLayout midLayout;
    private FrameLayout bottomLayout;
    private ImageView closeIcon;

    private RelativeLayout alipayLayout;
    private RelativeLayout wechatLayout;
    private CheckBox alipayCheck;
    private CheckBox wechatCheck;
    private ListView peopleList;
    private BaseListAdapter<PeopleInfoApp> ad;
    /**
     * Backing list for the picker; each successful fetch clears and refills this same object, so a
     * new adapter shows the earlier results until then.
     */
    private List<PeopleInfoApp> people = new ArrayList<>();



    /**
     * Read both when the sign request is sent and when its reply arrives, so it picks both the
     * server endpoint and the host pay method.
     */
    private int paytype = 0; // 0 zfb  1 wx

    /**
     * Stays null until a picker row is tapped; Next refuses to go on while it is null.
     */
    private PeopleInfoApp curPeople = null;


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_recharge, container, false);
        layoutName = (LinearLayout) v.findViewById(R.id.ll_name);
        nameText = (TextView) v.findViewById(R.id.tv_name);
        moneyEdit = (EditText) v.findViewById(R.id.ed_money);
        // Limits typing to non-negative decimals with at most two fractional digits; see
        // DecimalInputFilter.
        moneyEdit.setFilters(new InputFilter[]{new DecimalInputFilter()});
        nextButton = (Button) v.findViewById(R.id.btn_next);
        okButton = (Button) V.f(v,R.id.btn_ok);
        cancelButton = (Button) V.f(v,R.id.btn_cancel);
        midLayout = (FrameLayout) V.f(v,R.id.fl_mid_layout);
        bottomLayout = (FrameLayout) V.f(v,R.id.fl_btm_layout);
        closeIcon = (ImageView) V.f(v,R.id.iv_close);
        alipayLayout = (RelativeLayout) V.f(v,R.id.zfb_rl);
        wechatLayout = (RelativeLayout) V.f(v,R.id.wx_rl);
        alipayCheck = (CheckBox) V.f(v,R.id.zfb_cb);
        wechatCheck = (CheckBox) V.f(v,R.id.wx_cb);
        peopleList = (ListView) V.f(v,R.id.my_listview);

        v.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before leaving, since the amount field may hold focus.
                InputMethodManager imm = (InputMethodManager)getOwner().getSystemService(Activity.INPUT_METHOD_SERVICE);
                //隐藏软键盘
                imm.hideSoftInputFromWindow(moneyEdit.getWindowToken(), 0);
                FragmentController.getInstance().chgFragment("back");
            }
        });
        v.findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getOwner().getSystemService(Activity.INPUT_METHOD_SERVICE);
                //隐藏软键盘
                imm.hideSoftInputFromWindow(moneyEdit.getWindowToken(), 0);
                FragmentController.getInstance().chgFragment("back");
            }
        });
        // Each tap fetches the people list again and opens the picker panel.
        layoutName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPeoplePicker();
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                midLayout.setVisibility(View.GONE);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curPeople == null){
                    HostInterfaceManager.getHostApplicationItf().toast("请您先选择要充值的老人~");
                    return;
                }
                // getText().toString() is never null, so the test matters only for empty text,
                // which becomes "0" and then fails the amount check.
                String moneyStr = moneyEdit.getText().toString()!= null && !moneyEdit.getText().toString().equals("")? moneyEdit.getText().toString():"0";
                double money = Double.valueOf(moneyStr);
                // Written as !(money > 0), so zero is rejected. The input filter allows no minus
                // sign, so negatives can't be typed.
                if (!(money > 0)){
                    HostInterfaceManager.getHostApplicationItf().toast("请您输入您要充值的金额~");
                    return;
                }
                InputMethodManager imm = (InputMethodManager)getOwner().getSystemService(Activity.INPUT_METHOD_SERVICE);
                //隐藏软键盘
                imm.hideSoftInputFromWindow(moneyEdit.getWindowToken(), 0);
                // The payment choice panel is shown only after both checks pass.
                midLayout.setVisibility(View.VISIBLE);
            }
        });
        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only on a change: sets paytype and keeps the two checkboxes mutually
                // exclusive.
                if (paytype != 0) {
                    paytype = 0;
                    alipayCheck.setChecked(true);
                    wechatCheck.setChecked(false);
                }

            }
        });

        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paytype != 1){
                    paytype = 1;
                    alipayCheck.setChecked(false);
                    wechatCheck.setChecked(true);
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the fragment opened by showFragment("") while the request runs. Each path
                // out of this handler and its callback calls popFragment to close it again.
                FragmentSwitcher.showFragment("");
                midLayout.setVisibility(View.GONE);
                ResultCallback cb = new ResultCallback() {
                    @Override
                    public void onError(int i) {
                        L.e("error i="+i);
                        FragmentSwitcher.popFragment();
                        HostInterfaceManager.getHostApplicationItf().toast("支付失败,请稍候重试~");
                    }

                    @Override
                    public void processMessage(String message) {
                        // The reply is parsed into OnlinePaymentAppInfo. The ZFB path needs only
                        // its order string, while the WeChat path copies six fields into a
                        // WXPayInfo.
                        OnlinePaymentAppInfo info =(OnlinePaymentAppInfo) JsonUtils.jsonToBean(message,OnlinePaymentAppInfo.class );
                        FragmentSwitcher.popFragment();
                        if (paytype == 0){
                            // The host reports the outcome through this Handler: 11111 means paid
                            // and leaves the page, 22222 means failed and stays so the user can
                            // retry, and other codes are ignored. Returning false lets the
                            // Handler's own handleMessage run as well.
                            HostInterfaceManager.getHostApplicationItf().hostMethod("payByZFB", info.getOrderString(), new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    switch (msg.what){
                                        case 11111:
                                            HostInterfaceManager.getHostApplicationItf().toast("支付成功");
                                            FragmentController.getInstance().chgFragment("back");
                                            break;
                                        case 22222:
                                            HostInterfaceManager.getHostApplicationItf().toast("支付失败,请稍候重试~");
                                            break;
                                    }
                                    return false;
                                }
                            }));
                        }else if (paytype == 1){
                            // Maps the server reply onto the WeChat request: app_id goes to appid
                            // and partner_id to mch_id, while the nonce, prepay id, sign and
                            // timestamp are copied as they are.
                            WXPayInfo payInfo = new WXPayInfo();
                            payInfo.setAppid(info.getApp_id());
                            payInfo.setMch_id(info.getPartner_id());
                            payInfo.setNonce_str(info.getNonce_str());
                            payInfo.setPrepay_id(info.getPrepay_id());
                            payInfo.setSign(info.getSign());
                            payInfo.setTimestamp(info.getTimestamp());
                            HostInterfaceManager.getHostApplicationItf().hostMethod("payByWX",JsonUtils.objectToJson(payInfo),  new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    switch (msg.what){
                                        case 11111:
                                            HostInterfaceManager.getHostApplicationItf().toast("支付成功");
                                            FragmentController.getInstance().chgFragment("back");
                                            break;
                                        case 22222:
                                            HostInterfaceManager.getHostApplicationItf().toast("支付失败,请稍候重试~");
                                            break;
                                    }
                                    return false;
                                }
                            }));
                            // Like the ZFB branch, this branch leaves the page only on 11111.
                        }
                    }
                };
                OnlinePaymentParam param = new OnlinePaymentParam();
                // Relies on curPeople having been set in the picker, which Next checks before it
                // shows this panel.
                param.setPeople_id(curPeople.getId());
                // The amount is read again because the field can change after Next. On failure the
                // fragment shown above is popped before returning.
                String moneyStr = moneyEdit.getText().toString()!= null && !moneyEdit.getText().toString().equals("")? moneyEdit.getText().toString():"0";
                double money = Double.valueOf(moneyStr);
                if (!(money > 0)){
                    FragmentSwitcher.popFragment();
                    HostInterfaceManager.getHostApplicationItf().toast("请您输入您要充值的金额~");
                    return;
                }
                param.setTrans_amount(money);
                // paytype 0 posts to the Alipay signing endpoint and 1 to the WeChat prepay
                // endpoint, both with the "record" argument and the shared callback cb.
                if (paytype == 0) {
                    HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/alipaySign", "record", param,cb);
                }else if (paytype == 1){
                    HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/wechatprepay", "record", param,cb);

                }


            }
        });
        return v;
    }

    private void showPeoplePicker(){

        // Each call builds a new adapter over the shared people list, so the rows from the
        // previous fetch show until the new reply arrives.
        ad = new BaseListAdapter<PeopleInfoApp>(getOwner(),people,R.layout.item_old_men ){
            @Override
            public void convert(final ViewHolder holder, final PeopleInfoApp palInfoApp) {
                ((TextView)holder.getView(R.id.tv_oldname)).setText(palInfoApp.getPpl_name());
            }
        };


        peopleList.setAdapter(ad);
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getFriendPeopleList",
                "",null, new ResultCallback() {
                    @Override
                    public void processMessage(String message) {

                        Log.e("sub","GET_PEOPLE_INFO_BY_QR_URL="+message);

                        // The list is cleared before parsing, so a null or empty JSON array leaves
                        // the picker empty.
                        people.clear();

                        List<PeopleInfoApp> peopleInfoList =new Gson().fromJson(message,new TypeToken<List<PeopleInfoApp>>(){}.getType());
                        if(peopleInfoList != null && peopleInfoList.size()>0){
                           people.addAll(peopleInfoList);
                        }
                        ad.setData(people);
                        ad.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(int i) {
                        // Errors are only logged; people keeps whatever the last successful fetch
                        // loaded.
                        Log.e("sub","GET_PEOPLE_INFO_BY_QR_URL onError="+i);
                    }
                });

        // These listeners are set again each time the picker opens. Each set replaces the previous
        // listener, so a tap is never handled twice.
        peopleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PeopleInfoApp p = (PeopleInfoApp) parent.getItemAtPosition(position);
                curPeople = p;
                bottomLayout.setVisibility(View.GONE);
                nameText.setText(curPeople.getPpl_name());
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomLayout.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public String getRealName() {
        return "Recharge";
    }
    /**
     * DigitsKeyListener(false, true) gives the base filtering: digits and a decimal point, with no
     * sign. The override adds rules for a leading dot, a lone zero and the number of decimals.
     */
    public class DecimalInputFilter extends DigitsKeyListener {
        private int decimalDigits = 2;//设置小数位数控制
        public DecimalInputFilter(){
            super(false, true);
        }
        /**
         * @param source输入的文字
         * @param start输入-0，删除-0
         * @param end输入-文字的长度，删除-0
         * @param dest原先显示的内容
         * @param dstart输入-原光标位置，删除-光标删除结束位置
         * @param dend输入-原光标位置，删除-光标删除开始位置
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The base filter returns null when it keeps the input unchanged; otherwise its result
            // becomes the text checked below.
            CharSequence out = super.filter(source, start, end, dest, dstart, dend);

            // if changed, replace the source
            if (out != null) {
                source = out;
                start = 0;
                end = out.length();
            }

            int len = end - start;

            //if deleting, source is empty
            //and deleting can't break anything
            if (len == 0) {
                return source;
            }

            // A dot typed at the start becomes "0.": an empty field turns into "0.", and "12" with
            // the cursor before the 1 turns into "0.12".
            if(source.toString().equals(".")&&dstart==0){//处理第一个输入的字符是.的情况！！！
                return"0.";
            }

            //不允许000-999这样输入！！！
            if(!source.toString().equals(".")){
                // When the field holds exactly "0", any insert other than a dot is rejected,
                // wherever the cursor is: "0" plus "5" stays "0", while "0" plus "." becomes "0.".
                if(dest.toString().equals("0")){
                    return"";
                }
            }

            int dlen = dest.length();

            //Find the position of the decimal .
            for(int i = 0; i < dstart; i++) {
                // A dot before the cursor means the insert lands in the fraction, and the digits
                // already after the dot plus the new ones may not exceed decimalDigits. For
                // example "12.3" plus "4" gives 4-3+1=2 and is accepted, while "12.34" plus "5"
                // gives 3 and is rejected.
                if(dest.charAt(i) == '.') {
                    // being here means, that a number has
                    // been inserted after the dot
                    //check if the amount of digits is right
                    return(dlen-(i+1) + len > decimalDigits) ?
                            "" : new SpannableStringBuilder(source, start, end);//输入以及超过了小数位数
                }
            }

            // If the insert itself holds a dot, the text after the cursor plus the inserted
            // characters after that dot become the fraction. For example "1234" with the cursor at
            // 2 gives (4-2)+0=2 and becomes "12.34", while with the cursor at 1 it gives 3 and is
            // rejected.
            for(int i = start; i < end; ++i) {
                if(source.charAt(i) == '.') {
                    // being here means, dot has been inserted
                    // check if the amount of digits is right
                    if((dlen-dend) + (end-(i+1)) > decimalDigits) // decimalDigits只允许两位小数
                        return "";
                    else
                        break;
                }
            }
            // if the dot is after the inserted part,
            // nothing can break
            return new SpannableStringBuilder(source, start, end);
        }

    }
}
