/*
 * Lets a doctor change their password. Two masked fields, each with a show/hide icon, feed the
 * submit handler. It checks the input, builds a JSON body and sends it through the WebMananger
 * that initView starts. The reply reaches User_SetPassPlatFormCallBack, which passes the server's
 * error code to mhandler as the message what. Code 0 saves the new password in the "UserLoginInfo"
 * preferences and closes the screen; any other code dismisses the progress dialog and shows a
 * toast.
 */
package com.calvidor.mhub.netdoctor.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvidor.mhub.netdoctor.NetDoctorMainApplication;
import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.lib.log.Logcat;
import com.calvidor.mhub.netdoctor.lib.manager.WebMananger;
import com.calvidor.mhub.netdoctor.lib.util.NetDoctorConstants;
import com.calvidor.mhub.netdoctor.lib.util.NetDoctorUtil;
import com.calvidor.mhub.netdoctor.lib.util.ToolHelp;
import com.calvidor.mhub.netdoctor.lib.util.Util;
import com.calvidor.mhub.netdoctor.lib.web.IPlatFormCallBack;
import com.calvidor.mhub.netdoctor.util.Tools;
import com.calvidor.mhub.netdoctor.view.CustomProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class UserSetPasswordActivity extends Activity implements OnClickListener,
		OnCheckedChangeListener {

	private final String TAG = "UserSetPasswordActivity";

	private CustomProgressDialog dialog;
	private SharedPreferences sharedPreferences;
	private EditText et_old_password, et_new_password;
	private ImageView iv_display_old_pass, iv_display_new_pass;
	/**
	 * Tracks whether each field currently shows plain text. Each icon click switches the
	 * transformation from this value, then flips it, so the first click reveals the text.
	 */
	private boolean isDisplayOld = false, isDisplayNew = false;
	private ImageView id_title_left;
	private TextView id_main_title;
	private TextView id_title_right;
	private Button btn_usersetpassok = null;

	private WebMananger manager=null;
	private User_SetPassPlatFormCallBack callback=null;
	/**
	 * Stays 0 when the intent has no "DrId" extra, and that 0 is then sent unchanged in the
	 * request body.
	 */
	private int DrId=0;
	/**
	 * Set on every submit and read by mhandler on success, so the password saved to preferences is
	 * the one from the latest submit.
	 */
	private String newpass=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NetDoctorMainApplication) getApplication()).addActivity(this);
		setContentView(R.layout.user_set_password);

		Bundle extras = getIntent().getExtras();
		if(extras != null && extras.containsKey("DrId")) {
			DrId = extras.getInt("DrId");
		} else {
			Logcat.i(TAG, "修改密码传过来的医生id不存在");
		}
		initTitle();

		initView();
	}

	private void initTitle() {
		View resp_title = findViewById(R.id.reset_password_title);
		id_title_left = (ImageView) resp_title.findViewById(R.id.id_title_left);
		id_title_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		id_main_title = (TextView) resp_title.findViewById(R.id.id_main_title);
		id_main_title.setText(getResources().getString(R.string.title_reset_password));

		id_title_right = (TextView) resp_title.findViewById(R.id.id_title_right);
		id_title_right.setVisibility(View.GONE);
	}

	/**
	 * The manager must be started here before any submit, because sendCheckVerification assumes it
	 * is running.
	 */
	private void initView() {
		dialog = new CustomProgressDialog(this, R.style.loading_dialog);
		sharedPreferences = getSharedPreferences("UserLoginInfo", Context.MODE_PRIVATE);

		et_old_password = (EditText) findViewById(R.id.et_old_password);
		et_new_password = (EditText) findViewById(R.id.et_new_password);

		btn_usersetpassok = (Button) findViewById(R.id.btn_usersetpassok);
		btn_usersetpassok.setOnClickListener(this);

		iv_display_old_pass = (ImageView) findViewById(R.id.iv_display_old_pass);
		iv_display_old_pass.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (!isDisplayOld) {
					et_old_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					iv_display_old_pass.setImageResource(R.drawable.ic_dispaly_actived);
				} else {
					et_old_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					iv_display_old_pass.setImageResource(R.drawable.ic_dispaly);
				}
				isDisplayOld = !isDisplayOld;
			}
		});

		iv_display_new_pass = (ImageView) findViewById(R.id.iv_display_new_pass);
		iv_display_new_pass.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (!isDisplayNew) {
					et_new_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					iv_display_new_pass.setImageResource(R.drawable.ic_dispaly_actived);
				} else {
					et_new_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					iv_display_new_pass.setImageResource(R.drawable.ic_dispaly);
				}
				isDisplayNew = !isDisplayNew;
			}
		});
		
		// The callback is created before the manager, which takes it at construction. onDestroy
		// stops the manager.
		callback = new User_SetPassPlatFormCallBack();
		manager=new WebMananger(false, callback);
		manager.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_usersetpassok:
			final String oldpass = et_old_password.getText().toString().trim();
			newpass = et_new_password.getText().toString().trim();

			// Checks run in order: empty fields (checkingSetPassInfo shows its own toast), then
			// length, then network. For example "12345" is rejected with no request. The dialog is
			// shown only when a request is actually sent.
			if (checkingSetPassInfo(oldpass, newpass)) {
				if(newpass.length() < 6) {
					Tools.DisplayToast(this, "新密码长度至少6位以上!", false);
				}else if(!Tools.isNetworkConnected(this)) {
					Toast toast = Toast.makeText(UserSetPasswordActivity.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					// Showing a dialog on an activity that is already finishing is avoided.
					if (!isFinishing())
						dialog.show();
					sendCheckVerification(DrId, oldpass, newpass);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The parameter DrId shadows the field. The token, body and URL are computed on the calling
	 * thread. Only manager.send is posted to mhandler, so it runs on the looper that mhandler was
	 * created on.
	 */
	private void sendCheckVerification(final int DrId, final String OldPassword, final String NewPassword) {
		int ExpertID=ToolHelp.getInstance().getExpertID();
				final long token =Tools.getToken(ExpertID);
				final	byte[] data=setPassWordBuildJsonParam(DrId, OldPassword, NewPassword);
				final String strWebAddress = Tools.getHospitalInfoInfo(this).getDoctorAppUrl();	
				mhandler.post(new Runnable() {
					
					@Override
					public void run() {
						manager.send(strWebAddress, token, -1, NetDoctorConstants.MHUB_BIZCODE,
								NetDoctorConstants.FUNCODE_USERSETRESETPASSWORD_CODE, 0, data);
					}
				});
				
	}

	/**
	 * 修改密码--》组织数据
	 * @param DrId--医生id
	 * @param OldPassword--旧密码
	 * @param NewPassword--新密码
	 * @return
	 */
	public byte[] setPassWordBuildJsonParam(int DrId, String OldPassword, String NewPassword) {
		// Body shape is {"DrId":…, "OldPassword":…, "NewPassword":…}. If a JSONException occurs,
		// the method returns null, and that null is passed on to send as it is.
		JSONObject jsonObj  = new JSONObject();
		byte[] buildJsonData=null;
		try {
			jsonObj.put("DrId", DrId);
			jsonObj.put("OldPassword", OldPassword);
			jsonObj.put("NewPassword", NewPassword);
			
			buildJsonData=NetDoctorUtil.buildJsonDatabyte(jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();	
		}
		return buildJsonData;	
	}

	/**
	 * Switches both fields together by changing the input type, not the transformation method. It
	 * leaves isDisplayOld and isDisplayNew untouched.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			et_old_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			et_new_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			et_old_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			et_new_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				closeDialog();
				Tools.DisplayToast(UserSetPasswordActivity.this, "修改密码成功!", true);
				// commit() writes synchronously, so the new password is stored before finish()
				// runs.
				sharedPreferences.edit().putString("Password", newpass).commit();
				finish();
				break;
			case 1:
				closeDialog();
				Tools.DisplayToast(UserSetPasswordActivity.this, "修改密码接口异常!", false);
				break;
			case 2:
				closeDialog();
				Tools.DisplayToast(UserSetPasswordActivity.this, "旧密码不对!", false);
				break;
			case 3:
				closeDialog();
				Tools.DisplayToast(UserSetPasswordActivity.this, "新密码长度至少6位以上!", false);
				break;
			default:
				closeDialog();
				Tools.DisplayToast(UserSetPasswordActivity.this, "修改密码服务获取异常!", false);
				break;
			}
		}
	};

	private void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Returns true only when both fields are non-empty. The old password is checked first, so at
	 * most one toast appears.
	 */
	private boolean checkingSetPassInfo(String oldpass, String newpass) {
		if (Util.isNullOrEmpty(oldpass)) {
			Tools.DisplayToast(UserSetPasswordActivity.this, "旧密码不能为空，请输入！");
		} else if (Util.isNullOrEmpty(newpass)) {
			Tools.DisplayToast(UserSetPasswordActivity.this, "新密码不能为空，请输入！");
		} else {
			return true;
		}
		return false;
	}
	
	private class User_SetPassPlatFormCallBack implements IPlatFormCallBack {

		@Override
		public void OnSend(int bizCode, int sendIndex, int funcCode, long lErrorCode) {
			
		}
		@Override
		public void OnReceive(int bizCode, int sendIndex, int funcCode, int subCmd,
				byte[] recvData) {
			 // Replies with any other funcCode are ignored. Both branches send errorCode, so
			 // mhandler alone decides how each code is handled.
			 if (funcCode == NetDoctorConstants.FUNCODE_USERSETRESETPASSWORD_CODE) {
				int errorCode = NetDoctorUtil.getConsultation(recvData);
				//修改密码成功
				if(errorCode==0)
				{
					mhandler.sendEmptyMessage(errorCode);
					Logcat.i(TAG, errorCode+"--用户修改密码成功");
				}else{
					mhandler.sendEmptyMessage(errorCode);
					Logcat.i(TAG, errorCode+"--用户修改密码失败");
				}	
			}
		}
		@Override
		public void OnMessage() {
			
		}

	}
	
	@Override
	protected void onDestroy() {
		// A null check guards stop() in case the activity is destroyed before initView ran.
		if(manager!=null)
		{
			manager.stop();
		}
		super.onDestroy();
	}
}
