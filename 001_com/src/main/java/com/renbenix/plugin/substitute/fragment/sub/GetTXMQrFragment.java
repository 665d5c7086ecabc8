package com.renbenix.plugin.substitute.fragment.sub;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.Result;
import com.renbenix.plugincommon.HostInterfaceManager;

/**
 * Bar code scanner: the code read is left in the host global map under "txm_code" for the screen
 * that opened it, and the scanner closes. A call arriving closes it too (CallEventListener).
 */
public class GetTXMQrFragment extends SubGetQrFragment {

    @Override
    public String getRealName() {
        return "GetTXMQr";
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.initView(inflater, container, savedInstanceState);
        // the sub-account scanner's hidden bind-dialog taps do not apply here
        view.setOnClickListener(null);
        return view;
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("txm_code", rawResult.getText().trim());
        finish();
    }
}
