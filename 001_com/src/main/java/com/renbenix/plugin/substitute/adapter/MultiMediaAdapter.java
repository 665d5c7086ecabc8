package com.renbenix.plugin.substitute.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.plugin.substitute.entity.MultiMediaMsg;
import com.renbenix.plugin.substitute.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 多媒体消息页的 ViewPager 适配器：每个分类一页，页内列表显示当前消息(标题、日期)；
 * 编辑模式下列表可多选。
 */
public class MultiMediaAdapter extends PagerAdapter {
	private final Context context;
	private final List<String> tabs;
	private final List<MultiMediaMsg> data = new ArrayList<MultiMediaMsg>();
	private final List<ListView> lists = new ArrayList<ListView>();
	private final BaseAdapter rows = new BaseAdapter() {
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return editMode ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(editMode ? android.R.layout.simple_list_item_multiple_choice
						: android.R.layout.simple_list_item_2, parent, false);
			}
			MultiMediaMsg msg = data.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(msg.getTitle());
			TextView date = (TextView) convertView.findViewById(android.R.id.text2);
			if (date != null) {
				date.setText(msg.getDate());
			}
			return convertView;
		}
	};
	private boolean editMode;

	public MultiMediaAdapter(Context context, List<String> tabs) {
		this.context = context;
		this.tabs = tabs;
	}

	public void setData(List<MultiMediaMsg> list) {
		data.clear();
		data.addAll(list);
		rows.notifyDataSetChanged();
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		for (ListView list : lists) {
			list.clearChoices();
			list.setChoiceMode(editMode ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
		}
		rows.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = LayoutInflater.from(context).inflate(R.layout.viewpage_item_multimedia, container, false);
		XListView list = (XListView) page.findViewById(R.id.lv_multi);
		list.setPullRefreshEnable(false);
		list.setChoiceMode(editMode ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
		list.setAdapter(rows);
		page.setTag(list);
		lists.add(list);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		lists.remove(((View) object).getTag());
		container.removeView((View) object);
	}
}
