package com.renbenix.plugin.substitute.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉(或点底部)加载更多的 ListView。刷新/加载结束后由调用方 stopRefresh/stopLoadMore。
 */
public class XListView extends ListView {
	private static final float PULL_RATIO = 1.8f;

	private final TextView header;
	private final TextView footer;
	private final int threshold;
	private XListViewListener listener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable;
	private boolean refreshing;
	private boolean loading;
	private float lastY, downY;

	public interface XListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		// 头尾各包一层 FrameLayout：ListView 不按 GONE 或 0 高度收起列表项本身
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setText("下拉刷新");
		FrameLayout headerBox = new FrameLayout(context);
		headerBox.addView(header, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerBox, null, false);
		FrameLayout footerBox = new FrameLayout(context);
		footer = new TextView(context);
		footer.setVisibility(GONE);
		footerBox.addView(footer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addFooterView(footerBox, null, false);
		footer.setGravity(Gravity.CENTER);
		footer.setMinHeight(threshold);
		footer.setText("查看更多");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setXListViewListener(XListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footer.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		header.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText("查看更多");
	}

	private void setHeaderHeight(int height) {
		header.getLayoutParams().height = Math.max(0, height);
		header.requestLayout();
	}

	private void startLoadMore() {
		if (pullLoadEnable && !loading) {
			loading = true;
			footer.setText("正在加载...");
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = downY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				int height = header.getLayoutParams().height;
				if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (dy > 0 || height > 0)) {
					setHeaderHeight(height + (int) (dy / PULL_RATIO));
					header.setText(header.getLayoutParams().height > threshold ? "松开刷新" : "下拉刷新");
					setSelection(0);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!refreshing && header.getLayoutParams().height > 0) {
					if (header.getLayoutParams().height > threshold && ev.getAction() == MotionEvent.ACTION_UP) {
						refreshing = true;
						header.setText("正在刷新...");
						setHeaderHeight(threshold);
						if (listener != null) {
							listener.onRefresh();
						}
					} else {
						setHeaderHeight(0);
					}
				} else if (downY - ev.getRawY() > threshold && getLastVisiblePosition() == getCount() - 1) {
					// 在底部上拉超过阈值松手即加载更多
					startLoadMore();
				}
				break;
		}
		return super.onTouchEvent(ev);
	}
}
