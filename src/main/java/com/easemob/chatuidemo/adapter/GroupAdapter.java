/*
 * Shows each group's name in an em_row_name row and reuses recycled rows.
 */
package com.easemob.chatuidemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvidor.zzq.hxsdkhelperlib.R;
import com.easemob.chat.EMGroup;

import java.util.List;

/**
 * 群组列表适配器；ArrayAdapter的过滤按群名（EMGroup.toString）匹配
 */
public class GroupAdapter extends ArrayAdapter<EMGroup> {

	public GroupAdapter(Context context, int res, List<EMGroup> groups) {
		super(context, res, groups);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows always come from em_row_name, whatever resource id the constructor received.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.em_row_name, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_row_name)).setText(getItem(position).getGroupName());
		return convertView;
	}
}
