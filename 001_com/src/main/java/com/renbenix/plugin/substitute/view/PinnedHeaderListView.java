package com.renbenix.plugin.substitute.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表：当前顶部所在分组的标题固定画在列表顶端，下一组标题上来时把它顶上去。
 * 适配器实现 PinnedSectionedHeaderAdapter 时才有固定标题。
 */
public class PinnedHeaderListView extends ListView {
	private View pinnedHeader;
	private int pinnedSection = -1;

	public interface PinnedSectionedHeaderAdapter extends ListAdapter {
		boolean isSectionHeader(int position);

		int getSectionForPosition(int position);

		View getSectionHeaderView(int section, View convertView, ViewGroup parent);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		pinnedHeader = null;
		pinnedSection = -1;
		super.setAdapter(adapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!(getAdapter() instanceof PinnedSectionedHeaderAdapter) || getAdapter().getCount() == 0) {
			return;
		}
		PinnedSectionedHeaderAdapter adapter = (PinnedSectionedHeaderAdapter) getAdapter();
		int first = getFirstVisiblePosition();
		int section = adapter.getSectionForPosition(first);
		if (section != pinnedSection || pinnedHeader == null) {
			pinnedHeader = adapter.getSectionHeaderView(section, pinnedHeader, this);
			pinnedSection = section;
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			pinnedHeader.layout(0, 0, width, pinnedHeader.getMeasuredHeight());
		}
		int offset = 0;
		// 下一组的标题已到顶部区域时，固定标题跟着上移
		for (int i = 1; i < getChildCount() && first + i < adapter.getCount(); i++) {
			if (adapter.isSectionHeader(first + i)) {
				offset = Math.min(0, getChildAt(i).getTop() - pinnedHeader.getHeight());
				break;
			}
		}
		int save = canvas.save();
		canvas.translate(getPaddingLeft(), offset);
		canvas.clipRect(0, 0, pinnedHeader.getWidth(), pinnedHeader.getHeight());
		pinnedHeader.draw(canvas);
		canvas.restoreToCount(save);
	}
}
