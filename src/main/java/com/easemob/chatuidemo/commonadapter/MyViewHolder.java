/*
 * Row holder that MyCommonAdapter creates for each row; it adds nothing to ViewHolder and passes
 * its arguments straight up.
 */
package com.easemob.chatuidemo.commonadapter;

import android.content.Context;
import android.view.ViewGroup;

import com.easemob.chatuidemo.adapter.ViewHolder;

public class MyViewHolder extends ViewHolder {
	public MyViewHolder(Context context, ViewGroup parent, int layoutId) {
		super(context, parent, layoutId);
	}
}
