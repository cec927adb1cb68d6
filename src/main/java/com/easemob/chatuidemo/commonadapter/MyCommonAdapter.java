/*
 * Adapter base that makes every row holder a MyViewHolder and passes each row to subclasses
 * already cast. A subclass fills its rows through setView(MyViewHolder, T, int) and never does the
 * cast itself.
 */
package com.easemob.chatuidemo.commonadapter;

import android.content.Context;
import android.view.ViewGroup;

import com.easemob.chatuidemo.adapter.CommonAdapter;
import com.easemob.chatuidemo.adapter.ViewHolder;

import java.util.List;

/**
 * CommonAdapter whose rows are MyViewHolders.
 */
public abstract class MyCommonAdapter<T> extends CommonAdapter<T> {
	public MyCommonAdapter(Context context, List<T> datas, int layoutId) {
		super(context, datas, layoutId);
	}

	@Override
	protected ViewHolder newHolder(ViewGroup parent, int layoutId) {
		// Every holder is built here, which is what lets setView below cast without a check.
		return new MyViewHolder(mContext, parent, layoutId);
	}

	@Override
	public void setView(ViewHolder holder, T item, int position) {
		setView((MyViewHolder) holder, item, position);
	}

	public abstract void setView(MyViewHolder holder, T item, int position);
}
