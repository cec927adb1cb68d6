package com.easemob.chatuidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.applib.controller.Base_Activity;
import com.easemob.applib.controller.Constant;
import com.easemob.applib.utils.Tools;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.adapter.GroupAdapter;
import com.calvidor.zzq.hxsdkhelperlib.GroupsTools;
import com.calvidor.zzq.hxsdkhelperlib.R;

import java.util.List;

/**
 * The doctor's IM groups, newest conversation first. A tap opens the group's chat.
 */
public class GroupsActivity extends Base_Activity {

	private ListView groupListView;
	private List<EMGroup> grouplist;
	private boolean loginState = true;
	private String loginMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_groups);
		// hxlogin starts this screen without extras, right after a successful login.
		Bundle bundle = getIntent().getBundleExtra(Constant.BUNDLE);
		if (bundle != null) {
			loginState = bundle.getBoolean(Constant.HX_LOGIN_STATE);
			loginMsg = bundle.getString(Constant.LOGIN_MSG);
		}
		if (!loginState) {
			TextView tvLoginMsg = (TextView) findViewById(R.id.tv_login_msg);
			tvLoginMsg.setText(loginMsg);
			tvLoginMsg.setVisibility(View.VISIBLE);
		}
		groupListView = (ListView) findViewById(R.id.list);
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EMGroup group = (EMGroup) parent.getItemAtPosition(position);
				// ChatActivity reads no "GroupVip" extra.
				Tools.goIntoChatActivity(GroupsActivity.this, group.getGroupId(), false, grouplist.size(), loginMsg,
						loginState);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-sorted each time, as a chat may have a newer message now.
		grouplist = GroupsTools.getSortGroupsData(EMGroupManager.getInstance().getAllGroups());
		groupListView.setAdapter(new GroupAdapter(this, 1, grouplist));
	}

	/**
	 * The contacts button (android:onClick="goContacts").
	 */
	public void goContacts(View view) {
		startActivity(new Intent(this, PatientListActivity.class));
	}
}
