/*
 * Lets the user look up an account by the text typed into the search box and add a chosen result
 * to the group whose id arrives in the starting intent. A search click clears the old results,
 * shows the progress dialog and sends a binary request built by getRequestData. The JSON array
 * reply is parsed into mDatas and shown through a freshly built adapter. Tapping a row stores that
 * person in smifo and opens a confirm dialog. When the dialog returns RESULT_OK,
 * addUserinfoinGroup posts the person and groupId to the web API with a bearer token, and each
 * request callback closes the shared progress dialog.
 */
package com.easemob.chatuidemo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.szxys.common.log.Logcat;
import com.android.szxys.common.request.ErrorListener;
import com.android.szxys.common.request.Listener;
import com.easemob.applib.controller.Base_Activity;
import com.easemob.applib.controller.Constant;
import com.easemob.chatuidemo.adapter.CommonAdapter;
import com.easemob.chatuidemo.adapter.ViewHolder;
import com.easemob.chatuidemo.domain.SearchMenberInfo;
import com.easemob.chatuidemo.utils.SearchRequest;
import com.easemob.chatuidemo.utils.SharedPreferencesUtils;
import com.calvidor.mhub.netdoctor.view.CustomProgressDialog;
import com.calvidor.zzq.hxsdkhelperlib.AddFriend;
import com.calvidor.zzq.hxsdkhelperlib.AddFriendListener;
import com.calvidor.zzq.hxsdkhelperlib.ClientConfig;
import com.calvidor.zzq.hxsdkhelperlib.FriendData;
import com.calvidor.zzq.hxsdkhelperlib.R;
import com.calvidor.zzq.hxsdkhelperlib.SingletonApplication;
import com.calvidor.zzq.hxsdkhelperlib.TokenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询用户并添加好友信息的界面
 */
public class SearchUserInfo extends Base_Activity {
	private final String TAG = "SearchUserInfo";
	private CustomProgressDialog dialog; // 延时提示框
	private EditText query; // 输入框
	private ListView listView; // 将结果放到一个listview中进行展示
	/**
	 * Backing list for the result rows. The search response fills it and each new search clears it
	 * first, and every adapter built in searchUserInfo wraps this same list.
	 */
	private List<SearchMenberInfo> mDatas;// 用来放查询到的用户信息
	private CommonAdapter<SearchMenberInfo> adapter; 
	final private int requestCode = 10000; // 指定的dialog请求code
	private Button btn_searchUserinfo; // 查询按钮
	SearchMenberInfo smifo = null; // 每次点击listView条目将相关联的用户信息放到改对象中
	private String groupId; // 用户所在的群组id，每次进入该界面都会传递过来，然后在添加过程需要此值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchuserinfo);
		// May be null if the starting intent carries no groupId; it is passed unchanged into
		// FriendData when a person is added.
		groupId = getIntent().getStringExtra("groupId");
		inintView();
	}

	/**
	 * 初始化控件，并给按钮和listView设置相应的监听
	 */
	private void inintView() {

		RelativeLayout titlebar = (RelativeLayout) findViewById(R.id.rlyt_titlebar);
		TextView tvTitle = (TextView) findViewById(R.id.message_title);
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);

		// Client types 0, 1 and 2 each set their own title bar background and title colour; any
		// other value leaves the layout's defaults.
		int clientType = ClientConfig.getInstance(this).getAppClientType();
		if (clientType == 0) {
			titlebar.setBackgroundResource(R.drawable.ic_title_background);
			tvTitle.setTextColor(Color.parseColor("#444444"));
			ivBack.setBackgroundResource(R.drawable.bg_sl_btn_back);
		}
		else if (clientType == 1) {
			titlebar.setBackgroundColor(Color.parseColor("#ffffff"));
			tvTitle.setTextColor(Color.BLACK);
			ivBack.setBackgroundResource(R.drawable.bg_sl_btn_back);
		}
		else if (clientType == 2) {
			titlebar.setBackgroundColor(Color.parseColor("#f7f7f8"));
			tvTitle.setTextColor(Color.parseColor("#444444"));
			ivBack.setBackgroundResource(R.drawable.bg_sl_btn_back);
		}
		
		mDatas = new ArrayList<SearchMenberInfo>(); // 初始化：用来展示查询结果数据
		query = (EditText) findViewById(R.id.query);
		query.setHint("输入帐号进行查找");
		listView = (ListView) findViewById(R.id.list);
		btn_searchUserinfo = (Button) findViewById(R.id.btn_searchUserinfo);
		btn_searchUserinfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Input is trimmed, so a query of only spaces counts as empty and no request is
				// sent.
				String queryText = query.getText().toString().trim();
				if (TextUtils.isEmpty(queryText)) {// 在输入框中随便录入为空时，给个提示让用户输入需要查询的值
					Toast.makeText(SearchUserInfo.this, "查询不能空；请输入查询！", Toast.LENGTH_LONG).show();
				} else {
					showProgressDialog();
					// The old adapter still wraps mDatas, so clearing the list and notifying it
					// empties the rows on screen while the new search runs. On the first search
					// adapter is null and nothing is cleared.
					if ((null != adapter) && (adapter.getCount() > 0)) {// 控制每查询一次应该将上一次数据清空
						mDatas.clear();
						adapter.notifyDataSetChanged();
					}
					searchUserInfo(queryText);
				}
			}
		});
		// 列表条目中心监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The tapped person is kept in smifo so onActivityResult can use it after the
				// confirm dialog closes; a later tap overwrites it.
				smifo = (SearchMenberInfo) parent.getAdapter().getItem(position);
				Logcat.i(TAG, smifo.toString());
				Intent intent = new Intent(SearchUserInfo.this,AlertDialog.class);
				intent.putExtra("cancel", true);
				intent.putExtra("titleIsCancel", true);
				intent.putExtra("msg", "确定是否将此人添加到群里？");
				startActivityForResult(intent, requestCode);
			}
		});

	}

	/**
	 * 点击了dialog
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Only results for the confirm dialog's request code are handled, and only RESULT_OK
		// starts adding; any other result does nothing.
		if (requestCode == this.requestCode) {
			if (resultCode == RESULT_OK) {// 确认
				showProgressDialog();
				if (null != smifo) {
					addUserinfoinGroup(smifo); // 将此好友加入到群里面
				} else {
					// With no person chosen, the progress dialog just opened is closed again and a
					// failure message is shown.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							closeProgressDialog();
							Toast.makeText(getApplicationContext(), "添加失败，暂无此人信息！", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 根据用户输入的帐号进行查找
	 * @param queryText
	 */
	private void searchUserInfo(final String queryText) {
		
		final SearchRequest request = SearchRequest.getStringRequestInstance();// 获取单例对象
		String url = SingletonApplication.getInstance().getSearchUrl();  // 查询请求的API地址
		
		// Without a search address no callback will run, so the dialog shown by the click handler
		// must be closed here.
		if (TextUtils.isEmpty(url)) {
			closeProgressDialog();
			Toast.makeText(this, "查询的服务地址为空！", Toast.LENGTH_LONG).show();
		} else {
			Logcat.i(TAG, "查找用户的API地址："+url);
			// Both listeners post their UI work through runOnUiThread, so toasts, list updates and
			// dialog closing happen on the main thread.
			request.send(url, 10, 922, 
					getRequestData(queryText),
					new ErrorListener() {
						@Override
						public void onErrorResponse(final long errorCode) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (errorCode == Constant.SEARCHERRORCODE) { // 该错误码表示帐号不存在
										Toast.makeText(SearchUserInfo.this,"帐号不存在！", Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(SearchUserInfo.this,"查询失败，请稍后重试！", Toast.LENGTH_LONG).show();
									}
									Logcat.i(TAG, "查询失败响应码....." + errorCode);
									closeProgressDialog();
								}
							});

						}
					}, new Listener<String>() {
						@Override
						public void onResponse(final String jsonData) {
							Logcat.i(TAG, "查询成功返回刷新数据....." + jsonData);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									closeProgressDialog();
									try {
										// Each element must hold an int PatientID and a string
										// PatientName. If one fails, the rows parsed before it
										// stay in mDatas and the adapter below is still built with
										// them.
										JSONArray jsonArray = new JSONArray(
												jsonData);
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObject = (JSONObject) jsonArray.get(i);
											// 不管查询多少用户，在患者列表中都只需要关注用户的ID和用户名字
											int PatientId = jsonObject.getInt("PatientID");
											String PatientName = jsonObject.getString("PatientName");
											SearchMenberInfo smi = new SearchMenberInfo(PatientId,PatientName);
											mDatas.add(smi);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
									// A new adapter is made on every successful reply, each row
									// showing the fixed member icon and the patient name.
									adapter = new CommonAdapter<SearchMenberInfo>(
											SearchUserInfo.this, mDatas, R.layout.searchmenbers) {
										@Override
										public void setView(ViewHolder holder,SearchMenberInfo item, int position) {
											holder.setImageResource(R.id.iv_avatar,R.drawable.hxmsg_type_member);
											holder.setText(R.id.tv_menberName,item.getPatientName());
										}
									};
									listView.setAdapter(adapter);
								}
							});
						}
					});
		}
	}
	
	/**
	 * 拼接查询请求数据格式
	 * @param queryText
	 * @return
	 */
	private byte[] getRequestData(String queryText){
		byte iQueryType = 0;
		int sendLenth = 0;
		byte iType = 5;
		
		// Packet layout is type byte 5, one length byte, the query bytes and query-type byte 0.
		// For query "abc" the first six bytes are 5, 3, 'a', 'b', 'c', 0, and the rest of the
		// buffer stays zero.
		byte[] pDest = new byte[1024];
		
		pDest[sendLenth++] = iType;

		// The length byte counts the bytes of getBytes(), read unsigned, and those bytes are copied.
		byte[] queryBytes = queryText.getBytes();
		byte iAccLen = (byte) queryBytes.length;
		pDest[sendLenth++] = iAccLen;
		System.arraycopy(queryBytes, 0, pDest, sendLenth, iAccLen & 0xff);
		sendLenth += iAccLen & 0xff;
		
		pDest[sendLenth++] = iQueryType;

		// The whole 1024-byte array is returned, not only the sendLenth bytes written.
		return pDest;
		
	}
	
	private void showProgressDialog() {
		// 延时30秒自动提示
		dialog = CustomProgressDialog.createProgressDialog(this,R.style.loading_dialog, CustomProgressDialog.initTimout,new CustomProgressDialog.OnTimeOutListener() {
					@Override
					public void onTimeOut(CustomProgressDialog dialog) {
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.loadurltimeout), Toast.LENGTH_LONG).show();
					}
				});
		// When the activity is finishing, the dialog is created but never displayed.
		if (!SearchUserInfo.this.isFinishing())
			dialog.show(false);
	}

	private void closeProgressDialog() {
		// Does nothing when no dialog has been created yet or it is already hidden, so every
		// failure path can call it.
		if ((null != dialog) && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 返回上一级
	 */
	@Override
	public void back(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	/**
	 * 将此好友加入到群里面
	 * 
	 * @param smifo
	 */
	private void addUserinfoinGroup(SearchMenberInfo smifo) {

		// The web API base address is read from shared preferences under IMAPI. A missing value
		// gives an empty string, which sends control to the failure branch.
		String webApiAdress = (String) SharedPreferencesUtils.get(this, "IMAPI", ""); // 获取调用web API 服务地址
		if (!TextUtils.isEmpty(webApiAdress)) {
			String userId = String.valueOf(smifo.getPatientID()); // 被查询到的用户帐号ID
			String userName = smifo.getPatientName();
			// FriendData carries the patient id as text, the name, a fixed 0 and the groupId from
			// the starting intent.
			FriendData friendData = new FriendData(userId, userName, 0,
					groupId);

			AddFriend addfriend = new AddFriend(this);

			// 获取请求头 Token
			String token = TokenManager.newInstance(this).getToken();
			// The token goes into the Authorization header as "bearer " followed by the token.
			String bearerValue = "bearer " + token;

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Authorization", bearerValue);
			String postUrl = webApiAdress + "/HX/UserInGroup/Post";
			Logcat.i(TAG, "调用web API　服务地址:" + postUrl);
			addfriend.add(postUrl, map, friendData,
					new AddFriendListener() {

						@Override
						public void addFail(boolean fail) {
							// On failure only the dialog is closed and a log line written; the
							// user sees no message.
							closeProgressDialog();
							Logcat.i(TAG, "添加失败");
						}

						@Override
						public void addSucceed(boolean succeed) {
							Logcat.i(TAG, "添加成功");
							closeProgressDialog();
							Toast.makeText(getApplicationContext(), "添加成功",
									Toast.LENGTH_LONG).show();
						}
					});

		} else {
			runOnUiThread(new Runnable() { // 在主线程中更新UI时需要在此同步
				@Override
				public void run() {
					closeProgressDialog();
					Toast.makeText(getApplicationContext(),
							"调用web API　服务地址为空；添加失败，请重试", Toast.LENGTH_LONG).show();
				}
			});
		}

	}

}
