/*
 * Screen with one button that starts a chat login for a doctor account. hxLogin first checks the
 * network and only shows a toast when there is none. Otherwise it builds a LoginHx with a fixed
 * prefix and id and starts it with a listener. On success the listener closes this screen and
 * opens the group list.
 */
package com.calvidor.mhub.netdoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.easemob.applib.controller.LoginHx;
import com.easemob.applib.controller.LoginListener;
import com.easemob.applib.utils.Tools;
import com.easemob.chatuidemo.activity.GroupsActivity;
import com.easemob.chatuidemo.utils.CommonUtils;

public class hxlogin extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hxlogin);
		
		Button btn_hxlogin = (Button) findViewById(R.id.btn_hxlogin);
		btn_hxlogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				hxLogin();
			}
		});
	}
	
	/**
	 * Does nothing beyond the toast when offline, so the user must press the button again.
	 */
	public void hxLogin(){
		if (!CommonUtils.isNetWorkConnected(this)) {
			Tools.DisplayToast(hxlogin.this,
					getResources().getString(R.string.network_isnot_available),
					false);
		} else {
			LoginListener mLoginListener = new LoginListener() {

				@Override
				public void loginSucceed(boolean initFirst) {
					// 进入主页面
					hxlogin.this.finish();
					Intent intent = new Intent(hxlogin.this, GroupsActivity.class);
					// CLEAR_TOP with SINGLE_TOP brings an existing group list to the front and
					// clears the screens above it, rather than stacking a second copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}

				@Override
				public void loginFail(String error) {

				}

			};
			
			String DOCTOR_PREFIX = "doc_";
			int DOCTOR_ID = 2050;
			// The prefix and the id are passed to LoginHx unchanged.
			LoginHx loginHx = new LoginHx(this, DOCTOR_PREFIX, DOCTOR_ID);
			
			// 环信登录
			loginHx.initLogin(mLoginListener);
		}
		
	}
	
}
