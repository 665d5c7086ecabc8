/*
 * Rating dialog for an order. Tapping one of three faces sets a score and highlights only that
 * face. Send submits the score with the order id through C2SMethod.evaluateOrder and then
 * dismisses. Send and cancel both reset the score and the images, so the same instance opens blank
 * the next time. The views are found and wired in onCreate. onStart hides the system UI and the
 * back button again on every show; onStop restores the back button and hides the bottom UI menu.
 */
package com.renbenix.plugin.substitute.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.face2face.R;
import com.renbenix.plugin.substitute.common.C2SMethod;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.entity.OrderBasicInfoWeb;

public class EvaluateDialog extends Dialog implements View.OnClickListener {
    private Button sendButton;
    private Button cancelButton;
    private ImageView goodView;
    private ImageView normalView;
    private ImageView badView;
    private Context context;

    private float widthScale;
    private float heightScale;
    /**
     * 0 means no choice yet, 1 good, 2 normal, 3 bad.
     */
    private int score = 0;
    private OrderBasicInfoWeb order;

    public EvaluateDialog(Context context, OrderBasicInfoWeb order) {
        super(context, R.style.MyDialog);
        this.context = context;
       this.order = order;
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_evaluate:
                // Sending with no face chosen does nothing, and the dialog stays open.
                if (score == 0) {
                    return;
                }
                // With a null order no request is sent, but the dialog still closes and resets.
                if (order != null) {
                    // The order id becomes a string through concatenation, so a numeric id of 42
                    // is sent as "42".
                    C2SMethod.evaluateOrder("" + order.getId(), score);
                }
                dismiss();
                // Resetting after dismiss leaves the instance ready to be shown again with no face
                // selected.
                score = 0;
                goodView.setImageResource(R.drawable.good_normal);
                normalView.setImageResource(R.drawable.normal_normal);
                badView.setImageResource(R.drawable.bad_normal);
                break;
            case R.id.btn_cancel:
                dismiss();
                score = 0;
                goodView.setImageResource(R.drawable.good_normal);
                normalView.setImageResource(R.drawable.normal_normal);
                badView.setImageResource(R.drawable.bad_normal);
                break;
            // Every face case sets all three images, so exactly one face appears pressed at a
            // time.
            case R.id.iv_good:
                score = 1;
                goodView.setImageResource(R.drawable.good_pressed);
                normalView.setImageResource(R.drawable.normal_normal);
                badView.setImageResource(R.drawable.bad_normal);
                break;
            case R.id.iv_normal:
                score = 2;
                goodView.setImageResource(R.drawable.good_normal);
                normalView.setImageResource(R.drawable.normal_pressed);
                badView.setImageResource(R.drawable.bad_normal);
                break;

            case R.id.iv_bad:
                score = 3;
                goodView.setImageResource(R.drawable.good_normal);
                normalView.setImageResource(R.drawable.normal_normal);
                badView.setImageResource(R.drawable.bad_pressed);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //加入隐藏虚拟按键的代码
        CommonUtils.hideDialogUIMenu(this);


        View view = getLayoutInflater().inflate(R.layout.evaluate_dialog, null);

        sendButton = view.findViewById(R.id.btn_send_evaluate);
        cancelButton = view.findViewById(R.id.btn_cancel);
        goodView = view.findViewById(R.id.iv_good);
        normalView = view.findViewById(R.id.iv_normal);
        badView = view.findViewById(R.id.iv_bad);

        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        goodView.setOnClickListener(this);
        normalView.setOnClickListener(this);
        badView.setOnClickListener(this);

        initScale();

        CommonUtils.hideAppBackBtn();

        // Width is 540 px on the 720-wide reference, for example 810 px at a 1.5 scale. It is 0 if
        // reading the screen metrics failed.
        int width = (int) (540 * widthScale);

        setContentView(view, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        setCancelable(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Repeated here because onCreate runs once per instance while onStart runs on every show,
        // so a re-shown dialog hides the system UI and back button again.
        CommonUtils.hideDialogUIMenu(this);
        CommonUtils.hideAppBackBtn();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CommonUtils.showAppBackBtn();
        CommonUtils.hideBottomUIMenu();
    }
}
