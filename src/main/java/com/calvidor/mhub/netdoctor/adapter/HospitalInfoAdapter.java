/*
 * Backs a list view of hospitals, with one row per list entry showing only the hospital name. The
 * constructor keeps the list it is given without copying it, so later changes to that list show up
 * once the view refreshes. getView inflates a row only when no recycled view is offered, and keeps
 * the row's TextView in a ViewHolder stored as the view's tag.
 */
package com.calvidor.mhub.netdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.lib.bean.HospitalInfo;

import java.util.List;

/**
 * 医院列表信息适配器
 */
public class HospitalInfoAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Holds only the item from the most recent getView call.
	 */
	private HospitalInfo mmHospitalInfo;
	private List<HospitalInfo> listhospital;

	public static class ViewHolder {
		TextView item_hospitaltitle;// 医院名称
	}

	public HospitalInfoAdapter(Context context, List<HospitalInfo> listhospital) {
		this.mContext = context;
		this.listhospital = listhospital;
	}

	@Override
	public int getCount() {
		return listhospital.size();
	}

	@Override
	public Object getItem(int position) {
		return listhospital.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (listhospital.size() == 0) {
			return null;
		} else {
			mmHospitalInfo = listhospital.get(position);
			// Inflating and the findViewById lookup happen once per new row view; recycled views
			// reuse the cached holder.
			if (convertView == null) {
				ViewHolder viewCache = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.hospital_info_item, null);
				viewCache.item_hospitaltitle = (TextView) convertView
						.findViewById(R.id.choosehealthcare_page_item_title);
				convertView.setTag(viewCache);
			}
			// Every view passed in has a ViewHolder tag, because this adapter is the only code
			// that creates them.
			ViewHolder mView = (ViewHolder) convertView.getTag();
			mView.item_hospitaltitle.setText(mmHospitalInfo.getHospitalName());
		}
		return convertView;
	}

}
