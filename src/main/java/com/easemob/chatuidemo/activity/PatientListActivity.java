/*
 * Shows the doctor's members from a web API with a name-prefix search, a letter sidebar, and a
 * filter by service pack chosen in TariffActivity. loadData asks for pack id 0 first. The first
 * non-null response is copied into mAllPatientList, and later pack responses never overwrite it.
 * mPatientList is the list currently searched and restored. The sidebar indexes whatever rows the
 * adapter currently shows, which may be a search result. mFilterList is reused for each search
 * result. Tapping a member opens the single group's chat directly, or GroupListActivity when there
 * are several groups.
 */
package com.easemob.chatuidemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.applib.controller.Base_Activity;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.adapter.PatientAdapter;
import com.easemob.chatuidemo.domain.PatientInfo;
import com.easemob.chatuidemo.domain.SrvPack;
import com.easemob.chatuidemo.widget.LetterSidebar;
import com.calvidor.zzq.hxsdkhelperlib.ClientConfig;
import com.calvidor.zzq.hxsdkhelperlib.GetPatientInfo;
import com.calvidor.zzq.hxsdkhelperlib.HXLoginStateManager;
import com.calvidor.zzq.hxsdkhelperlib.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PatientListActivity extends Base_Activity {

	private static final String TAG = "PatientListActivity";
	/**
	 * TariffActivity is started with request code 2, and its reply is used only when it comes back
	 * with RESULT_CODE_TARIFF (3).
	 */
	private static final int REQUEST_CODE_TARIFF = 2;
	public static final int RESULT_CODE_TARIFF = 3;
	/**
	 * init appends this path to the configured web API address to form mPatientUrl.
	 */
	private static final String URL_GET_PATIENT_POSTFIX = "/HX/SrvPack/GetPatientBySrvPack";

	private TextView id_main_title;
	private TextView id_title_right;
	private ImageView id_title_left;

	private ListView lvPatient;
	private EditText etSearchBox;
	private LetterSidebar letterSidebar;
	private TextView sidebarTip;
	private View progressBar;

	private long mUserId;
	private String mPatientUrl;
	private Context mCtx;
	private List<PatientInfo> mPatientList;// 病人
	private List<PatientInfo> mAllPatientList;// 所有病人
	private List<PatientInfo> mFilterList;// 过滤病人
	private PatientAdapter mPatientAdapter;// 病人适配器
	private SrvPack mSrvPack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactlist);
		// init must run first because initView binds mPatientAdapter. initView must run before
		// loadData because getPatientData shows progressBar, which initView looks up.
		init();
		initTitle();
		initView();
		loadData();
	}

	private void init() {
		mCtx = this;
		mUserId = ClientConfig.getInstance(this).getUserid();
		mPatientUrl = ClientConfig.getInstance(this).getWebpaiAddress()
				+ URL_GET_PATIENT_POSTFIX;
		// The adapter starts with null data. It is filled through update when a request succeeds.
		mPatientAdapter = new PatientAdapter(mCtx, null);
	}

	private void initTitle() {
		View contactlist_title = findViewById(R.id.contactlist_title);
		id_title_left = (ImageView) contactlist_title
				.findViewById(R.id.id_title_left);
		id_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		id_main_title = (TextView) contactlist_title
				.findViewById(R.id.id_main_title);
		id_main_title.setText(getResources().getString(
				R.string.contact_list_title));
		id_title_right = (TextView) contactlist_title
				.findViewById(R.id.id_title_right);
		id_title_right.setVisibility(View.GONE);
	}

	private void initView() {
		int clientType = ClientConfig.getInstance(this).getAppClientType();
		ImageButton ibTariff = (ImageButton) findViewById(R.id.ib_tariff);
		// Type 0 hides the tariff button and types 1 and 2 show it. Other values keep the layout's
		// setting.
		if (clientType == 0) {
			ibTariff.setVisibility(View.GONE);
		} else if (clientType == 1) {
			ibTariff.setVisibility(View.VISIBLE);
		} else if (clientType == 2) {
			ibTariff.setVisibility(View.VISIBLE);
		}

		progressBar = findViewById(R.id.progress_bar);
		sidebarTip = (TextView) findViewById(R.id.sidebar_tip);
		etSearchBox = (EditText) findViewById(R.id.query);
		etSearchBox.setHint("输入姓名或昵称查询");
		etSearchBox.addTextChangedListener(new searchTextWatcher());

		letterSidebar = (LetterSidebar) findViewById(R.id.cityLetterListView);
		letterSidebar.setOnTouchLetterListener(new SidebarTouchListener());

		lvPatient = (ListView) findViewById(R.id.contact_list);
		lvPatient.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lvPatient.setAdapter(mPatientAdapter);
		lvPatient.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 只有一个群时直接进入群聊，否则启动群聊列表界面
				List<PatientInfo.HxGroup> hxGroup = mPatientAdapter.getItem(position)
						.getHxGroups();
				// A member whose group list is null or empty only gets a toast.
				if (hxGroup != null && !hxGroup.isEmpty()) {
					if (hxGroup.size() == 1) {
						HXLoginStateManager sm = new HXLoginStateManager(mCtx);
						String msg = sm.getLoginMessage();
						boolean loginState = sm.isHXLoginState();
						Intent intent = new Intent(mCtx, ChatActivity.class);
						intent.putExtra("chatType", 2);
						String groupId = hxGroup.get(0).getImGroupId();
						intent.putExtra("groupId", groupId);
						// GroupCount here is the number of all groups known to EMGroupManager, not
						// the number of this member's groups.
						intent.putExtra("GroupCount", EMGroupManager
								.getInstance().getAllGroups().size());
						Bundle bundle = new Bundle();
						bundle.putBoolean("HXLoginState", loginState);
						bundle.putString("loginMsg", msg);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					} else {
						// The whole PatientInfo is passed as a serializable extra under the key
						// that GroupListActivity reads.
						startActivity(new Intent(mCtx, GroupListActivity.class)
								.putExtra("PatientInfo",
										mPatientAdapter.getItem(position)));
					}

				}else {
					Toast.makeText(mCtx, "该会员没有加入任何群组", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void loadData() {
		// The first load uses pack id 0, and its response seeds the cached full list.
		getPatientData(mUserId, 0);
	}

	private void getPatientData(long userId, int packId) {
		progressBar.setVisibility(View.VISIBLE);
		GetPatientInfo mGetPatientInfo = new GetPatientInfo(this);
		mGetPatientInfo.getPatient(userId, packId, mPatientUrl,
				new GetPatientInfo.IGetPatientInfo() {

					@Override
					public void onSuccess(List<PatientInfo> patientList) {
						progressBar.setVisibility(View.GONE);
						// Only the first non-null response is cached. For example, if the first
						// load returns 20 members and a pack later returns 5, mAllPatientList
						// keeps the 20 and mPatientList becomes the 5.
						if (patientList != null && mAllPatientList == null) {
							mAllPatientList = new ArrayList<PatientInfo>();
							mAllPatientList.addAll(patientList);
						}
						mPatientList = patientList;
						mPatientAdapter.update(mPatientList);
						
						// The title changes only after a pack was chosen. The first load keeps the
						// title from the resource.
						if (mSrvPack != null) {
							id_main_title.setText(mSrvPack.getName() + "的会员");
						}
					}

					@Override
					public void onFailure(int statusCode, JSONObject errorResponse) {
						progressBar.setVisibility(View.GONE);
						// A null error body is logged and shown as the text "null".
						String err = errorResponse == null ? "null" : errorResponse.toString();
						Log.e(TAG, "statusCode:" + statusCode + "^error:" + err);
						Toast.makeText(mCtx, "获取数据失败，err:" + err, Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Matching is a case-sensitive prefix test on the name against mPatientList. For example, "张"
	 * matches "张三" but not "李张". Empty text shows mPatientList unfiltered again.
	 */
	private void filterPatientList(String name) {
		if (!TextUtils.isEmpty(name)) {
			if (mFilterList == null) {
				mFilterList = new ArrayList<PatientInfo>();
			} else {
				mFilterList.clear();
			}
			// Before any data has loaded, mPatientList is null and the adapter is left as it is.
			if (mPatientList != null) {
				int len = mPatientList.size();
				PatientInfo patient;
				for (int i = 0; i < len; i++) {
					patient = mPatientList.get(i);
					if (patient.getPatientName().startsWith(name)) {
						mFilterList.add(patient);
					}
				}
				mPatientAdapter.update(mFilterList);
			}
		} else {
			mPatientAdapter.update(mPatientList);
		}
	}

	/**
	 * The View parameter fits the signature Android needs for a layout android:onClick handler.
	 */
	public void goTariff(View v) {
		startActivityForResult(new Intent(mCtx, TariffActivity.class),
				REQUEST_CODE_TARIFF);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null "srvPack" means show everyone again. The cached list is reused without a new
		// request, and search and the sidebar work on it again.
		if (requestCode == REQUEST_CODE_TARIFF && resultCode == RESULT_CODE_TARIFF && data != null) {
			mSrvPack = (SrvPack) data.getSerializableExtra("srvPack");
			if (mSrvPack == null) {
				mPatientList = mAllPatientList;
				mPatientAdapter.update(mPatientList);
				id_main_title.setText("我的会员");
			} else {
				// A chosen pack triggers a new request by its SPInfoID. onSuccess then shows that
				// pack's members and sets the title from the pack name.
				getPatientData(mUserId, mSrvPack.getSPInfoID());
			}
		}
	}

	/**
	 * finish() closes the screen only when the title reads exactly "我的会员". Otherwise it restores
	 * the cached full list (for search and the sidebar too) and sets that title instead. The first
	 * back press after picking a pack, or while the initial resource title differs, only resets the
	 * view.
	 */
	@Override
	public void finish() {
		if("我的会员".equals(id_main_title.getText())){
			super.finish();
		}else {
			mPatientList = mAllPatientList;
			mPatientAdapter.update(mPatientList);
			id_main_title.setText("我的会员");
		}
	}

	class searchTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Filtering runs on the whole text after each edit.
			filterPatientList(s.toString());
		}
	}

	class SidebarTouchListener implements LetterSidebar.OnTouchLetterListener {

		@SuppressLint("NewApi")
		@Override
		public void onTouchLetter(char letter) {
			// The loop walks the adapter's current rows, so while a search is active it can scroll
			// only within the filtered rows.
			if (mPatientList != null) {
				for (int i = 0; i < mPatientAdapter.getCount(); i++) {
					// The view scrolls to the first shown patient whose first letter matches. If
					// none matches, it does not scroll.
					if (letter == mPatientAdapter.getItem(i).getFirstLetter()) {
						// smoothScrollToPositionFromTop needs API level 11, so it puts the match
						// at the top there. Older versions only scroll until the row is visible.
						if (Build.VERSION.SDK_INT >= 11) {
							lvPatient.smoothScrollToPositionFromTop(i, 0);
						} else {
							lvPatient.smoothScrollToPosition(i);
						}
						break;
					}
				}
			}
			if (letter == '\uffff') {
				if (sidebarTip.getVisibility() != View.GONE)
					sidebarTip.setVisibility(View.GONE);
			} else {
				if (sidebarTip.getVisibility() != View.VISIBLE)
					sidebarTip.setVisibility(View.VISIBLE);
				sidebarTip.setText(letter + "");
			}
		}

	}
}
