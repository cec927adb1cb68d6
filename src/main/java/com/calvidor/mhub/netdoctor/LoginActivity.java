/*
 * Runs the doctor login screen. It refills the account and password fields from saved accounts,
 * checks the input, and signs in by loading a hidden WebView; the page in that WebView reports
 * back through LoginJsNotify. A successful result is parsed into stored user info. The expert's
 * details are then fetched from a web API, saved, and used to log into the chat server through
 * hxLogin, which finishes this screen and opens DoctorMainActivity. Lock flags stop the account
 * watcher, the password key listener and the dropdown from wiping a filled password. Rapid taps on
 * the logo are counted with a Timer and the main handler to open the mode switch screen.
 */
package com.calvidor.mhub.netdoctor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zentalia.ChangeModeActivity;
import com.easemob.applib.controller.Constant;
import com.easemob.applib.controller.LoginHx;
import com.easemob.applib.controller.LoginListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.bean.ExpertInfoBean;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.calvidor.mhub.netdoctor.adapter.LoginAccountAdapter;
import com.calvidor.mhub.netdoctor.inquiry.MessageService;
import com.calvidor.mhub.netdoctor.lib.NetDoctorBaseApplication;
import com.calvidor.mhub.netdoctor.lib.bean.ExpertInfo;
import com.calvidor.mhub.netdoctor.lib.bean.HospitalInfo;
import com.calvidor.mhub.netdoctor.lib.bean.LoginAccount;
import com.calvidor.mhub.netdoctor.lib.bean.LoginUserInfo;
import com.calvidor.mhub.netdoctor.lib.bean.UserInfo;
import com.calvidor.mhub.netdoctor.lib.log.Logcat;
import com.calvidor.mhub.netdoctor.lib.manager.ExpertInfoManager;
import com.calvidor.mhub.netdoctor.lib.manager.LoginAccountManager;
import com.calvidor.mhub.netdoctor.lib.manager.LoginUserInfoManager;
import com.calvidor.mhub.netdoctor.lib.ui.DialogBox;
import com.calvidor.mhub.netdoctor.lib.util.NetDoctorConstants;
import com.calvidor.mhub.netdoctor.lib.util.NetDoctorUtil;
import com.calvidor.mhub.netdoctor.lib.util.ToolHelp;
import com.calvidor.mhub.netdoctor.util.GetVerSingleton;
import com.calvidor.mhub.netdoctor.util.SharedPreferencesUtils;
import com.calvidor.mhub.netdoctor.util.Tools;
import com.calvidor.mhub.netdoctor.view.CustomProgressDialog;
import com.calvidor.zzq.hxsdkhelperlib.ClientConfig;
import com.calvidor.zzq.hxsdkhelperlib.GetExpertPartInfoManager;
import com.calvidor.zzq.hxsdkhelperlib.HXLoginStateManager;
import com.calvidor.zzq.hxsdkhelperlib.ImpWebServiceCallBack;
import com.calvidor.zzq.hxsdkhelperlib.SingletonApplication;
import com.calvidor.zzq.hxsdkhelperlib.WebConfigaddressManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 登陆界面
 */

public class LoginActivity extends BaseActivity {
	private static final String TAG = "LoginActivity";
	/** 登录用户 **/
	private UserInfo user;

	private EditText healthcareload_edit_account;
	private EditText healthcareload_edit_password;

	private Button healthcareload_page_load;
	private TextView healthcareload_text_one;
	/**
	 * Comes from the "HospitalInfo" intent extra and may be null; while it is null, a login click
	 * only shows a toast, and saved accounts are looked up under hospital id 0.
	 */
	private HospitalInfo stHospital;

	/**
	 * Mirrors the "issave" preference, which defaults to true; after a successful login it decides
	 * whether the password is stored with the account.
	 */
	private boolean isSave;
	private CheckBox agree_cb;
	SharedPreferences sharedPreferences;

	private ImageView iv_logo, iv_login_more_account, iv_login_see_password;
	/**
	 * Time in milliseconds of the previous logo tap, compared with the next tap to decide whether
	 * the tap streak continues.
	 */
	private long firstTime;
	/**
	 * Used twice: as the largest gap between logo taps that still counts as a streak, and as the
	 * delay before the streak is checked.
	 */
	private long interval = 500;
	/**
	 * Length of the current logo tap streak; the handler reads it and resets it to 0.
	 */
	private int count;
	/**
	 * Holds at most one pending check: delay cancels the old timer and task before scheduling new
	 * ones.
	 */
	private Timer delayTimer;
	/**
	 * Message code the timer task sends to mHandler to check the tap count on the main thread.
	 */
	private static final int COUNTNUMBER = 101;
	private CustomProgressDialog dialog;

	private TimerTask task;

	private ExpertInfoManager expertInfoManager;
	private LoginUserInfoManager loginUserInfoManager;

	private TextView tv_forgetPass;

	// 用户名密码自动补全界面
	private LoginAccountAdapter loginAccountAdapter;
	/**
	 * Created lazily on the first dropdown click, so it stays null until then.
	 */
	private ListPopupWindow accountListView;
	private LoginAccountManager loginAccountManager;

	/**
	 * Built in LoadMember alongside the SSO address, but only written to the log; the SSO address
	 * is the one loaded.
	 */
	private String oldWebUrl;

	/**
	 * Replaced on every login attempt and destroyed both before replacement and in onDestroy.
	 */
	private WebView mWebView;
	/**
	 * 是否锁定用户名有变化监听的密码显示，在用户选择下拉列表后加锁，防止选择下拉列表的同时，用户名内容变化把密码变空
	 */
	private boolean accountLock;
	/**
	 * Set once the user presses a key in the password field; after that, typing an unknown account
	 * no longer clears the password. It is cleared when a saved account fills the fields.
	 */
	private boolean passwordLock;
	/**
	 * Current visibility state of the password: true means plain text is shown.
	 */
	private boolean seePasswordClick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NetDoctorMainApplication) getApplication()).addActivity(this);
		String key = EMChat.getInstance().getAppkey();
		Logcat.i("app key : ", key);
		setContentView(R.layout.login_page);

		expertInfoManager = new ExpertInfoManager(this);

		// When the hospital is present it is also handed to ToolHelp, so other screens can read
		// it.
		stHospital = (HospitalInfo) getIntent().getSerializableExtra(
				"HospitalInfo");
		if (stHospital != null)
			ToolHelp.getInstance().setStHospital(stHospital);
		initInfo();
		initView();

		if (stHospital != null) {
			Logcat.i(TAG, "获取医院信息:" + stHospital.toString());
		} else
			Logcat.i(TAG, "获取医院信息: is null");
		Tools.CloseInputMethod(this);
		// The web address configuration is only started when a hospital is known; the login click
		// calls OnInit again if isSuccess is still false.
		webconfig = new WebConfigaddressManager(this);
		if (stHospital != null)
			webconfig.OnInit(NetDoctorConstants.WEB_ADDRESS,
					stHospital.getHospitalID());
	}

	private void initInfo() {
		loginUserInfoManager = new LoginUserInfoManager(this);
		getExpertPartInfoManager = new GetExpertPartInfoManager(this);
	}

	private GetExpertPartInfoManager getExpertPartInfoManager = null;

	private void initView() {

		// The dialog times out on its own and shows a load timeout toast; callers still dismiss it
		// on each failure path they handle.
		dialog = CustomProgressDialog.createProgressDialog(this,
				R.style.loading_dialog, CustomProgressDialog.initTimout,
				new CustomProgressDialog.OnTimeOutListener() {
					@Override
					public void onTimeOut(CustomProgressDialog dialog) {
						Tools.DisplayToast(
								LoginActivity.this,
								getResources().getString(
										R.string.loadurltimeout));
					}
				});

		/** 获取系统存储的登录信息 **/
		sharedPreferences = getSharedPreferences("UserLoginInfo", Context.MODE_PRIVATE);

		// Absent preference means true, so the remember box starts checked on first use.
		isSave = sharedPreferences.getBoolean("issave", true);

		/** 获取控件实例 **/
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		// A tap within 500 ms of the previous one extends the streak; a slower tap restarts it at
		// 1. Each tap reschedules the check, so the check runs 500 ms after the last tap. Example:
		// five taps 300 ms apart give count 5, and half a second later the handler opens
		// ChangeModeActivity.
		iv_logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				long secondTime = System.currentTimeMillis();
				if (secondTime - firstTime <= interval) {
					++count;
				} else {
					count = 1;
				}
				delay();
				firstTime = secondTime;
			}
		});

		iv_login_more_account = (ImageView) findViewById(R.id.iv_login_more_account);
		iv_login_more_account.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The keyboard is hidden first, and the popup is shown 100 ms later through
				// mHandler.
				hideSoftBoard();
				if (accountListView == null) {
					initAccountListView();
				}
				if (accountListView != null) {
					// Reloads the list, capped at 5 saved accounts, each time so that newly saved
					// accounts appear.
					loginAccountAdapter.updateItem(loginAccountManager
							.getLoginAccountByLimit(5));
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							accountListView.show();
						}
					}, 100);
				}
			}

		});

		iv_login_see_password = (ImageView) findViewById(R.id.iv_login_see_password);
		iv_login_see_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches between plain and masked text and swaps the eye icon to match. The
				// cursor is then moved back to the end of the text.
				if (!seePasswordClick) {
					healthcareload_edit_password
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					iv_login_see_password
							.setImageResource(R.drawable.login_display_activity);
				} else {
					healthcareload_edit_password
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					iv_login_see_password
							.setImageResource(R.drawable.login_display);
				}
				healthcareload_edit_password
						.setSelection(healthcareload_edit_password.getText()
								.length());
				seePasswordClick = !seePasswordClick;
			}
		});

		healthcareload_text_one = (TextView) findViewById(R.id.healthcareload_text_one);

		// The login mode comes from the "ChangeMode" preference, defaulting to official; the
		// hospital name label stays visible only in test mode.
		Integer Mode = (Integer) SharedPreferencesUtils.get(this, "ChangeMode",
				Constant.MODE_official);
		if (Mode != Constant.MODE_TEST) {
			healthcareload_text_one.setVisibility(View.GONE);
		}

		// Saved accounts are kept per mode and per hospital id, using 0 when no hospital is known.
		loginAccountManager = new LoginAccountManager(this, Mode,
				stHospital == null ? 0 : stHospital.getHospitalID());
		loginAccountAdapter = new LoginAccountAdapter(this, null,
				loginAccountManager);

		if (stHospital != null) {
			healthcareload_text_one.setText(stHospital.getHospitalName());
		}

		healthcareload_edit_account = (EditText) findViewById(R.id.healthcareload_edit_account);
		healthcareload_edit_password = (EditText) findViewById(R.id.healthcareload_edit_password);

		agree_cb = (CheckBox) findViewById(R.id.agree_cb);

		// Prefills the fields with the first account of the saved list, if there is one.
		List<LoginAccount> list = loginAccountManager
				.getLoginAccountByLimit(5);
		if (list != null && !list.isEmpty()) {
			setNamePwd(list.get(0).getUsername(), list.get(0).getPassword());
		}
		healthcareload_edit_account.addTextChangedListener(new TextWatcher() {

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
				// While accountLock is set, text set by setNamePwd is ignored. Otherwise an exact
				// username match fills both fields. A name with no match clears the password
				// unless the user has already started editing the password.
				if (!accountLock) {
					LoginAccount loginAccount = loginAccountManager
							.getLoginAccountByUsername(s.toString());
					if (loginAccount != null) {
						setNamePwd(loginAccount.getUsername(),
								loginAccount.getPassword());
					} else {
						if (!passwordLock) {
							healthcareload_edit_password.setText(null);
						}
					}
				}
			}
		});
		healthcareload_edit_account.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Any key press in the account field releases accountLock, so typed changes are
				// looked up again. Returning false lets the key reach the field.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					accountLock = false;
				}
				return false;
			}
		});

		healthcareload_edit_password
				.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Only the first key press after a refill takes this branch. If that key
						// is delete, the whole refilled password is cleared rather than a single
						// character; for example, one backspace on a saved password empties the
						// field.
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if (!passwordLock) {
								passwordLock = true;
								if (keyCode == KeyEvent.KEYCODE_DEL) {
									healthcareload_edit_password.setText(null);
								}
							}
						}
						return false;
					}
				});
		// The box is set before its change listener is attached, so this does not write the
		// preference again.
		if (isSave) {
			this.agree_cb.setChecked(true);
		} else {
			this.agree_cb.setChecked(false);
		}

		healthcareload_page_load = (Button) findViewById(R.id.healthcareload_page_load);
		healthcareload_page_load.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String Account = healthcareload_edit_account.getText()
						.toString().trim();
				String Password = healthcareload_edit_password.getText()
						.toString().trim();
				int changeMode = (Integer) SharedPreferencesUtils.get(
						getApplicationContext(), "ChangeMode", Constant.MODE_official);
				// A special password with an empty account, outside official mode, opens the
				// hospital chooser instead of logging in and closes this screen.
				if (Password.equals(NetDoctorConstants.CHANGE_HOSPITAL_MODE) && changeMode != Constant.MODE_official
						&& TextUtils.isEmpty(Account)) {
					Intent intent = new Intent(LoginActivity.this,
							ChooseHospitalInfoActivity.class);
					startActivity(intent);
					finish();
				} else {
					// Login continues only when the input check returns true; the check shows its
					// own feedback otherwise.
					boolean isNull = Tools.CheckingLoginInfo(LoginActivity.this,Account, Password);
					if (isNull) {
						if (stHospital == null) {
							Tools.DisplayToast(LoginActivity.this,
									"获取不到医院相关信息,请重新退出登录获取!", false);
						} else {
							user = new UserInfo(Account, Password, isSave,
									stHospital);
							// Retries the web address configuration if the attempt made in
							// onCreate did not succeed.
							if (!webconfig.isSuccess) {
								webconfig.OnInit(
										NetDoctorConstants.WEB_ADDRESS,
										stHospital.getHospitalID());
							}
							LoadMember(user);
						}
					}
				}
			}
		});

		// Each toggle is written to preferences at once, so the choice survives even if the login
		// fails.
		agree_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					isSave = true;
					sharedPreferences.edit().putBoolean("issave", true)
							.commit();
				} else {
					isSave = false;
					sharedPreferences.edit().putBoolean("issave", false)
							.commit();
				}
			}
		});

		tv_forgetPass = (TextView) findViewById(R.id.tv_forgetPass);
		tv_forgetPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,
						ForgetPasswordActivity.class));
			}
		});
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public void LoadMember(UserInfo user) {
		// 获取版本
		String ver = Tools.getVersionName(LoginActivity.this);
		// Drops the last dot segment of the version name; for example, "2.3.1" becomes "2.3".
		int site = ver.lastIndexOf(".");// 获取最后一个.的位置
		ver = ver.substring(0, site);
		// The channel id defaults to an empty string when it was never stored.
		String channelId = (String) SharedPreferencesUtils.get(LoginActivity.this, "channelId", "");
	
		// Showing a dialog on a finishing activity would fail, so the dialog is skipped in that
		// case.
		if (!LoginActivity.this.isFinishing()) {
			dialog.show(false);
		}
		oldWebUrl = NetDoctorUtil.redirect(user, stHospital.getDoctorAppUrl(),ver);
		Logcat.i(TAG, "旧的登陆地址：" + oldWebUrl);

		final String webUrlWithSso = NetDoctorUtil.redirectWithSso(user,
				stHospital.getDoctorAppUrl(), ver, channelId);
		Logcat.i(TAG, "新的登陆地址：" + webUrlWithSso);
		
		// Only one login WebView exists at a time; the previous one is destroyed before a new one
		// is made.
		if (mWebView != null) {
			mWebView.destroy();
		}
		// The WebView is never added to the layout. It runs the page's JavaScript, and this
		// activity is exposed to the page as "android" so the page can call LoginJsNotify.
		mWebView = new WebView(this);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(this, "android");
		// The load is posted to the main thread handler, so it runs after the current click
		// handler returns.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl(webUrlWithSso);
			}
		});
	}

	/**
	 * Entry point called by the page's JavaScript with the login result string. The WebView calls
	 * such methods on its own thread, not on the main thread.
	 */
	@JavascriptInterface
	public void LoginJsNotify(String result) {
		Logcat.i(TAG, "LoginJsNotify result =" + result);
		newLogin(result);
	}

	private void newLogin(String result) {
		// A result of 0 means success. A result of -1 or -3 shows one message and -2 shows
		// another. Any other nonzero code dismisses the dialog without a message.
		int isSuccess = NetDoctorUtil.parseJosnServerInfoSso(result,
				stHospital.getHospitalID(), LoginActivity.this);
		if (isSuccess == 0) {
			// 保存医院站点URL地址
			ClientConfig.getInstance(LoginActivity.this).saveHospitalSiteUrl(
					stHospital.getDoctorAppUrl());
			// 获取用户信息
			final LoginUserInfo loginUserInfo = loginUserInfoManager.getLoginUserInfo();
			if (loginUserInfo != null) {
				String userWebApi = (String) SharedPreferencesUtils.get(this, "UserWebApi", "");
				// The expert lookup needs the "UserWebApi" base address from preferences; without
				// it the login stops here.
				if (TextUtils.isEmpty(userWebApi)) {
					dialog.dismiss();
					Log.e(TAG, "获取UserApi失败");
					Tools.DisplayToast(LoginActivity.this, getResources()
							.getString(R.string.login_fail_get_data_fail),
							false);
					return;
				}

				// The endpoint is the stored base address with the expert lookup path appended.
				String specialistApi = userWebApi +  "/Specialist/GetExpertPartInfoByDrID";
				getExpertPartInfoManager.OnInitExpertInfo(specialistApi,
						loginUserInfo.getId(), new ImpWebServiceCallBack() {
							@Override
							public void callBack(boolean result,
									String ErrorMsg) {
								// On success the second argument carries the JSON body, not an
								// error text, and it must be non-empty. The body is parsed into
								// ExpertInfoBean to get the expert id.
								if (result) {
									if (!TextUtils.isEmpty(ErrorMsg)) {
										JSONObject json = JSONObject.parseObject(ErrorMsg);
										ExpertInfoBean expertInfoBean = JSONObject
												.parseObject(json.toString(),ExpertInfoBean.class);

										// The expert id and the doctor id are stored in several
										// places: the local ExpertInfo store, ToolHelp, and the
										// "get_doc_id" and "ExpertID" preferences.
										ExpertInfo stExpertInfo = new ExpertInfo();
										final int ExpertID = expertInfoBean.getExpertID();

										stExpertInfo.setExpertID(ExpertID);
										stExpertInfo.setDrID(loginUserInfo.getId());
										SharedPreferencesUtils.put(LoginActivity.this,"get_doc_id", loginUserInfo.getId());
										ToolHelp.getInstance().setExpertID(ExpertID);
										sharedPreferences.edit().putInt("ExpertID", ExpertID).commit();

										ExpertInfoManager expertInfoManager = new ExpertInfoManager(LoginActivity.this);
										expertInfoManager.saveExpertInfo(stExpertInfo);// 保存专家信息
										sharedPreferences.edit().putInt("HospitalID", user.getmHospitalInfo().getHospitalID()).commit();

										// The password is saved only when remember is checked;
										// otherwise an empty string is saved, and setNamePwd
										// leaves the password field untouched for empty passwords.
										LoginAccount loginAccount = new LoginAccount(user.getAccount(),isSave ? user.getPassword() : "");
										loginAccountManager.saveLoginAccount(loginAccount);

										GetVerSingleton.getInstance().saveCurrentVersion(
														LoginActivity.this,"com.calvidor.mhub.netdoctor");
										Intent sevice = new Intent(LoginActivity.this, MessageService.class);
										startService(sevice);// 启动检測消息的服务

										// 登陆环信服务器
										ExpertInfo stInfo = expertInfoManager.getExpertInfo(ExpertID);
										if (stInfo != null) {
											int docID = expertInfoManager.getExpertInfo(ExpertID).getDrID();
											hxLogin(docID);
											SingletonApplication.getInstance()
													.setSearchUrl(stHospital.getDoctorAppUrl());
										} else {
											dialog.dismiss();
											Tools.DisplayToast(LoginActivity.this,getResources().getString(R.string.can_not_get_expert_info),false);
											Logcat.i(TAG, "根据专家id获取不到专家的信息ExpertID=" + ExpertID);
										}
									} else {
										dialog.dismiss();
										Log.e(TAG, "获取获取专家信息失败");
										Tools.DisplayToast(LoginActivity.this,getResources().getString(R.string.login_fail_get_data_fail),false);
									}
								} else {
									dialog.dismiss();
									Log.e(TAG, "获取获取专家信息失败");
									Tools.DisplayToast(LoginActivity.this,getResources().getString(R.string.login_fail_get_data_fail),false);
								}
							}
						});
			} else {
				dialog.dismiss();
				Tools.DisplayToast(LoginActivity.this, getResources()
						.getString(R.string.login_fail_get_data_fail), false);
			}
		} else {
			dialog.dismiss();
			if (isSuccess == -1) {
				Tools.DisplayToast(LoginActivity.this, getResources()
						.getString(R.string.login_fail_1_or_3), false);
			} else if (isSuccess == -2) {
				Tools.DisplayToast(LoginActivity.this,
						getResources().getString(R.string.login_fail_2), false);
			} else if (isSuccess == -3) {
				Tools.DisplayToast(LoginActivity.this, getResources()
						.getString(R.string.login_fail_1_or_3), false);
			}
		}
	}

	/**
	 * Handles a result string with a different set of codes: -2 means bad account, -3 bad
	 * password, -4 locked account, and any other nonzero code gives a generic message. It stores
	 * the account and hospital id, and the password only when remember is checked. The expert id
	 * is read from preferences, defaulting to 0.
	 */
	private void oldLogin(String result) {
		// 解析返回信息值
		int iSuccess = NetDoctorUtil.parseJosnServerInfo(result,
				stHospital.getHospitalID(), LoginActivity.this);
		// 用户信息获取正确
		if (iSuccess == 0) {
			// 保存医院站点URL地址
			ClientConfig.getInstance(LoginActivity.this).saveHospitalSiteUrl(
					stHospital.getDoctorAppUrl());
			// 是否记住密码
			if (isSave) {
				sharedPreferences.edit()
						.putString("Account", user.getAccount()).commit();
				sharedPreferences.edit()
						.putString("Password", user.getPassword()).commit();
				sharedPreferences
						.edit()
						.putInt("HospitalID",
								user.getmHospitalInfo().getHospitalID())
						.commit();
			} else {
				sharedPreferences.edit()
						.putString("Account", user.getAccount()).commit();
				sharedPreferences.edit().putString("Password", null).commit();
				sharedPreferences
						.edit()
						.putInt("HospitalID",
								user.getmHospitalInfo().getHospitalID())
						.commit();
			}
			// 将当前版本保存到sharepreference
			GetVerSingleton.getInstance().saveCurrentVersion(
					LoginActivity.this, "com.calvidor.mhub.netdoctor");// 获取当前的版本信息
			Intent sevice = new Intent(LoginActivity.this,
					MessageService.class);
			startService(sevice);// 启动检測消息的服务
			// This local manager shadows the webconfig field, so the field keeps its earlier
			// state.
			WebConfigaddressManager webconfig = new WebConfigaddressManager(
					LoginActivity.this);
			webconfig.OnInit(NetDoctorConstants.WEB_ADDRESS,
					stHospital.getHospitalID());
			int ExpertID = sharedPreferences.getInt("ExpertID", 0);
			// 登陆环信服务器
			ExpertInfo stInfo = expertInfoManager.getExpertInfo(ExpertID);
			if (stInfo != null) {
				int docID = expertInfoManager.getExpertInfo(ExpertID).getDrID();
				hxLogin(docID);
				SingletonApplication.getInstance().setSearchUrl(
						stHospital.getDoctorAppUrl());
			} else {
				dialog.dismiss();
				Tools.DisplayToast(LoginActivity.this, getResources().getString(
						R.string.can_not_get_expert_info), false);
				Logcat.i(TAG, "根据专家id获取不到专家的信息ExpertID=" + ExpertID);
			}
		} else {
			dialog.dismiss();
			if (iSuccess == -2) {
				Tools.DisplayToast(LoginActivity.this,
						getResources().getString(R.string.accounterror), false);
			} else if (iSuccess == -3) {
				Tools.DisplayToast(LoginActivity.this, getResources().getString(
						R.string.passworderror), false);
			} else if (iSuccess == -4) {
				Tools.DisplayToast(LoginActivity.this, getResources().getString(
						R.string.accountlocked), false);
			} else {
				Tools.DisplayToast(LoginActivity.this,
						getResources()
								.getString(R.string.healthcareload_page_bindmsg_six),
						false);
			}
		}
	}

	/** 屏蔽掉返回键 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed and passed to Tools.ExistSystem instead of closing this screen; all
		// other keys take the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Tools.ExistSystem(LoginActivity.this);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// The hidden WebView is torn down before the activity finishes being destroyed.
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}

	private void delay() {
		// Both the old task and its timer are cancelled, so only the newest schedule can fire. A
		// new Timer is needed each time because a cancelled Timer cannot schedule again.
		if (task != null) {
			task.cancel();
			delayTimer.cancel();
		}
		task = new TimerTask() {
			@Override
			public void run() {
				// The task runs on the timer's thread, so it only sends a message and leaves the
				// work to mHandler on the main thread.
				mHandler.obtainMessage(COUNTNUMBER).sendToTarget();
			}
		};
		delayTimer = new Timer();
		delayTimer.schedule(task, interval);
	}

	/**
	 * 进入测试模式弹窗
	 */
	private void showTestMode() {
		final DialogBox dialogBox = new DialogBox(LoginActivity.this, 0);
		dialogBox.setTitle(getResources().getString(R.string.prompt));
		dialogBox.setMessage(getResources().getString(R.string.testmode));
		dialogBox.getClickedState(new DialogBox.OnStateListener() {
			@Override
			public void OnClick(String clickedButton) {
				// Confirming stores the "testMode" flag, then closes this screen, exits the
				// application and ends the process.
				if (clickedButton.equals("PositiveButton")) {
					SharedPreferencesUtils.put(getApplicationContext(),
							"testMode", true);
					dialogBox.Close();
					LoginActivity.this.finish();
					((NetDoctorBaseApplication) getApplication()).exit(null);
					System.exit(0);
				} else {
					dialogBox.Close();
				}
			}
		});
		dialogBox.setBtnVisible(2, View.GONE);
		dialogBox.show();
	}

	/**
	 * Created during activity construction, so it is tied to the main thread's looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COUNTNUMBER:
				// 连续点击logo五次及以上进入模式切换
				if (count != 1 && count >= 5) {
					Intent intent = new Intent(LoginActivity.this,
							ChangeModeActivity.class);
					LoginActivity.this.startActivity(intent);
				}
				delayTimer.cancel();
				count = 0;
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void initTitleBar(String title, int titlebarById) {
		super.initTitleBar(title, titlebarById);
	}

	private WebConfigaddressManager webconfig = null;

	/**
	 * 环信即时通讯登陆
	 */
	public void hxLogin(final int docId) {
		// Without a network connection only a toast is shown, and the progress dialog is left as
		// it is.
		if (!CommonUtils.isNetWorkConnected(this)) {
			com.easemob.applib.utils.Tools.DisplayToast(LoginActivity.this,
					getResources().getString(R.string.network_isnot_available),
					false);
		} else {
			final HXLoginStateManager stateManager = new HXLoginStateManager(
					this);
			LoginListener mLoginListener = new LoginListener() {

				@Override
				public void loginSucceed(boolean state) {
					// A failed nickname update is only logged and does not stop the login.
					boolean updatenick = EMChatManager.getInstance()
							.updateCurrentUserNick(
									SingletonApplication.getInstance()
											.getCurrentUserNick().trim());
					if (!updatenick) {
						Log.e(TAG, "update current user nick fail");
					}
					dialog.dismiss();
					LoginActivity.this.finish();
					// The chat login state is recorded before the main screen opens. CLEAR_TOP
					// with SINGLE_TOP reuses an existing DoctorMainActivity instead of stacking a
					// second one.
					stateManager.setLoginState(true, "hxlogin success");
					Intent intent = new Intent(LoginActivity.this,
							DoctorMainActivity.class);
					intent.putExtra("HospitalInfo", stHospital);
					intent.putExtra("DocId", docId);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					runOnUiThread(new Runnable() {
						public void run() {
							Tools.DisplayToast(
									getApplicationContext(),
									getResources().getString(
											R.string.healthcareload_page_bindmsg_one),
									true);
						}
					});
				}

				@Override
				public void loginFail(String msg) {
					// A chat login failure still opens the main screen with the same extras; only
					// the recorded state, false with the message, differs from the success case.
					dialog.dismiss();
					LoginActivity.this.finish();
					stateManager.setLoginState(false, msg);
					Intent intent = new Intent(LoginActivity.this,
							DoctorMainActivity.class);
					intent.putExtra("HospitalInfo", stHospital);
					intent.putExtra("DocId", docId);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			};
			// The chat account is identified by the "doc_" prefix and the doctor id.
			LoginHx mLoginHx = new LoginHx(this, "doc_", docId);
			mLoginHx.initLogin(mLoginListener);
		}
	}

	/**
	 * 用户名和密码填充
	 * 
	 * @param username
	 * @param psw
	 */
	private void setNamePwd(String username, String psw) {
		// accountLock is raised before the account text changes, so the watcher ignores this
		// change. An empty password leaves the password field as it is.
		accountLock = true;
		healthcareload_edit_account.setText(username);
		if (!TextUtils.isEmpty(psw)) {
			passwordLock = false;
			healthcareload_edit_password.setText(psw);
		}
		// Both cursors are moved to the end of the filled text.
		healthcareload_edit_account
				.setSelection(healthcareload_edit_account.getText().length());
		healthcareload_edit_password
				.setSelection(healthcareload_edit_password.getText().length());
	}

	@SuppressLint("NewApi")
	private void initAccountListView() {
		accountListView = new ListPopupWindow(this);
		accountListView.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.layer_list_line));
		accountListView.setAdapter(loginAccountAdapter);
		accountListView.setWidth(ListPopupWindow.WRAP_CONTENT);
		accountListView.setHeight(ListPopupWindow.WRAP_CONTENT);
		// The popup is anchored to the account field, so the list appears next to it.
		accountListView.setAnchorView(healthcareload_edit_account);
		accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				accountListView.dismiss();
				// Selecting an entry resets passwordLock so the chosen account's password is
				// filled. The row id is used as the adapter position.
				if (id >= 0) {
					passwordLock = false;
					LoginAccount account = loginAccountAdapter.getItem((int) id);
					setNamePwd(account.getUsername(), account.getPassword());
				}
			}
		});
	}

	private void hideSoftBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard of whichever view currently has focus.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}
}
