/*
 * Shows one grid cell per album folder with the folder's first image, its name and its image
 * count, taken from ImageBean items. Cover images go through ChildAdapter.loadImage, so they share
 * its bitmap cache and its tag-based lookup of the target view.
 */
package com.calvidor.mhub.netdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.lib.bean.ImageBean;

import java.util.List;

/**
 * 相册文件夹：第一张图片、文件夹名和图片数
 */
public class GroupAdapter extends BaseAdapter {
	private Context mContext;
	private List<ImageBean> list;
	/**
	 * The grid that holds these cells; loadImage searches it for the view tagged with the cover
	 * path.
	 */
	private GridView mGridView;

	public GroupAdapter(Context context, List<ImageBean> list, GridView gridView) {
		this.mContext = context;
		this.list = list;
		this.mGridView = gridView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.group_grid_item, parent, false);
		}
		ImageBean bean = list.get(position);
		// Reuses the same path-tag scheme as ChildAdapter, so a recycled cell gets its image
		// cleared before the new cover arrives.
		ChildAdapter.loadImage(mGridView, (ImageView) convertView.findViewById(R.id.group_grid_image),
				bean.getTopImagePath());
		((TextView) convertView.findViewById(R.id.group_grid_title)).setText(bean.getFolderName());
		((TextView) convertView.findViewById(R.id.group_grid_count)).setText(String.valueOf(bean.getImageCounts()));
		return convertView;
	}
}
