package com.renbenix.plugin.substitute.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 按百分比摆放子控件的布局：setPosition(x, y, 宽, 高) 都是占本布局的百分比，子控件都放进这个区域。
 */
public class PercentFrameLayout extends ViewGroup {
	private int xPercent = 0;
	private int yPercent = 0;
	private int widthPercent = 100;
	private int heightPercent = 100;

	public PercentFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPosition(int xPercent, int yPercent, int widthPercent, int heightPercent) {
		this.xPercent = xPercent;
		this.yPercent = yPercent;
		this.widthPercent = widthPercent;
		this.heightPercent = heightPercent;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidth = MeasureSpec.makeMeasureSpec(width * widthPercent / 100, MeasureSpec.AT_MOST);
		int childHeight = MeasureSpec.makeMeasureSpec(height * heightPercent / 100, MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(childWidth, childHeight);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		int areaLeft = width * xPercent / 100;
		int areaTop = height * yPercent / 100;
		int areaWidth = width * widthPercent / 100;
		int areaHeight = height * heightPercent / 100;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				// 子控件在区域内居中
				int childLeft = areaLeft + (areaWidth - child.getMeasuredWidth()) / 2;
				int childTop = areaTop + (areaHeight - child.getMeasuredHeight()) / 2;
				child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
			}
		}
	}
}
