/*
 * Lets a logged-in expert add a new stock phrase or change an existing one, with the mode taken
 * from the launching intent. onCreate runs initInfo, initTitle, initView and initData in that
 * order. initData must follow initView because it fills the input box, and it sets isAdd and
 * PhraseId, which the save button reads later. Saving trims the text, rejects empty input, builds
 * an endpoint from the stored "UserWebApi" base address and passes the request to the add or
 * update manager. A successful callback sets a result code for CommonLanguageActivity and closes
 * the screen; a failure keeps it open and shows a toast.
 */
package com.calvidor.mhub.netdoctor.my;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.applib.utils.Tools;
import com.easemob.chatuidemo.utils.SharedPreferencesUtils;
import com.calvidor.mhub.netdoctor.BaseActivity;
import com.calvidor.mhub.netdoctor.NetDoctorMainApplication;
import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.lib.bean.ExpertInfo;
import com.calvidor.mhub.netdoctor.lib.manager.ExpertInfoManager;
import com.calvidor.zzq.hxsdkhelperlib.CommonLanguageAddManager;
import com.calvidor.zzq.hxsdkhelperlib.CommonLanguageUpdateManager;
import com.calvidor.zzq.hxsdkhelperlib.ImpWebServiceCallBack;

/**
 * 专家常用语编辑页面，进行修改和添加
 */
public class CommonLanguageEditActivity extends BaseActivity {
	protected static final String TAG = "CommonLanguageEditActivity";

	

	private Context mContext = this;//上下文

	private ImageView id_title_left; //返回键
	private TextView id_main_title; //编辑常用语页面主标题
	private TextView id_title_right; //保存文字按钮
	
	/**
	 * 专家基本信息类
	 */
	private ExpertInfo expertInfo = null; //登录医生的详细信息
	private SharedPreferences sharedPreferences = null;
	private CommonLanguageAddManager commonLanguageAddManager = null;//添加常用语类
	private CommonLanguageUpdateManager commonLanguageUpdateManager = null;//常用语更新类
	
	/**
	 * Read from the "UserLoginInfo" preferences, or 0 when absent. It is used only to look up
	 * expertInfo.
	 */
	private int ExpertID;//专家ID
	/**
	 * Set once in initData. At click time it decides whether the save button calls addLanguage or
	 * editLanguage.
	 */
	private boolean isAdd;//是否是添加常用语
	/**
	 * Stays -1 when the intent has no "language_data_code". Only editLanguage sends it.
	 */
	private int PhraseId;//编辑常用语的ID
	private EditText et_communlg; //常用语输入框
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NetDoctorMainApplication netDoctorMainApplication = (NetDoctorMainApplication) getApplication();
		netDoctorMainApplication.addActivity(this);
		
		setContentView(R.layout.activtiy_common_language_edit);
		
		// initInfo runs first so the managers and expertInfo exist before any click handler that
		// uses them is wired.
		initInfo();
		
		initTitle();
		
		initView();
		
		initData();
	}

	/**
	 * 
	 * @Description:初始化基本信息
	 */
	private void initInfo() {
		//获取登录用户信息
		sharedPreferences  = getSharedPreferences("UserLoginInfo", MODE_PRIVATE);
		//专家的ID
		ExpertID = sharedPreferences.getInt("ExpertID", 0);

		//专家信息获取类
		ExpertInfoManager expertInfoManager = new ExpertInfoManager(this);
		//获取专家信息
		expertInfo = expertInfoManager.getExpertInfo(ExpertID);
		
		//添加常用语类初始化
		commonLanguageAddManager = new CommonLanguageAddManager(this);

		//常用语更新类的初始化
		commonLanguageUpdateManager = new CommonLanguageUpdateManager(this);
	}

	/**
	 * 
	 * @Description:标题的点击事件
	 */
	private void initTitle() {
		// 找到标题栏
		View common_language_edit_title = findViewById(R.id.common_language_edit_title);

		id_title_left = (ImageView) common_language_edit_title
				.findViewById(R.id.id_title_left);

		id_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 标题内容
		id_main_title = (TextView) common_language_edit_title
				.findViewById(R.id.id_main_title);
		id_main_title.setText(getResources().getString(
				R.string.title_edit_language));

		// 保存按钮
		id_title_right = (TextView) common_language_edit_title
				.findViewById(R.id.id_title_right);
		id_title_right.setText(getResources().getString(
				R.string.edit_language_sava)); // 保存！
		// The listener reads isAdd when clicked, not when registered, so it sees the value
		// initData assigns later in onCreate.
		id_title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isAdd) {//添加常用语
					addLanguage();
				} else {
					editLanguage();
				}
			}
		});

	}

	/**
	 * 
	 * @Description:初始化页面控件
	 */
	private void initView() {
		et_communlg = (EditText) findViewById(R.id.et_communlg);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
			Intent intent = getIntent();
			// A missing flag defaults to false, so an intent without "is_add_language" opens in
			// edit mode and pre-fills the box from "language_data".
			boolean is_add_language = intent.getBooleanExtra("is_add_language", false);
			if(!is_add_language) {
				String language = intent.getStringExtra("language_data");
				et_communlg.setText(language);
				PhraseId = intent.getIntExtra("language_data_code", -1);
				isAdd = false;//不是添加常用语
			}else {
				isAdd = true;//添加常用语
			}
	}
	
	/**
	 * 添加常用语的方法
	 */
	private void addLanguage() {
		// If no expert record was found for ExpertID, a save click in add mode does nothing, with
		// no toast or request.
		if (expertInfo != null) {
			// The new phrase is tied to the DrID of the cached expert record, not to the ExpertID
			// read from preferences.
			int DrId = expertInfo.getDrID();
			String Content = et_communlg.getText().toString().trim();  //常用语内容
			if (TextUtils.isEmpty(Content)) {
				Tools.DisplayToast(this, getResources().getString(R.string.string_no_language_content), false);
			} else {
				//api
				String api = (String) SharedPreferencesUtils.get(CommonLanguageEditActivity.this,
						"UserWebApi", "");
				// An empty base address stops here, before the progress dialog is shown. The
				// add-failed toast appears and the screen stays open for another try.
				if (TextUtils.isEmpty(api)) {
					Tools.closeProgressDialog();
					Tools.DisplayToast(this, getResources().getString(R.string.string_add_language_fail), false);
				} else {
					// With a stored base of X, the request goes to X/Specialist/Insert.
					String webApiUrl = api + "/Specialist/Insert";//api地址
					Log.i(TAG, "添加常用语的地址是：" + webApiUrl);
					
					// The dialog is given 15000 ms, 15 seconds, as its time value and stays up
					// until the callback closes it.
					Tools.showProgressDialogSelfTime(this, 15000L, false, getResources().getString(R.string.normal_dialog_wait));
					commonLanguageAddManager.OnInitAddLanguage(webApiUrl, DrId, Content, new  ImpWebServiceCallBack() {
						
						@Override
						public void callBack(boolean result, String ErrorMsg) {
							if (result) {
								Log.i(TAG, "添加常用语成功");
								
								// Only a null message falls back to the standard success text. Any
								// non-null message, including an empty one, is shown as is.
								if(ErrorMsg == null) {
									Tools.DisplayToast(CommonLanguageEditActivity.this, getResources().getString(R.string.string_add_language_success), true);
								} else {
									Tools.DisplayToast(CommonLanguageEditActivity.this, ErrorMsg, true);
								}
								//结束对话框
								Tools.closeProgressDialog();
								
								Intent intent = new Intent();
								//RESULT_CODE：1
								CommonLanguageEditActivity.this.setResult(CommonLanguageActivity.RESULT_CODE_ADD, intent);
								finish();
								
							} else {
								Log.i(TAG, "添加常用语失败");
								//结束对话框
								Tools.closeProgressDialog();
								Tools.DisplayToast(CommonLanguageEditActivity.this, getResources().getString(R.string.string_add_language_fail), false);
							}
						}
					});
					
				}
			}
		}
	}
	
	/**
	 * 编辑常用语
	 */
	private void editLanguage() {
		// Edit mode does not check expertInfo. It sends only the trimmed text and PhraseId,
		// without a doctor ID.
		String Content = et_communlg.getText().toString().trim();  //常用语内容
		if (TextUtils.isEmpty(Content)) {
			Tools.DisplayToast(this, getResources().getString(R.string.string_no_language_content), false);
		} else {
			//api
			String api = (String) SharedPreferencesUtils.get(CommonLanguageEditActivity.this,
					"UserWebApi", "");
			if (TextUtils.isEmpty(api)) {
				Tools.closeProgressDialog();
				Tools.DisplayToast(this, getResources().getString(R.string.string_update_language_fail), false);
			} else {
				// With a stored base of X, the request goes to X/Specialist/Update.
				String webApiUrl = api + "/Specialist/Update";//api地址
				
				Tools.showProgressDialogSelfTime(this, 15000, false, getResources().getString(R.string.normal_dialog_wait));
				commonLanguageUpdateManager.OnInitUpdateLanguage(webApiUrl, Content, PhraseId, new  ImpWebServiceCallBack() {
					
					@Override
					public void callBack(boolean result, String ErrorMsg) {
						if (result) {
							Log.i(TAG, "修改常用语成功");
							Tools.closeProgressDialog();
							
							// Unlike addLanguage, both null and an empty message fall back to the
							// standard success text here.
							if (TextUtils.isEmpty(ErrorMsg)) {
								Tools.DisplayToast(CommonLanguageEditActivity.this, getResources().getString(R.string.string_update_language_success), true);
							} else {
								Tools.DisplayToast(CommonLanguageEditActivity.this, ErrorMsg, true);
							}
							
							Intent intent = new Intent();
							//RESULT_CODE：2
							CommonLanguageEditActivity.this.setResult(CommonLanguageActivity.RESULT_CODE_EDIT, intent);
							finish();
						} else {
							Log.i(TAG, "修改常用语失败");
							Tools.closeProgressDialog();
							Tools.DisplayToast(CommonLanguageEditActivity.this, getResources().getString(R.string.string_update_language_fail), false);
						}
					}
					
				});
				
			}
		}
	}

	
}
