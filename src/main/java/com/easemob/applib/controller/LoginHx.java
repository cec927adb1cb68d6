package com.easemob.applib.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.applib.utils.Tools;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;

/**
 * 环信登录: signs in the IM account prefix+id (e.g. "doc_42") and loads its groups from the IM service.
 */
public class LoginHx {
	private String mAccount;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public LoginHx(Context context, String prefix, int id) {
		mAccount = prefix + id;
	}

	public void initLogin(final LoginListener listener) {
		// The IM password of the generated account is the MD5 of its name.
		EMChatManager.getInstance().login(mAccount, Tools.MD5(mAccount), new EMCallBack() {

			@Override
			public void onSuccess() {
				try {
					EMGroupManager.getInstance().getGroupsFromServer();
				} catch (EaseMobException e) {
					onError(-1, e.getMessage());
					return;
				}
				mHandler.post(new Runnable() {
					public void run() {
						listener.loginSucceed(true);
					}
				});
			}

			@Override
			public void onError(int code, final String message) {
				mHandler.post(new Runnable() {
					public void run() {
						listener.loginFail(message);
					}
				});
			}
		});
	}
}
