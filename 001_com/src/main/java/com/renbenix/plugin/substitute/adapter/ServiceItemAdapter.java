package com.renbenix.plugin.substitute.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renbenix.plugin.substitute.entity.LongCareItemTreeNode;
import com.renbenix.plugin.substitute.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务项目分组列表(用于 PinnedHeaderListView)：每组一行组名，后面是该组可勾选的项目。
 * 勾选变化时把全部已勾选项目交给监听器。
 */
public class ServiceItemAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedSectionedHeaderAdapter {
	private final Context context;
	private final List<LongCareItemTreeNode> groups;
	private final List<LongCareItemTreeNode> checked = new ArrayList<LongCareItemTreeNode>();
	private ServiceItemListener listener;

	public interface ServiceItemListener {
		void checkedChanged(List<LongCareItemTreeNode> checkedServices);
	}

	public ServiceItemAdapter(Context context, List<LongCareItemTreeNode> groups) {
		this.context = context;
		this.groups = groups;
	}

	public void setListener(ServiceItemListener listener) {
		this.listener = listener;
	}

	public int getChildCount(int group) {
		List<LongCareItemTreeNode> children = groups.get(group).getNextLevel();
		return children == null ? 0 : children.size();
	}

	/**
	 * 第 position 行所在的组。
	 */
	public int getGroupIndex(int position) {
		for (int group = 0; group < groups.size(); group++) {
			position -= getChildCount(group) + 1;
			if (position < 0) {
				return group;
			}
		}
		return groups.size() - 1;
	}

	/**
	 * 第 position 行在组内的序号，组名行为 -1。
	 */
	private int getChildIndex(int position) {
		for (int group = 0; group < groups.size(); group++) {
			if (position <= getChildCount(group)) {
				return position - 1;
			}
			position -= getChildCount(group) + 1;
		}
		return -1;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (int group = 0; group < groups.size(); group++) {
			count += getChildCount(group) + 1;
		}
		return count;
	}

	@Override
	public LongCareItemTreeNode getItem(int position) {
		LongCareItemTreeNode group = groups.get(getGroupIndex(position));
		int child = getChildIndex(position);
		return child < 0 ? group : group.getNextLevel().get(child);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? 0 : 1;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isSectionHeader(position);
	}

	@Override
	public boolean isSectionHeader(int position) {
		return getChildIndex(position) < 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return getGroupIndex(position);
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		header.setPadding(pad * 2, pad, pad, pad);
		header.setBackgroundColor(0xFFF4F4F5);
		header.setTextColor(0xFF666666);
		header.setText(groups.get(section).getItem_name());
		return header;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isSectionHeader(position)) {
			return getSectionHeaderView(getGroupIndex(position), convertView, parent);
		}
		CheckBox box = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(context);
		final LongCareItemTreeNode item = getItem(position);
		box.setOnCheckedChangeListener(null);
		box.setText(item.getItem_name());
		box.setChecked(checked.contains(item));
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checked.add(item);
				} else {
					checked.remove(item);
				}
				if (listener != null) {
					listener.checkedChanged(checked);
				}
			}
		});
		return box;
	}
}
