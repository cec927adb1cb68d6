/*
 * Lists the IM groups of one patient passed in the "PatientInfo" extra, lets the user filter them
 * by a search box, and opens a group chat on tap. init builds EMGroup objects locally from the
 * patient's HxGroup entries, copying only id and name, and wraps them in a GroupAdapter. initView
 * binds that adapter and sets the patient-based title. It also wires the tap, the touch that hides
 * the keyboard, and the search box. Every text change is passed to the adapter's filter. A tap
 * reads the current login state and sends it with the group id to ChatActivity.
 */
package com.easemob.chatuidemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.applib.controller.Base_Activity;
import com.easemob.chat.EMGroup;
import com.easemob.chatuidemo.adapter.GroupAdapter;
import com.easemob.chatuidemo.domain.PatientInfo;
import com.calvidor.zzq.hxsdkhelperlib.ClientConfig;
import com.calvidor.zzq.hxsdkhelperlib.HXLoginStateManager;
import com.calvidor.zzq.hxsdkhelperlib.R;

import java.util.ArrayList;
import java.util.List;

public class GroupListActivity extends Base_Activity {

	public static final String TAG = "GroupsActivity";
	private GroupAdapter groupAdapter;
	private InputMethodManager inputMethodManager;
	private ListView groupListView;
	protected List<EMGroup> grouplist;
	private TextView id_main_title;
	private TextView id_title_right;
	private ImageView id_title_left;
	private EditText query;
	private ImageButton clearSearch;
	private PatientInfo mPatientInfo;

	private Context mCtx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_groups_new);
		// initTitle must run before initView, which sets text on id_main_title. init must run
		// before initView, which binds groupAdapter.
		initTitle();
		init();

		initView();
	}

	private void initTitle() {
		View group_title = findViewById(R.id.group_title);
		id_title_left = (ImageView) group_title
				.findViewById(R.id.id_title_left);
		id_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		id_main_title = (TextView) group_title
				.findViewById(R.id.id_main_title);
		id_title_right = (TextView) group_title
				.findViewById(R.id.id_title_right);
		id_title_right.setVisibility(View.GONE);
	}

	private void init() {
		mCtx = this;
		// This is null when the screen is started without the extra. The group list then stays
		// empty and the title keeps its layout text.
		mPatientInfo = (PatientInfo) getIntent().getSerializableExtra("PatientInfo");
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		grouplist = new ArrayList<EMGroup>();
		String dr = "doc_" + ClientConfig.getInstance(this).getUserid();
		if (mPatientInfo != null && mPatientInfo.getHxGroups() != null) {
			List<PatientInfo.HxGroup> hxGroups = mPatientInfo.getHxGroups();
			for (int i = 0; i < hxGroups.size(); i++) {
				// No chat server lookup happens: each group object is constructed with dr and
				// filled only with the id and name from the patient data.
				EMGroup eg = new EMGroup(dr);
				eg.setGroupId(hxGroups.get(i).getImGroupId());
				eg.setGroupName(hxGroups.get(i).getGroupName());
				grouplist.add(eg);
			}
		}
		groupAdapter = new GroupAdapter(this, 1, grouplist);
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		ImageButton ibContact =(ImageButton) findViewById(R.id.ib_contacts);
		int clientType = ClientConfig.getInstance(this).getAppClientType();
		// Client types 0, 1 and 2 all hide the contacts button. Any other value leaves the
		// visibility set in the layout.
		if(clientType == 0){
			ibContact.setVisibility(View.GONE);
		}else if (clientType == 1){
			ibContact.setVisibility(View.GONE);
		}else if (clientType == 2){
			ibContact.setVisibility(View.GONE);
		}
		if (mPatientInfo != null) {
			id_main_title.setText(mPatientInfo.getPatientName()+"群列表");
		}
		groupListView = (ListView) findViewById(R.id.list);
		groupListView.setAdapter(groupAdapter);
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The login state and message are read at tap time, so they reflect the state when
				// the chat is opened.
				HXLoginStateManager sm = new HXLoginStateManager(mCtx);
				String msg = sm.getLoginMessage();
				boolean loginState = sm.isHXLoginState();
				// 进入群聊
				Intent intent = new Intent(mCtx, ChatActivity.class);
				intent.putExtra("chatType", 2);
				// The item comes from the adapter rather than grouplist, because the search filter
				// works on the adapter's rows.
				String groupId = groupAdapter.getItem(position).getGroupId();
				intent.putExtra("groupId", groupId);
				// GroupCount is the size of the full grouplist, not the number of rows left after
				// filtering.
				intent.putExtra("GroupCount", grouplist.size());
				Bundle bundle = new Bundle();
				bundle.putBoolean("HXLoginState", loginState);
				bundle.putString("loginMsg", msg);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		});
		groupListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list hides the keyboard when the window's soft input mode is not
				// the hidden state and some view has focus. Returning false lets the list still
				// scroll and handle item clicks.
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						&& getCurrentFocus() != null)
					inputMethodManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
		initSearchBox();

	}

	private void initSearchBox() {
		query = (EditText) findViewById(R.id.query);
		query.setHint(R.string.search);
		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		query.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (groupAdapter != null) {
					// 调用GroupAdapter的getFilter()方法，过滤群组；空文本时恢复全部群组
					groupAdapter.getFilter().filter(s);
					// The clear button shows only while the box has text. Empty text restores the
					// full list through the same filter call.
					if (s.length() > 0) {
						clearSearch.setVisibility(View.VISIBLE);
					} else {
						clearSearch.setVisibility(View.INVISIBLE);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		clearSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with an empty string, which resets the
				// filter and hides this button.
				query.getText().clear();// 清空搜索框
			}
		});
	}
}
