/*
 * Lists members by name, one em_row_name row each.
 */
package com.easemob.chatuidemo.adapter;

import android.content.Context;

import com.calvidor.zzq.hxsdkhelperlib.R;
import com.easemob.chatuidemo.domain.PatientInfo;

import java.util.List;

/**
 * 会员列表适配器
 */
public class PatientAdapter extends CommonAdapter<PatientInfo> {

	public PatientAdapter(Context context, List<PatientInfo> datas) {
		super(context, datas, R.layout.em_row_name);
	}

	@Override
	public void setView(ViewHolder holder, PatientInfo item, int position) {
		// Only the name is shown; the full spelling that GetPatientInfo sets is not displayed.
		holder.setText(R.id.tv_row_name, item.getPatientName());
	}
}
