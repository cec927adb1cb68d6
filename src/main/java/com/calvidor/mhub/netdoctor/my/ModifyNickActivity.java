/*
 * Lets a doctor change their nickname. The trimmed input and a doctor ID from the intent are
 * wrapped in JSON and sent through a WebMananger that is started in initView and stopped in
 * onDestroy. Replies arrive on MyPlatFormCallBack, and only those with this screen's function code
 * become an error code posted to mHandler. mHandler shows a toast and, on code 0, returns the
 * nickname to the caller with RESULT_OK and closes. mNickname is shared between the send and the
 * handler, so the value returned is the one most recently submitted.
 */
package com.calvidor.mhub.netdoctor.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calvidor.mhub.netdoctor.NetDoctorMainApplication;
import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.lib.manager.WebMananger;
import com.calvidor.mhub.netdoctor.lib.util.NetDoctorConstants;
import com.calvidor.mhub.netdoctor.lib.util.NetDoctorUtil;
import com.calvidor.mhub.netdoctor.lib.util.ToolHelp;
import com.calvidor.mhub.netdoctor.lib.web.IPlatFormCallBack;
import com.calvidor.mhub.netdoctor.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyNickActivity extends Activity implements View.OnClickListener {
	protected static final String TAG = "ModifyNickActivity";

	// 功能码
	private static final int FUNC_MODIFY_NICK = 1601;

	private Context mContext = this;
	private EditText etNickName;
	private WebMananger mManager = null; // 接口请求管理
	/**
	 * Taken from the "DrId" intent extra. It goes into the request body, while the token comes
	 * from a different ID.
	 */
	private int DrId;
	/**
	 * Holds the last trimmed nickname sent. The handler reads it when the server reports success.
	 */
	private String mNickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NetDoctorMainApplication netDoctorMainApplication = (NetDoctorMainApplication) getApplication();
		netDoctorMainApplication.addActivity(this);
		setContentView(R.layout.activtiy_modify_nick);

		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {

		etNickName = (EditText) findViewById(R.id.et_nick);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		// 接口请求管理
		mManager = new WebMananger(false, new MyPlatFormCallBack());
		// The manager is started here, before any send can happen from the save button.
		mManager.start();
		
		//获取传递来的医生ID
		DrId = getIntent().getExtras().getInt("DrId");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_save:
			modifyNickName();
			break;
		}
	}

	/**
	 * 修改昵称
	 */
	private void modifyNickName() {
		mNickname = etNickName.getText().toString().trim();
		if (TextUtils.isEmpty(mNickname)) {
			Tools.DisplayToast(mContext, getString(R.string.modify_nickname_tips), true);
		} else {
			// The token is derived from the ExpertID held by the ToolHelp singleton, while the
			// payload carries DrId from the intent.
			int ExpertID = ToolHelp.getInstance().getExpertID();
			long token = Tools.getToken(ExpertID);
			String strWebAddress = Tools.getHospitalInfoInfo(mContext).getDoctorAppUrl();
			
			byte[] data = buildModifyNickJson(DrId, mNickname);
			
			// FUNC_MODIFY_NICK is the only value that MyPlatFormCallBack uses to match the reply
			// to this request.
			mManager.send(strWebAddress, token, -1, NetDoctorConstants.MHUB_BIZCODE, FUNC_MODIFY_NICK, 0, data);
		}
	}
	
	/**
	 * @Description:封装修改昵称json数据，json字段：DrId、ExpertNicke
	 * @param DrId:医生ID
	 * @param nickName:要设置的昵称
	 * @return 
	 */
	private byte[] buildModifyNickJson(int DrId, String nickName) {
		// Returns the encoded JSON bytes, or null if building the object throws JSONException.
		byte[] jsonByte = null;
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("DrId", DrId);
			// The field names DrId and ExpertNicke are written exactly as shown, including the
			// spelling of ExpertNicke.
			jsonObj.put("ExpertNicke", nickName);
			jsonByte = NetDoctorUtil.buildJsonDatabyte(jsonObj.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
			jsonByte = null;
		}
		return jsonByte;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mManager != null) {
			// Stops the manager this screen started, so no reply is delivered after the activity
			// is gone.
			mManager.stop();
		}
	}
	
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only codes 0, 1 and 2 are handled. Any other error code gives no feedback.
			switch (msg.what) {
			case 0:
				Tools.DisplayToast(mContext, getString(R.string.modify_nickname_tips_0), true);
				Intent data = new Intent();
				//把昵称传回
				data.putExtra("NickName", mNickname);
				// Only success returns RESULT_OK with the "NickName" extra. Codes 1 and 2 leave
				// the screen open.
				setResult(RESULT_OK, data);
				finish();
				break;
			case 1:
				Tools.DisplayToast(mContext, getString(R.string.modify_nickname_tips_1), true);
				break;
			case 2:
				Tools.DisplayToast(mContext, getString(R.string.modify_nickname_tips_2), true);
				break;
			}
		};
	};
	
	/**
	 * @ClassName: MyPlatFormCallBack
	 * @Description: 平台接口回调函数
	 */
	private class MyPlatFormCallBack implements IPlatFormCallBack {
		/**
		 * OnSend and OnMessage do nothing, so only a received reply for the nickname function
		 * produces a visible result.
		 */
		@Override
		public void OnSend(int bizCode, int sendIndex, int funcCode, long lErrorCode) {
		}

		@Override
		public void OnMessage() {
		}

		@Override
		public void OnReceive(int bizCode, int sendIndex, int funcCode, int subCmd, byte[] data) {
			// bizCode -> 返回的bizCode
			// sendIndex -> 返回的sendid
			// funcCode -> 返回的功能码
			// subCmd -> 返回的子功能码
			// data -> 返回的Json数据字符串
			if (funcCode == FUNC_MODIFY_NICK) {
				// The error code parsed from the reply data becomes the message's what value for
				// mHandler.
				int errorCode = NetDoctorUtil.getConsultation(data);
				mHandler.sendEmptyMessage(errorCode);
			}
		}
	}
}
