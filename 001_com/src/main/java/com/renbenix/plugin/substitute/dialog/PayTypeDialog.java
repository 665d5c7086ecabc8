/*
 * Shows a payment-choice dialog with NFC, scan and service-code rows whose click handling the
 * caller supplies through the three setters. The width is set to 580/720 of the screen width, the
 * close icon dismisses the dialog, and onStop restores the app back button and hides the bottom
 * UI.
 */
package com.renbenix.plugin.substitute.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.face2face.R;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;

public class PayTypeDialog extends Dialog implements View.OnClickListener {
    private Context context;
    public PayTypeDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
    }

    private ImageView closeButton;
    private LinearLayout nfcPayLayout,scanLayout,serviceCodeLayout;
    private View serviceCodeLine;

    /**
     * The layouts are looked up in onCreate, so this and the other setters need the dialog to have
     * been created first.
     */
    public void setServiceCodeListener(View.OnClickListener listener){
        serviceCodeLayout.setOnClickListener(listener);
    }

    public void setNfcPayListener(View.OnClickListener listener){
        nfcPayLayout.setOnClickListener(listener);
    }

    public void setScanListener(View.OnClickListener listener){
        scanLayout.setOnClickListener(listener);
    }

    private float density;
    /**
     * Scale relative to a 720-pixel-wide screen; a width of 1080 gives 1.5.
     */
    public void initScale() {
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            density = (float)width/720.0f;
            int height = metrics.heightPixels;

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The service-code row and its divider are shown only for a non-null, non-empty number that
     * CommonUtils.isCellPhone accepts; otherwise both are hidden.
     */
    public void updateServiceCodeVisibility(String phoneNum){
        if(phoneNum != null && !phoneNum.equals("") && CommonUtils.isCellPhone(phoneNum)){
            serviceCodeLayout.setVisibility(View.VISIBLE);
            serviceCodeLine.setVisibility(View.VISIBLE);
        }else{
            serviceCodeLayout.setVisibility(View.GONE);
            serviceCodeLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.hideDialogUIMenu(this);
        View dialogView = getLayoutInflater().inflate(R.layout.sel_pay_dialog, null);
        initScale();
        CommonUtils.hideAppBackBtn();
        // 580 times the width scale; on a 1080-pixel-wide screen this gives 870 pixels.
        int width = (int) (580.0f * density);
        setContentView(dialogView, new LinearLayout.LayoutParams((int) width, LinearLayout.LayoutParams.WRAP_CONTENT));
        setCancelable(true);

        closeButton = (ImageView) V.f(dialogView, R.id.iv_close);
        nfcPayLayout = (LinearLayout) V.f(dialogView, R.id.ll_nfcpay);
        scanLayout = (LinearLayout) V.f(dialogView, R.id.ll_saoma);
        serviceCodeLayout = (LinearLayout) V.f(dialogView, R.id.ll_fuwuma);
        serviceCodeLine = V.f(dialogView, R.id.fuwuma_line);

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CommonUtils.showAppBackBtn();
        CommonUtils.hideBottomUIMenu();
    }

    @Override
    public void show() {
        super.show();
    }
}
