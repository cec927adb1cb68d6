/*
 * Base adapter that binds a list of items into rows of one layout. It reuses each row's
 * ViewHolder, which the holder itself stores as the row view's tag.
 */
package com.easemob.chatuidemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器：每行用layoutId布局，子类在setView中填充数据
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mDatas;
	private final int mLayoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		mContext = context;
		mDatas = datas;
		mLayoutId = layoutId;
	}

	/**
	 * 更换数据并刷新
	 */
	public void update(List<T> datas) {
		// Keeps the given list object itself, so later changes to that list show on the next
		// refresh.
		mDatas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row's tag is the ViewHolder it was built with, so the child views cached in
		// that holder are reused.
		ViewHolder holder = convertView == null ? newHolder(parent, mLayoutId) : (ViewHolder) convertView.getTag();
		setView(holder, getItem(position), position);
		return holder.getConvertView();
	}

	protected ViewHolder newHolder(ViewGroup parent, int layoutId) {
		return new ViewHolder(mContext, parent, layoutId);
	}

	public abstract void setView(ViewHolder holder, T item, int position);
}
