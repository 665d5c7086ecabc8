package com.renbenix.plugin.substitute.page.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renbenix.plugin.substitute.base.BaseFragment;

/**
 * 主页面. NavFragmentController treats it as a last page that exits the app on a second back press,
 * like LoginFragment.
 */
public class MainFragment extends BaseFragment {
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	@Override
	public String getRealName() {
		return "Main";
	}
}
