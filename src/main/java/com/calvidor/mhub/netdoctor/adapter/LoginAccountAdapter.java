/*
 * Lists the login accounts the user has saved, one row per username with a delete button. Deleting
 * removes the account from storage through LoginAccountManager, then from the in-memory list, and
 * refreshes the rows. updateItem swaps in a new list, and a null list shows no rows.
 */
package com.calvidor.mhub.netdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.lib.bean.LoginAccount;
import com.calvidor.mhub.netdoctor.lib.manager.LoginAccountManager;

import java.util.List;

/**
 * 登录页保存过的账号下拉列表，每行可删除
 */
public class LoginAccountAdapter extends BaseAdapter {
	private Context mContext;
	private List<LoginAccount> list;
	private LoginAccountManager mManager;

	public LoginAccountAdapter(Context context, List<LoginAccount> list, LoginAccountManager manager) {
		this.mContext = context;
		this.list = list;
		this.mManager = manager;
	}

	/**
	 * Replaces the list reference rather than copying it; null is allowed and yields an empty
	 * list.
	 */
	public void updateItem(List<LoginAccount> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public LoginAccount getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.login_account_item, parent, false);
		}
		final LoginAccount account = list.get(position);
		((TextView) convertView.findViewById(R.id.login_account_name)).setText(account.getUsername());
		// The listener is set again on every getView, because a recycled row must delete the
		// account it now shows and not the one it showed before.
		convertView.findViewById(R.id.login_account_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mManager.deleteLoginAccount(account.getUsername());
				// LoginAccount does not override equals, so this removes by identity; it works
				// because account is the very object taken from list.
				list.remove(account);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
