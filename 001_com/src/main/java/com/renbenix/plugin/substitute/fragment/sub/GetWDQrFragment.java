package com.renbenix.plugin.substitute.fragment.sub;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.face2face.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.Result;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.entity.EmergencyToolBean;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Scans the QR label of a wireless device and adds the code to the saved emergency tools
 * ("etlist" in "emergencytools") as an emergency caller, the type entries get by default.
 */
public class GetWDQrFragment extends SubGetQrFragment {

    @Override
    public String getRealName() {
        return "GetWDQr";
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
        String code = rawResult.getText().trim();
        if (code.isEmpty()) {
            finish();
            return;
        }
        String name = code.length() > 8 ? code.substring(0, 8) : code;
        SharedPreferences prefs = HostInterfaceManager.getHostApplicationItf().getApplication().getSharedPreferences("emergencytools", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        List<EmergencyToolBean> tools = gson.fromJson(prefs.getString("etlist", ""), new TypeToken<ArrayList<EmergencyToolBean>>() {
        }.getType());
        if (tools == null) {
            tools = new ArrayList<>();
        }
        for (EmergencyToolBean tool : tools) {
            if (code.equals(tool.getId())) {
                HostInterfaceManager.getHostApplicationItf().toast(name + ResourceStrings.getString(R.string.emergency_tools_already_add));
                finish();
                return;
            }
        }
        tools.add(new EmergencyToolBean(code, "1", name, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        prefs.edit().putString("etlist", gson.toJson(tools)).commit();
        CommonUtils.uploadWDList();
        if (AddEmergencyToolFragment.refreshHandler != null) {
            AddEmergencyToolFragment.refreshHandler.sendEmptyMessage(1);
        }
        finish();
    }
}
