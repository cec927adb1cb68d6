/*
 * Builds the doctor's main tab screen: seven tabs, four of them web pages under the hospital's
 * DoctorAppUrl and three native activities. The static stHandler lets other screens change the
 * inquiry and consult tab labels and show or hide the tab bar. It stays null until the first
 * onCreate, and each onCreate replaces it with a handler bound to that instance's labels.
 * PushReceiver, registered in onCreate and unregistered in onDestroy, refreshes the inquiry count
 * from broadcasts. When a doctor id is known, pullMessage fetches that doctor's messages, saves
 * them and announces them over EventBus.
 */
package com.calvidor.mhub.netdoctor;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.calvidor.mhub.netdoctor.jkq.JkqActivity;
import com.calvidor.mhub.netdoctor.lib.bean.HospitalInfo;
import com.calvidor.mhub.netdoctor.lib.bean.PushMessageDs;
import com.calvidor.mhub.netdoctor.lib.log.Logcat;
import com.calvidor.mhub.netdoctor.lib.manager.PushMessageManager;
import com.calvidor.mhub.netdoctor.lib.util.NetDoctorConstants;
import com.calvidor.mhub.netdoctor.message.MessageActivity;
import com.calvidor.mhub.netdoctor.my.MySelfActivity;
import com.calvidor.mhub.netdoctor.util.CommonConstant;
import com.calvidor.mhub.netdoctor.util.SharedPreferencesUtils;
import com.calvidor.mhub.netdoctor.util.Tools;
import com.calvidor.mhub.netdoctor.view.PatientWebviewActivity;
import com.calvidor.mhub.netdoctor.view.WebviewActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

/**
 * 主界面: 底部导航的各个页签. 网页页签在 HospitalInfo 的 DoctorAppUrl 下打开. stHandler 收到 0/10
 * 时显示问诊/会诊条数 (arg1), 100/101 时显示/隐藏底部导航.
 */
public class DoctorMainActivity extends TabActivity {
	private static final String TAG = "DoctorMainActivity";
	/**
	 * Senders must check for null, because it is only assigned in onCreate; messages with a code
	 * other than 0, 10, 100 or 101 are ignored.
	 */
	public static Handler stHandler = null;

	private TabHost tabHost;
	private TextView tv_inquiry;
	private TextView tv_consult;
	private PushReceiver pushReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NetDoctorMainApplication) getApplication()).addActivity(this);
		setContentView(R.layout.doctor_main);
		stHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:// 问诊条数
					// arg1 carries the count, e.g. what=0 with arg1=3 shows the inquiry label
					// followed by "(3)".
					showCount(tv_inquiry, R.string.tab_inquiry, msg.arg1);
					break;
				case 10:// 会诊条数
					showCount(tv_consult, R.string.tab_consult, msg.arg1);
					break;
				case 100:
					getTabWidget().setVisibility(View.VISIBLE);
					break;
				case 101:
					getTabWidget().setVisibility(View.GONE);
					break;
				}
			}
		};

		// The intent's HospitalInfo is preferred and the stored one is the fallback; either way it
		// must be non-null, because getDoctorAppUrl is called on it right away.
		HospitalInfo hospitalInfo = (HospitalInfo) getIntent()
				.getSerializableExtra("HospitalInfo");
		if (hospitalInfo == null) {
			hospitalInfo = Tools.getHospitalInfoInfo(this);
		}
		String doctorAppUrl = hospitalInfo.getDoctorAppUrl();
		tabHost = getTabHost();
		// Only the inquiry and consult indicators are kept, since they are the only tabs whose
		// labels get counts; tabs appear in the order they are added.
		tv_inquiry = addTab(NetDoctorConstants.TAB_TAG_INQUIRY, R.string.tab_inquiry,
				new Intent(this, WebviewActivity.class).putExtra("url",
						doctorAppUrl + NetDoctorConstants.WEB_ADDRESS_TAB_FIRST));
		addTab(NetDoctorConstants.TAB_TAG_PATIENT, R.string.tab_patient,
				new Intent(this, PatientWebviewActivity.class).putExtra("url",
						doctorAppUrl + NetDoctorConstants.WEB_ADDRESS_TAB_SECOND));
		tv_consult = addTab(NetDoctorConstants.TAB_TAG_CONSULT, R.string.tab_consult,
				new Intent(this, WebviewActivity.class).putExtra("url",
						doctorAppUrl + NetDoctorConstants.WEB_ADDRESS_TAB_CONSULT));
		addTab(NetDoctorConstants.TAB_TAG_WORK, R.string.tab_work,
				new Intent(this, WebviewActivity.class).putExtra("url",
						doctorAppUrl + NetDoctorConstants.WEB_H5_TAG_WORK));
		addTab(NetDoctorConstants.TAB_TAG_JKQ, R.string.title_jkq,
				new Intent(this, JkqActivity.class));
		addTab(NetDoctorConstants.TAB_TAG_MESSAGE, R.string.title_message,
				new Intent(this, MessageActivity.class));
		addTab(NetDoctorConstants.TAB_TAG_MYSELF, R.string.title_myself,
				new Intent(this, MySelfActivity.class));

		// 推送服务的广播: 新的问诊条数
		pushReceiver = new PushReceiver();
		// Needs the matching unregisterReceiver in onDestroy, or the receiver outlives the
		// activity.
		registerReceiver(pushReceiver, new IntentFilter(NetDoctorConstants.MSG_PUSH_ACTION));

		// The intent's "DocId" wins; otherwise the saved doc id is used, and with neither the
		// sentinel NO_USE_MESSAGE_PUSH_DOC_ID skips the message pull.
		int docId = getIntent().getIntExtra("DocId", (Integer) SharedPreferencesUtils.get(
				this, CommonConstant.GET_DOC_ID, CommonConstant.NO_USE_MESSAGE_PUSH_DOC_ID));
		if (docId != CommonConstant.NO_USE_MESSAGE_PUSH_DOC_ID) {
			pullMessage(docId);
		}
	}

	/**
	 * Makes a text indicator for the tab and returns it so callers can relabel the tab later
	 * through showCount.
	 */
	private TextView addTab(String tag, int label, Intent intent) {
		TextView tab = new TextView(this);
		tab.setText(label);
		tab.setGravity(Gravity.CENTER);
		tab.setPadding(0, 24, 0, 24);
		// The empty state set matches every state, so it has to come after state_selected:
		// selected tabs are blue and all others gray.
		tab.setTextColor(new ColorStateList(new int[][] {
				{ android.R.attr.state_selected }, {} }, new int[] { 0xff1e90ff, Color.GRAY }));
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tab).setContent(intent));
		return tab;
	}

	private void showCount(TextView tab, int label, int count) {
		// A count of zero or below shows the bare label, which is how a count is cleared; e.g. 2
		// gives label + "(2)".
		tab.setText(count > 0 ? getString(label) + "(" + count + ")" : getString(label));
	}

	/**
	 * 从已保存的最新消息时间起拉取医生的消息, 保存后通知消息列表和工作台刷新
	 */
	private void pullMessage(int docId) {
		// The saved "UserWebApi" base (empty string if none) and the newest stored update time for
		// this doctor are passed in, so only messages newer than what is already stored are
		// requested.
		final PushMessageManager pushMessageManager = new PushMessageManager(this);
		String webApi = (String) SharedPreferencesUtils.get(this, "UserWebApi", "");
		new PullMessageRequest(this).get(webApi, docId,
				pushMessageManager.getMaxUpdateTime(docId),
				new PullMessageRequest.IPullMessage() {
					@Override
					public void onSuccess(List<PushMessageDs> list) {
						// The EventBus event is posted only when saving reports success; a failed
						// request is only logged and not retried.
						if (pushMessageManager.savePushMessageList(list)) {
							EventBus.getDefault().post(NetDoctorConstants.EVENTBUS_NEW_PUSH_DATE_MSG);
						}
					}

					@Override
					public void onFailure(int statusCode, JSONObject errorResponse) {
						Logcat.i(TAG, "拉取消息失败:" + statusCode);
					}
				});
	}

	class PushReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without "NewNetDiagnoseNum" counts as 0, which clears the count on the
			// inquiry tab.
			showCount(tv_inquiry, R.string.tab_inquiry, intent.getIntExtra("NewNetDiagnoseNum", 0));
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver in onCreate.
		unregisterReceiver(pushReceiver);
		super.onDestroy();
	}
}
