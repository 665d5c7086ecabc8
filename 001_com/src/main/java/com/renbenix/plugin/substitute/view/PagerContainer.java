package com.renbenix.plugin.substitute.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 装一个居中、比自身窄的 ViewPager，两侧露出相邻页；两侧的触摸也转给 ViewPager。
 * 布局里没有放 ViewPager 时自己建一个。
 */
public class PagerContainer extends FrameLayout {
	private ViewPager pager;
	private float downX, downY;

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClipChildren(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0 && getChildAt(0) instanceof ViewPager) {
			pager = (ViewPager) getChildAt(0);
		} else {
			pager = new ViewPager(getContext());
			pager.setId(View.generateViewId());
			int side = getResources().getDisplayMetrics().widthPixels / 8;
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
			params.leftMargin = side;
			params.rightMargin = side;
			addView(pager, params);
		}
		pager.setClipChildren(false);
	}

	public ViewPager getViewPager() {
		return pager;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		}
		// 以按下点为准平移到 ViewPager 中央，再交给它处理
		ev.offsetLocation(pager.getWidth() / 2f - downX, pager.getHeight() / 2f - downY);
		return pager.dispatchTouchEvent(ev);
	}
}
