/*
 * Lists service packs by name, one em_row_name row each.
 */
package com.easemob.chatuidemo.adapter;

import android.content.Context;

import com.calvidor.zzq.hxsdkhelperlib.R;
import com.easemob.chatuidemo.domain.SrvPack;

import java.util.List;

/**
 * 服务包列表适配器
 */
public class TariffAdapter extends CommonAdapter<SrvPack> {

	public TariffAdapter(Context context, List<SrvPack> datas) {
		super(context, datas, R.layout.em_row_name);
	}

	@Override
	public void setView(ViewHolder holder, SrvPack item, int position) {
		// A null name leaves the row blank.
		holder.setText(R.id.tv_row_name, item.getName());
	}
}
