/*
 * Dialog that either registers a new emergency device from codes sent over Bluetooth (TIPS) or
 * asks the user to confirm saving settings (CONFIRMTIPS). In TIPS mode, onCreate registers a
 * Handler with BluetoothConnectManager, and each message with what 0 carries one device code. A
 * code already stored under "emergencytools" shows a toast and closes the dialog. A first new code
 * starts a two-second timer. The same code again after the timer fires is saved, uploaded and
 * reported to the caller's handler and the add-tool fragment. A different code resets the flow.
 * Dismissing and stopping both unregister the handler and restore the back button.
 */
package com.renbenix.plugin.substitute.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.face2face.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renbenix.plugin.substitute.bluetooth.connect.BluetoothConnectManager;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.EmergencyToolBean;
import com.renbenix.plugin.substitute.fragment.sub.AddEmergencyToolFragment;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EmergencyDialog extends Dialog implements View.OnClickListener {


    private Button closeButton;
    private Context context;
    private TextView titleView;
    private TextView tipsView;
    private LinearLayout selectLayout;
    private Button cancelButton;
    private Button okButton;
    /**
     * Receives message 1 after a device is saved.
     */
    private Handler callbackHandler;//上层handler
    private Mode mode;//控制界面的显示模式

    private float widthScale;

    private float heightScale;
    private Gson gson = new Gson();
    /**
     * Reloaded from preferences on every code message. Gson gives null when nothing has been
     * stored yet.
     */
    List<EmergencyToolBean> toolList = new ArrayList<>();

    //判断是否是同一次点击
    private String lastCode = "";
    //加入类型 1：SOS，2~6 对应 w_d_type_2~w_d_type_6
    private String type = "1";
    /**
     * Text that replaces the placeholder words in the tip strings. It stays empty for any type
     * other than "1" to "6".
     */
    private String typeName = "";

    /**
     * Both are assigned inside the handler on each message. The editor is used later, when a
     * repeated code is saved.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    //同一码两次都收到后，才将该码添加入list
    //第一次收到码2秒后，codeConfirmed才为true
    boolean codeConfirmed = false;
    //每次重置后递增，旧的计时不再生效
    volatile int codeRound = 0;


    /**
     * type must not be null, because the string switch would throw. The same value is stored on
     * each saved bean.
     */
    public EmergencyDialog(Context context, Handler callbackHandler, Mode mode, String type) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.mode = mode;
        this.callbackHandler = callbackHandler;
        this.type = type;
        switch (type) {
            case "1":
                typeName = "SOS";
                break;
            case "2":
                typeName = ResourceStrings.getString(R.string.w_d_type_2);
                break;
            case "3":
                typeName = ResourceStrings.getString(R.string.w_d_type_3);
                break;
            case "4":
                typeName = ResourceStrings.getString(R.string.w_d_type_4);
                break;
            case "5":
                typeName = ResourceStrings.getString(R.string.w_d_type_5);
                break;
            case "6":
                typeName = ResourceStrings.getString(R.string.w_d_type_6);
                break;
        }
    }

    /**
     * CONFIRMTIPS hides the close button and shows the ok/cancel row. In English the prompt goes
     * into the title and the tips are cleared; otherwise the title shows a warning and the prompt
     * goes below it. TIPS shows the close button and the first pairing instruction, with
     * placeholders replaced by typeName.
     */
    private void updateTips() {
        if (mode.equals(Mode.CONFIRMTIPS)) {
            closeButton.setVisibility(View.GONE);
            selectLayout.setVisibility(View.VISIBLE);
            if (CommonUtils.isEnLanguage()) {
                titleView.setText(ResourceStrings.getString(R.string.ensure_save_setting));
                tipsView.setText("");
            } else {
                titleView.setText(ResourceStrings.getString(R.string.warning));
                tipsView.setText(ResourceStrings.getString(R.string.ensure_save_setting));
            }

        } else {
            closeButton.setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.GONE);
            titleView.setText(ResourceStrings.getString(R.string.emergency_dialog_title));
            String str = ResourceStrings.getString(R.string.emergency_dialog_tips);
            //将紧急呼叫器和SOS替换成对应类型名称
            if (str.contains("紧急呼叫器")) {
                str = str.replace("紧急呼叫器", typeName);
            }
            if (str.contains("SOS")) {
                str = str.replace("SOS", typeName);
            }
            tipsView.setText(str);
        }
    }

    /**
     * Keeps the first eight characters, so "ABCDEF1234" becomes "ABCDEF12". A shorter code makes
     * substring throw; the exception is caught and the code is returned unchanged.
     */
    private String truncateCode(String code) {
        try {
            Log.e("sub", "emergencyCode==" + code);
            code = code.substring(0, 8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Only valid after the dialog has been created, because the button is assigned in onCreate. It
     * replaces the default listener that dismisses the dialog.
     */
    public void setCancelClickListener(View.OnClickListener cancelClickListener) {
        cancelButton.setOnClickListener(cancelClickListener);

    }

    /**
     * Same rule as the cancel setter: call it after onCreate. It replaces the default listener
     * that dismisses the dialog.
     */
    public void setOkClickListener(View.OnClickListener okClickListener) {
        okButton.setOnClickListener(okClickListener);
    }

    public void initScale() {
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            widthScale = dm.widthPixels / 720.0f;
            heightScale = dm.heightPixels / 1280.0f;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * By default all three buttons only dismiss the dialog; the caller's setters can replace the
     * ok and cancel actions.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_close:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //加入隐藏虚拟按键的代码
        CommonUtils.hideDialogUIMenu(this);

        View view = getLayoutInflater().inflate(R.layout.emergency_tips_dialog, null);

        initScale();

        // The back button is hidden here rather than in onStart, which adds nothing of its own.
        CommonUtils.hideAppBackBtn();

        int width = (int) (540 * widthScale);

        setContentView(view, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        setCancelable(true);

        closeButton = (Button) V.f(view, R.id.btn_close);
        closeButton.setOnClickListener(this);
        titleView = (TextView) V.f(view, R.id.dialog_title);
        tipsView = (TextView) V.f(view, R.id.dialog_tips);

        selectLayout = (LinearLayout) V.f(view, R.id.item_sel_layout);
        cancelButton = (Button) V.f(view, R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        okButton = (Button) V.f(view, R.id.btn_ok);
        okButton.setOnClickListener(this);
        //大屏终端上隐藏取消和关闭按钮
        if (CommonUtils.judgeFunction("tvdev")) {
            cancelButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
        }

        updateTips();
        // Clears the candidate code before the handler is registered, so a new dialog always
        // starts at the first step.
        lastCode = "";

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Messages in CONFIRMTIPS mode, and messages whose what is not 0, are ignored.
                // msg.obj is cast to String, so it must carry the code as a string.
                if (mode.equals(Mode.TIPS)) {
                    if (msg.what == 0) {
                        // Preferences are read again on every message, so the duplicate check sees
                        // the latest saved list.
                        preferences = HostInterfaceManager.getHostApplicationItf().getApplication().getSharedPreferences("emergencytools", Context.MODE_PRIVATE);
                        editor = preferences.edit();
                        String json = EmergencyDialog.this.preferences.getString("etlist", "");
                        Type type = new TypeToken<ArrayList<EmergencyToolBean>>() {
                        }.getType();
                        toolList = gson.fromJson(json, type);
                        //如果已经添加了，则直接退出弹窗
                        if (toolList != null) {
                            for (EmergencyToolBean etl : toolList) {
                                // Trimmed ids are compared with the trimmed code. A match shows the
                                // already-added toast and closes the dialog without saving.
                                if (etl.getId().trim().equals(((String) msg.obj).trim())) {
                                    // The toast starts with the truncated code, followed by the
                                    // already-added text with its placeholders replaced.
                                    String tips = truncateCode((String) msg.obj) + ResourceStrings.getString(R.string.emergency_tools_already_add);
                                    if (tips.contains("紧急呼叫器")) {
                                        tips = tips.replace("紧急呼叫器", typeName);
                                    }
                                    if (tips.contains("SOS")) {
                                        tips = tips.replace("SOS", typeName);
                                    }
                                    HostInterfaceManager.getHostApplicationItf().toast(tips);
                                    EmergencyDialog.this.dismiss();
                                    return false;
                                }
                            }
                        }

                        // Worked case: code A at 0 s stores A and starts a timer. A again at 1 s
                        // finds codeConfirmed false, so nothing is saved and A is kept. A at 2.5 s
                        // saves. A code B at any point after A resets everything.
                        if (lastCode.equals("")) {
                            //1、点击开始，lastCode为空
                            lastCode = (String) msg.obj;
                            String tipsStr = ResourceStrings.getString(R.string.emergenc_dialog_tips_second);
                            if (tipsStr.contains("紧急呼叫器")) {
                                tipsStr = tipsStr.replace("紧急呼叫器", typeName);
                            }
                            if (tipsStr.contains("SOS")) {
                                tipsStr = tipsStr.replace("SOS", typeName);
                            }
                            tipsView.setText(tipsStr);
                            // A timer starts only while the code is unconfirmed. codeConfirmed is
                            // reset after each save and each reset.
                            if (codeConfirmed == false) {
                                // Captures the current round so that a reset during the two-second
                                // sleep, which increments codeRound, stops this timer from
                                // confirming a stale code.
                                final int round = codeRound;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(2000);
                                        } catch (Exception e) {
                                        }
                                        if (round == codeRound) {
                                            codeConfirmed = true;
                                        }
                                    }
                                }).start();
                            }
                        } else if (!lastCode.equals("") && lastCode.equals((String) msg.obj)) {//lastCode不为空，说明点了开始后的确认动作。
                            //2.两次都点击了手环SOS，该码是正确的，则在本地添加
                            if (toolList == null) {
                                toolList = new ArrayList<>();
                            }
                            // A repeat that arrives before the timer fires is ignored and lastCode
                            // is kept, so a later repeat can still complete the save.
                            if (codeConfirmed == true) {
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // The bean holds the full code as id, the type, the truncated code
                                // as the display name and the current local time.
                                toolList.add(new EmergencyToolBean(lastCode, EmergencyDialog.this.type, truncateCode(lastCode), format.format(new Date())));
                                // commit writes synchronously, so the stored list is up to date
                                // before the upload and the two refresh messages.
                                editor.putString("etlist", EmergencyDialog.this.gson.toJson(toolList)).commit();
                                CommonUtils.uploadWDList();
                                callbackHandler.sendEmptyMessage(1);
                                AddEmergencyToolFragment.refreshHandler.sendEmptyMessage(1);
                                EmergencyDialog.this.dismiss();
                                codeConfirmed = false;
                            }
                        } else if (!lastCode.equals("") && !lastCode.equals((String) msg.obj)) {
                            //如果两次点断手环不一样，则添加失败，重置为初始, 然后界面显示相应提示
                            String tipsStr = ResourceStrings.getString(R.string.emergency_dialog_tips);
                            if (tipsStr.contains("紧急呼叫器")) {
                                tipsStr = tipsStr.replace("紧急呼叫器", typeName);
                            }
                            if (tipsStr.contains("SOS")) {
                                tipsStr = tipsStr.replace("SOS", typeName);
                            }
                            tipsView.setText(tipsStr);
                            lastCode = "";
                            // Invalidates any pending timer from the abandoned code.
                            codeRound++;
                            codeConfirmed = false;
                        }
                    }
                }
                return false;
            }
        });
        // The manager now sends codes here. Both the dismiss listener and onStop clear it, so it
        // is removed however the dialog closes.
        BluetoothConnectManager.getInstance().setEmergencyHandler2(handler);

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                lastCode = "";
                BluetoothConnectManager.getInstance().clearEmergencyHandler();
                CommonUtils.showAppBackBtn();
                CommonUtils.hideBottomUIMenu();
            }
        });
    }

    /**
     * Created in onCreate; null until the dialog is first shown.
     */
    private Handler handler;

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
        lastCode = "";
        BluetoothConnectManager.getInstance().clearEmergencyHandler();
        CommonUtils.showAppBackBtn();
        CommonUtils.hideBottomUIMenu();
    }


    /**
     * TIPS runs the device pairing flow. CONFIRMTIPS shows only the save-settings prompt with ok
     * and cancel buttons.
     */
    public enum Mode {
        TIPS, CONFIRMTIPS
    }


}
