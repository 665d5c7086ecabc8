/*
 * Renames one stored emergency tool entry, taken from the host global map under w_d_curitem,
 * showing its type as a prefix and prefilling its old name. Saving hides the keyboard and rewrites
 * the matching entry in the JSON list kept under etlist in the emergencytools preferences. It then
 * uploads the list, asks WirelessDeviceListFragment and AddEmergencyToolFragment to refresh
 * through their static handlers, and goes back. initView must run before a save, since it sets
 * item and the preference store that modifyContact uses.
 */
package com.renbenix.plugin.substitute.fragment.sub;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.EmergencyToolBean;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ModWDnameFragment extends BaseFragment implements View.OnClickListener{

	public EditText et_NewName;
	private TextView tv_Title;
	private TextView type_name;
    private EmergencyToolBean item;
    /**
     * Holds the saved list under key etlist in the private emergencytools preferences.
     */
    SharedPreferences ETcache;
	SharedPreferences.Editor ETeditor;
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_modifywdname, container, false);
		tv_Title = (TextView) view.findViewById(R.id.tv_modifyname_title);
		type_name = (TextView) V.f(view, R.id.type_name);
        tv_Title.setText(ResourceStrings.getString(R.string.user_name));
		ImageView iv_back = (ImageView) view.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
        TextView backbutton = (TextView) V.f(view, R.id.tv_back);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
		TextView tv_save = (TextView) V.f(view, R.id.tv_modifyname_save);
		tv_save.setOnClickListener(this);
		et_NewName = (EditText) V.f(view, R.id.et_modifyname_newname);
		// Every editor action is consumed by returning true; only IME_ACTION_UNSPECIFIED also
		// hides the keyboard.
		et_NewName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    CommonUtils.hideSoftInput();
                }
                return true;
            }
        });
		// The entry to rename must already be in the host global map under w_d_curitem, because
		// its type is read right away.
		item = (EmergencyToolBean) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("w_d_curitem");
		// The prefix is the matching type string plus a dash for types "1" to "6"; any other type
		// gives an empty prefix.
		String type = "";
        switch(item.getType()){
            case "1":
                type = ResourceStrings.getString(R.string.w_d_type_1) + "-";
                break;
            case "2":
                type = ResourceStrings.getString(R.string.w_d_type_2) + "-";
                break;
            case "3":
                type = ResourceStrings.getString(R.string.w_d_type_3) + "-";
                break;
            case "4":
                type = ResourceStrings.getString(R.string.w_d_type_4) + "-";
                break;
            case "5":
                type = ResourceStrings.getString(R.string.w_d_type_5) + "-";
                break;
            case "6":
                type = ResourceStrings.getString(R.string.w_d_type_6) + "-";
                break;
        }
		type_name.setText(type);
        if(item.getName() != null) {
            et_NewName.setText(item.getName()); //未修改前的名字
        }
		ETcache = HostInterfaceManager.getHostApplicationItf().getApplication()
				.getSharedPreferences("emergencytools", Context.MODE_PRIVATE);
		ETeditor = ETcache.edit();
		return view;
	}
	
	/**
	 * Rewrites the stored list, not the item object: every entry whose id equals the current
	 * item's id takes the edited text, and if none match, the list is saved unchanged.
	 */
	public void modifyContact(){
		Type type = new TypeToken<ArrayList<EmergencyToolBean>>() {}.getType();
		List<EmergencyToolBean> etList = new ArrayList<>();
		Gson jp = new Gson();
		etList = (List<EmergencyToolBean>) jp.fromJson(ETcache.getString("etlist", ""), type);
		// If the stored text yields null, an empty list is used, and the save then writes an empty
		// JSON array.
		if(etList==null)
			etList = new ArrayList<>();
		for(EmergencyToolBean et : etList){
		    if(et.getId().equals(item.getId())){
		        et.setName(et_NewName.getText().toString());	//修改后的名字
		    }
		}

		// commit writes synchronously, so the new list is stored before the upload and the two
		// refresh messages that follow.
		ETeditor.putString("etlist", jp.toJson(etList)).commit();
		CommonUtils.uploadWDList();
		WirelessDeviceListFragment.refreshHandler.sendEmptyMessage(1);
		AddEmergencyToolFragment.refreshHandler.sendEmptyMessage(1);
		FragmentController.getInstance().chgFragment("back");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			FragmentController.getInstance().chgFragment("back");
			break;
		case R.id.tv_modifyname_save:
			CommonUtils.hideSoftInput();
			modifyContact();
			break;
		default:
			break;
		}
	}

	@Override
	public String getRealName() {
		return "ModWDname";
	}
	
	@Override
	public void onShow() {
		super.onShow();
		// Puts iswitchtime with value 5 into the host global map each time this screen is shown.
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 5);
	}
	
}
