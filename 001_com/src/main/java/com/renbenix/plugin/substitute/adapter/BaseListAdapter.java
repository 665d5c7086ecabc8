/*
 * Generic list adapter base that keeps the item list, an inflater and a row layout id. For each
 * row, getView gets a ViewHolder from ViewHolder.create using the layout id and position, then
 * passes it with that row's item to the subclass's convert, and returns the holder's root view.
 */
package com.renbenix.plugin.substitute.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    protected final int mItemLayoutId;
    protected LayoutInflater mInflater;

    public BaseListAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }

    private ViewHolder getViewHolder(int position, View convertView,
                                     ViewGroup parent) {
        return ViewHolder.create(mContext, convertView, parent, mItemLayoutId,
                position);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an item's id changes when items before it are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder = getViewHolder(position, convertView,
                parent);
        convert(viewHolder, getItem(position));
        return viewHolder.getRootView();
    }
    /**
     * Only swaps the list reference. The list redraws with the new data only after
     * notifyDataSetChanged is called, and this method does not call it.
     */
    public void setData(List<T> mDatas) {
        this.mDatas =  mDatas;
    }

    public abstract void convert(ViewHolder holder, T item);
}
