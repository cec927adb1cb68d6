package com.calvidor.mhub.netdoctor.jkq;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chatuidemo.utils.SharedPreferencesUtils;
import com.calvidor.mhub.netdoctor.BaseActivity;
import com.calvidor.mhub.netdoctor.NetDoctorMainApplication;
import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.lib.bean.HospitalInfo;
import com.calvidor.mhub.netdoctor.lib.log.Logcat;
import com.calvidor.mhub.netdoctor.lib.manager.ExpertInfoManager;
import com.calvidor.mhub.netdoctor.lib.manager.HospitalInfoManager;
import com.calvidor.mhub.netdoctor.util.Tools;
import com.calvidor.mhub.netdoctor.view.CustomProgressDialog;
import com.calvidor.zzq.hxsdkhelperlib.GroupInformation;
import com.calvidor.zzq.hxsdkhelperlib.GroupInformationListener;
import com.calvidor.zzq.hxsdkhelperlib.ObtainGroupInformation;
import com.calvidor.zzq.hxsdkhelperlib.WebViewActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen with the group chat and forum entries. It loads the doctor's group list on open and keeps
 * an unread badge in sync through EventBus.
 */
public class JkqActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "JkqActivity";
	private RelativeLayout rlyt_exchange_groupchat;
	private RelativeLayout rlyt_exchange_forum;
	private TextView id_title_right;
	private TextView id_main_title;
	private ImageView id_title_left;
	/**
	 * Static, so all instances share it. inint resets it to an empty list, and the forum entry
	 * passes that empty list until the group reply arrives.
	 */
	private static List<EMGroup> mmgroupVip = null;
	private CustomProgressDialog dialog;
	private TextView tvs_unread_groups=null;
	private HospitalInfo hospitalInfo=null;
	private SharedPreferences sharedPreferences = null;
	ExpertInfoManager expertInfoManager=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 将当前Activity压入栈中
		((NetDoctorMainApplication)getApplication()).addActivity(this);
		setContentView(R.layout.activity_exchange);
		// Registered here and unregistered in onDestroy; events reach onEventMainThread on the
		// main thread.
		EventBus.getDefault().register(this);
		initTitle();
		// Must run before getGroupInformation, which reads sharedPreferences and shows the dialog
		// created here.
		inint();
		getGroupInformation();
	}
	

	private void initTitle() {
		View jkq_title=findViewById(R.id.jkq_title);
		id_title_left=(ImageView) jkq_title.findViewById(R.id.id_title_left);
		id_title_left.setVisibility(View.GONE);
		id_main_title=(TextView) jkq_title.findViewById(R.id.id_main_title);
		id_main_title.setText(getResources().getString(R.string.title_jkq));
		id_title_right=(TextView) jkq_title.findViewById(R.id.id_title_right);
		id_title_right.setVisibility(View.GONE);
	}


	private void getGroupInformation() {
		showProgressDialog(false, "加载中....");
		ObtainGroupInformation information = new ObtainGroupInformation(this);
		// A missing ExpertID reads as 0, and getExpertInfo must return a record for it, since
		// getDrID is called on the result.
		int ExpertID = sharedPreferences.getInt("ExpertID", 0);
		expertInfoManager = new ExpertInfoManager(JkqActivity.this);
		int docID = expertInfoManager.getExpertInfo(ExpertID).getDrID();
		// With no stored IMAPI value, the request goes to the bare path "/HX/GroupInfo/Get".
		String webApiAdress = (String) SharedPreferencesUtils.get(
				JkqActivity.this, "IMAPI", "");
		String url = webApiAdress // 环信服务器的api地址
				+ "/HX/GroupInfo/Get";
		information.getGroupInformation(docID,
				"doc_", url,new MyGroupInformationListener());
	}

	private void showProgressDialog(boolean Cancelable, String messageText) {
		// Calls made before inint creates the dialog are ignored.
		if (!isFinishing() && dialog != null) {
			dialog.show(Cancelable, messageText);
		}
	}
	
	private void closeProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	

	private void inint() {
		dialog = CustomProgressDialog.createProgressDialog(this,
				R.style.loading_dialog, CustomProgressDialog.initTimout, new CustomProgressDialog.OnTimeOutListener() {

					@Override
					public void onTimeOut(CustomProgressDialog dialog) {
						Tools.DisplayToast(JkqActivity.this, getResources()
								.getString(R.string.loadurltimeout));
					}
				});
		
		sharedPreferences = getSharedPreferences("UserLoginInfo", Context.MODE_PRIVATE);
		mmgroupVip = new ArrayList<EMGroup>();
		// HospitalID defaults to 0; hospitalInfo must be non-null when the group chat entry is
		// clicked.
		int HospitalID = sharedPreferences.getInt("HospitalID", 0);
		HospitalInfoManager hospitalInfoManager = new HospitalInfoManager(this);
		hospitalInfo = hospitalInfoManager.getHospiatlInfo(HospitalID);
		
		rlyt_exchange_groupchat = (RelativeLayout) findViewById(R.id.rlyt_exchange_groupchat);
		rlyt_exchange_groupchat.setOnClickListener(this);
		rlyt_exchange_forum = (RelativeLayout) findViewById(R.id.rlyt_exchange_forum);
		rlyt_exchange_forum.setOnClickListener(this);
		tvs_unread_groups =(TextView)findViewById(R.id.tvs_unread_groups);
		// Runs only after tvs_unread_groups is found, because it writes to that view.
		UnHXMsgCountTotal();
		
	}
	
	 public void onEventMainThread(String event) {
		 // Only these two event strings refresh the badge; any other String event is ignored.
		 if(event!=null && (event.equals("Rufsh_tabUnreadNum")||event.equals("Rufsh_jkqUnreadNum"))){
			 UnHXMsgCountTotal();
		 }
	}
	
	private void UnHXMsgCountTotal() {
		int unmessageNum = Tools.getUnreadMsgCountTotal();
		if(unmessageNum>0){
			tvs_unread_groups.setVisibility(View.VISIBLE);
			tvs_unread_groups.setText(String.valueOf(unmessageNum));
		}else{
			// INVISIBLE rather than GONE keeps the badge's space in the layout.
			tvs_unread_groups.setVisibility(View.INVISIBLE);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so it never closes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initTitleBar(String title, int titlebarById) {
		super.initTitleBar(title, titlebarById);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlyt_exchange_groupchat:
			String url = hospitalInfo.getDoctorAppUrl()+"/Medical/Circle/CycleLogin?fromapp";
			Logcat.i(TAG, "WebUrl "+url);
			startActivity(new Intent(this, WebViewActivity.class).putExtra("url", url));
			break;
		case R.id.rlyt_exchange_forum:
			com.easemob.applib.utils.Tools.inintChatActivity(JkqActivity.this, mmgroupVip);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		closeProgressDialog();
	}

	class MyGroupInformationListener implements GroupInformationListener {

		@Override
		public void getGroupInformation(List<GroupInformation> groupInformations) {
			// The dialog is closed on every reply, including an empty one. A null or empty list
			// leaves mmgroupVip unchanged. Otherwise the list is replaced by the parsed result,
			// which may be null.
			closeProgressDialog();
			if (groupInformations != null&& !groupInformations.isEmpty()) {
				Logcat.i(TAG, ""+groupInformations.size());
				mmgroupVip = com.easemob.applib.utils.Tools.PaseGroupInformations(groupInformations);
				Log.i(TAG, "GroupVip:"+(mmgroupVip == null ? "null"
						: mmgroupVip.toString()));
			}
		}
	}
	
}
