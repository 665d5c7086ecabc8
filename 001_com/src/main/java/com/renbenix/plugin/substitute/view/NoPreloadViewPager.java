package com.renbenix.plugin.substitute.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * 不预加载相邻页的 ViewPager：只为当前页调用适配器的 instantiateItem，相邻页先放空占位，
 * 翻到该页停稳后再真正创建。适配器在 instantiateItem 里可用 getCurrentItem() 判断是哪一页。
 */
public class NoPreloadViewPager extends ViewPager {

	public interface PageSelectionListener extends OnPageChangeListener {
	}

	private LazyAdapter lazyAdapter;

	public NoPreloadViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (positionOffset == 0) {
					post(new Runnable() {
						@Override
						public void run() {
							// 停在占位页上时让 ViewPager 重建当前页
							if (lazyAdapter != null && lazyAdapter.placeholders.get(getCurrentItem()) != null) {
								lazyAdapter.notifyDataSetChanged();
							}
						}
					});
				}
			}
		});
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		if (lazyAdapter != null) {
			lazyAdapter.real.unregisterDataSetObserver(lazyAdapter.observer);
		}
		lazyAdapter = adapter == null ? null : new LazyAdapter(adapter);
		super.setAdapter(lazyAdapter);
	}

	private static final class Placeholder {
	}

	private class LazyAdapter extends PagerAdapter {
		final PagerAdapter real;
		final SparseArray<Placeholder> placeholders = new SparseArray<Placeholder>();
		final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		};

		LazyAdapter(PagerAdapter real) {
			this.real = real;
			real.registerDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return real.getCount();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return !(object instanceof Placeholder) && real.isViewFromObject(view, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (position == getCurrentItem()) {
				return real.instantiateItem(container, position);
			}
			Placeholder placeholder = new Placeholder();
			placeholders.put(position, placeholder);
			return placeholder;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof Placeholder) {
				if (placeholders.get(position) == object) {
					placeholders.remove(position);
				}
			} else {
				real.destroyItem(container, position, object);
			}
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			if (!(object instanceof Placeholder)) {
				real.setPrimaryItem(container, position, object);
			}
		}

		@Override
		public void startUpdate(ViewGroup container) {
			real.startUpdate(container);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			real.finishUpdate(container);
		}

		@Override
		public int getItemPosition(Object object) {
			if (object instanceof Placeholder) {
				return placeholders.get(getCurrentItem()) == object ? POSITION_NONE : POSITION_UNCHANGED;
			}
			return real.getItemPosition(object);
		}

		@Override
		public float getPageWidth(int position) {
			return real.getPageWidth(position);
		}
	}
}
