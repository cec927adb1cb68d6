/*
 * Shows the logged-in expert's own profile page and its menu. onCreate reads the upgrade data
 * cached by the application, sets up the title bar, loads the local expert and hospital records
 * using the IDs in the "UserLoginInfo" preferences, and then wires the views; initInfo must run
 * before onResume because getExpertInfo uses the manager it creates. Each onResume asks the web
 * API for the expert's name, nickname and counters, parses the reply with fastjson into
 * expertInfoBean, and changeInfo fills the views on the UI thread while a worker thread loads the
 * avatar and posts it to docInfoHandler. Menu rows open web pages under the hospital's doctor-app
 * URL or other activities, a picked image is uploaded as the new avatar, and mhandler drives the
 * upgrade, progress and install dialogs.
 */
package com.calvidor.mhub.netdoctor.my;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.easemob.chatuidemo.bean.ExpertInfoBean;
import com.calvidor.mhub.netdoctor.BaseActivity;
import com.calvidor.mhub.netdoctor.NetDoctorMainApplication;
import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.lib.bean.ExpertInfo;
import com.calvidor.mhub.netdoctor.lib.bean.HospitalInfo;
import com.calvidor.mhub.netdoctor.lib.log.Logcat;
import com.calvidor.mhub.netdoctor.lib.manager.ExpertInfoManager;
import com.calvidor.mhub.netdoctor.lib.manager.HospitalInfoManager;
import com.calvidor.mhub.netdoctor.lib.util.NetDoctorConstants;
import com.calvidor.mhub.netdoctor.lib.util.Preferenceutil;
import com.calvidor.mhub.netdoctor.util.CircleImageView;
import com.calvidor.mhub.netdoctor.util.SharedPreferencesUtils;
import com.calvidor.mhub.netdoctor.util.Tools;
import com.calvidor.mhub.netdoctor.view.CustomProgressDialog;
import com.calvidor.mhub.netdoctor.view.UpgradeTipsDialog;
import com.calvidor.mhub.netdoctor.view.WebviewActivity;
import com.calvidor.mhub.virtual.upgrade.bean.UpgradeData;
import com.calvidor.mhub.virtual.upgrade.bean.UpgradeEntity;
import com.calvidor.zzq.hxsdkhelperlib.GetExpertPartInfoManager;
import com.calvidor.zzq.hxsdkhelperlib.ImpWebServiceCallBack;
import com.calvidor.zzq.hxsdkhelperlib.SetExpertPictureManager;

import java.io.File;
import java.net.URLEncoder;

/**
 * Row clicks are handled by anonymous listeners set in initView; the onClick below matches no view
 * id.
 */
public class MySelfActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = "MySelfActivity";
	/**
	 * Loaded once in initInfo from the locally stored expert record. The profile request, the
	 * upload, the nickname click and the first three menu rows all do nothing while it is null.
	 */
	private ExpertInfo expertInfo = null;
	/**
	 * Relative path of the QR image handler; runnabale appends it to the hospital's doctor-app URL
	 * after a "/".
	 */
	private String imagePATH = "QrCodeHandler.ashx?ecl=M&qz=Zero&size=4";
	/**
	 * Combined with NetDoctorConstants.WEB_ADDRESS and the expert's registration number and name
	 * to form the QR content that runnabale URL-encodes.
	 */
	private String Paramtcontext = "/download/apkdownload.aspx?/Medical/Home/ExpertInformation?from=scanqrcode";
	private CustomProgressDialog dialog;
	private SharedPreferences sharedPreferences = null;
	private HospitalInfo hospitalInfo = null;
	/**
	 * upgradeData and pfUpgradeInfo are read once in onCreate; onClickNetHospitalVersion shows the
	 * upgrade dialog only when both are present.
	 */
	UpgradeData upgradeData = null;
	UpgradeEntity pfUpgradeInfo = null;
	private TextView id_main_title;
	private ImageView id_title_left;
	private TextView id_title_right;

	private CircleImageView id_headPortrait;
	private TextView tv_doc_name;
	private TextView tv_doc_nick_name;
	private TextView tv_ask;
	private TextView tv_menu;
	private TextView tv_fans;
	private TextView tv_complete_info;

	private View item_info;
	private View item_my_score;
	private View item_my_service;
	private View item_my_language;
	private View item_more;

	private GetExpertPartInfoManager getExpertPartInfoManager = null;
	private ExpertInfoBean expertInfoBean = null;
	private SetExpertPictureManager setExpertPictureManager = null;
	/**
	 * Request codes that onActivityResult uses to tell the image picker result from the nickname
	 * editor result.
	 */
	private static final int REQUEST_CODE_LOCAL_IMAGE = 1;
	private static final int REQUEST_CODE_MODIFY_NICK = 2;
	public static final int SHOW_DIALOG = 14;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((NetDoctorMainApplication) getApplication()).addActivity(this);
		// 启动页检查到的新版本
		upgradeData = ((NetDoctorMainApplication) getApplication()).getUpgradeData();
		pfUpgradeInfo = ((NetDoctorMainApplication) getApplication()).getPfUpgradeInfo();

		setContentView(R.layout.myself_page);
		initTitle();
		initInfo();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume rather than once, so counters and the avatar refresh after
		// returning from the nickname editor or a web page.
		getExpertInfo();
	}

	/**
	 * Builds the request URL from the "UserWebApi" preference plus a fixed path and sends the
	 * DrID. It returns without a request or any message when expertInfo is null or the stored API
	 * base is empty.
	 */
	private void getExpertInfo() {
		if (expertInfo != null) {
			String api = (String) SharedPreferencesUtils.get(
					MySelfActivity.this, "UserWebApi", "");
			if (!TextUtils.isEmpty(api)) {
				String webApiUrl = api + "/Specialist/GetExpertPartInfoByDrID";
				int drId = expertInfo.getDrID();
				getExpertPartInfoManager.OnInitExpertInfo(webApiUrl, drId,
						new ImpWebServiceCallBack() {
							@Override
							public void callBack(boolean result, String ErrorMsg) {
								if (result) {
									Log.i(TAG, "获取医生信息成功");
									// On success the reply body arrives in the ErrorMsg argument;
									// it is parsed to a JSONObject, then its toString is parsed
									// again into ExpertInfoBean.
									com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject
											.parseObject(ErrorMsg);
									expertInfoBean = com.alibaba.fastjson.JSONObject
											.parseObject(json.toString(),
													ExpertInfoBean.class);
									changeInfo();
								} else {
									Log.i(TAG, "获取医生信息失败");
								}
							}
						});
			}
		}
	}

	private void changeInfo() {
		// The web callback may arrive off the main thread, so every view update is posted through
		// runOnUiThread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (expertInfoBean != null) {
					// Each refresh starts a new worker thread for the avatar; docInfoRunnable
					// reads expertInfoBean when it runs, so it uses the newest bean.
					new Thread(docInfoRunnable).start();
					if (!TextUtils.isEmpty(expertInfoBean.getExpertName())) {
						String name = expertInfoBean.getExpertName();
						tv_doc_name.setText(name);
					} else {
						tv_doc_name.setText(getResources().getString(
								R.string.none_doc_name));
					}
					if (!TextUtils.isEmpty(expertInfoBean.getExpertNicke())) {
						// The server nickname replaces the one read from Preferenceutil in
						// initView, keeping the same level_name prefix.
						String nickName = getResources().getString(
								R.string.level_name)
								+ expertInfoBean.getExpertNicke();
						tv_doc_nick_name.setText(nickName);
					} else {
						tv_doc_nick_name.setText(getResources().getString(
								R.string.none_doc_nick_name));
					}
					// Counts of zero or below are shown as "0", for example -3 shows "0" while 12
					// shows "12"; the same rule applies to menu and fans below.
					int ask = expertInfoBean.getNetDiagnoseNumber();
					if (ask > 0) {
						tv_ask.setText(String.valueOf(ask));
					} else {
						tv_ask.setText("0");
					}
					int menu = expertInfoBean.getRvpackrecords();
					if (menu > 0) {
						tv_menu.setText(String.valueOf(menu));
					} else {
						tv_menu.setText("0");
					}
					int fans = expertInfoBean.getAttentNumber();
					if (fans > 0) {
						tv_fans.setText(String.valueOf(fans));
					} else {
						tv_fans.setText("0");
					}
					// The hint on the info row appears only after a profile reply has been parsed.
					tv_complete_info.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/* 初始化所需使用的信息 */
	private void initInfo() {
		// Missing IDs default to 0, and the managers are asked for those records as they are.
		sharedPreferences = getSharedPreferences("UserLoginInfo",
				Context.MODE_PRIVATE);
		int ExpertID = sharedPreferences.getInt("ExpertID", 0);
		int HospitalID = sharedPreferences.getInt("HospitalID", 0);
		HospitalInfoManager hospitalInfoManager = new HospitalInfoManager(this);
		hospitalInfo = hospitalInfoManager.getHospiatlInfo(HospitalID);
		ExpertInfoManager expertInfoManager = new ExpertInfoManager(this);
		expertInfo = expertInfoManager.getExpertInfo(ExpertID);
		Logcat.i(TAG, "专家id:" + ExpertID + "医院id:" + HospitalID);

		// The managers are created here, so getExpertInfo and sendPicture rely on initInfo having
		// run in onCreate.
		getExpertPartInfoManager = new GetExpertPartInfoManager(this);
		setExpertPictureManager = new SetExpertPictureManager(this);
	}

	private void initTitle() {
		// 修改部分控件的状态
		View myself_title = findViewById(R.id.myself_title);
		// The shared title bar layout is reused with the back image and right text hidden, leaving
		// only the page title.
		id_title_left = (ImageView) myself_title
				.findViewById(R.id.id_title_left);
		id_title_left.setVisibility(View.GONE);
		id_main_title = (TextView) myself_title
				.findViewById(R.id.id_main_title);
		id_main_title.setText(getResources().getString(R.string.title_myself));
		id_title_right = (TextView) myself_title
				.findViewById(R.id.id_title_right);
		id_title_right.setVisibility(View.GONE);
	}

	private void initView() {
		// The dialog is created up front so closeProgressDialog can call isShowing; on timeout it
		// only shows a toast.
		dialog = CustomProgressDialog.createProgressDialog(this,
				R.style.loading_dialog, CustomProgressDialog.initTimout,
				new CustomProgressDialog.OnTimeOutListener() {
					@Override
					public void onTimeOut(CustomProgressDialog dialog) {
						com.calvidor.mhub.netdoctor.util.Tools.DisplayToast(
								MySelfActivity.this, getResources().getString(
										R.string.loadurltimeout));
					}
				});

		id_headPortrait = (CircleImageView) this
				.findViewById(R.id.id_headPortrait);
		id_headPortrait.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		tv_doc_name = (TextView) findViewById(R.id.tv_doc_name);
		tv_doc_nick_name = (TextView) findViewById(R.id.tv_doc_nick_name);
		tv_doc_nick_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (expertInfo != null) {
					Intent intent = new Intent(MySelfActivity.this,
							ModifyNickActivity.class);
					// ModifyNickActivity gets the DrID and returns the new name under "NickName",
					// handled in onActivityResult.
					intent.putExtra("DrId", expertInfo.getDrID());
					startActivityForResult(intent, REQUEST_CODE_MODIFY_NICK);
				}
			}
		});
		
		// Shows the cached nickname right away, before the server reply arrives.
		String nickName = Preferenceutil.getInstance(this).getNickName();
		tv_doc_nick_name.setText(getResources().getString(R.string.level_name)
				+ nickName);
		
		tv_ask = (TextView) findViewById(R.id.tv_ask);
		tv_menu = (TextView) findViewById(R.id.tv_menu);
		tv_fans = (TextView) findViewById(R.id.tv_fans);

		// The completion hint lives inside the info row's layout, so it is found through
		// item_info.
		tv_complete_info = (TextView) findViewById(R.id.item_info).findViewById(
				R.id.tv_complete_info);

		item_info = findViewById(R.id.item_info);
		((TextView) item_info.findViewById(R.id.id_item_text_title))
				.setText(getResources().getStringArray(R.array.item_myself)[0]);
		item_info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (expertInfo != null) {
					Intent intent = new Intent(MySelfActivity.this,
							WebviewActivity.class);
					// With a doctor-app base B the page opened is
					// B/Specialist/Me/PersonalInfo?fromapp; the score and service rows follow the
					// same pattern.
					intent.putExtra("url", hospitalInfo.getDoctorAppUrl()
							+ "/Specialist/Me/PersonalInfo?fromapp");
					startActivity(intent);
				}
			}
		});

		item_my_score = findViewById(R.id.item_my_score);
		((TextView) item_my_score.findViewById(R.id.id_item_text_title))
				.setText(getResources().getStringArray(R.array.item_myself)[1]);
		item_my_score.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (expertInfo != null) {
					Intent intent = new Intent(MySelfActivity.this,
							WebviewActivity.class);
					String url = hospitalInfo.getDoctorAppUrl()
							+ "/Specialist/Me/MyPerformance?fromapp";
					intent.putExtra("url", url);
					startActivity(intent);
				}
			}
		});

		item_my_service = findViewById(R.id.item_my_service);
		((TextView) item_my_service.findViewById(R.id.id_item_text_title))
				.setText(getResources().getStringArray(R.array.item_myself)[2]);
		item_my_service.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (expertInfo != null) {
					Intent intent = new Intent(MySelfActivity.this,
							WebviewActivity.class);
					String url = hospitalInfo.getDoctorAppUrl()
							+ "/Specialist/Me/MyService?fromapp";
					intent.putExtra("url", url);
					startActivity(intent);
				}
			}
		});

		item_my_language = findViewById(R.id.item_my_language);
		((TextView) item_my_language.findViewById(R.id.id_item_text_title))
				.setText(getResources().getStringArray(R.array.item_myself)[3]);
		// The language and more rows open their activities without checking expertInfo.
		item_my_language.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MySelfActivity.this,
						CommonLanguageActivity.class));
			}
		});

		item_more = findViewById(R.id.item_more);
		((TextView) item_more.findViewById(R.id.id_item_text_title))
				.setText(getResources().getStringArray(R.array.item_myself)[4]);
		item_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MySelfActivity.this, MoreActivity.class));
			}
		});
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * Below KitKat a GET_CONTENT chooser for any image type is used, otherwise ACTION_PICK on
	 * external media images; the result returns under REQUEST_CODE_LOCAL_IMAGE.
	 */
	private void setExpertHeadImage() {
		Intent intent;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL_IMAGE);
	}

	/**
	 * Resolves the picked Uri to a file path and uploads the file only when it exists and is not
	 * empty. Success closes the wait dialog, shows a toast and calls getExpertInfo so the new
	 * avatar is reloaded; failure closes the dialog and shows the failure text.
	 */
	private void sendPicture(Uri uri) {
		if (expertInfo != null) {
			String api = (String) SharedPreferencesUtils.get(
					MySelfActivity.this, "UserWebApi", "");
			// With no stored API base the upload ends at once with the failure toast, closing any
			// wait dialog.
			if (TextUtils.isEmpty(api)) {
				com.easemob.applib.utils.Tools.closeProgressDialog();
				com.easemob.applib.utils.Tools.DisplayToast(this, getResources().getString(R.string.string_picture_set_fail), false);
			} else {
				String webApiUrl = api + "/Specialist/UpdateExpertPicture";
				Log.i(TAG, "上传头像的地址是：" + webApiUrl);
				int ExpertID = expertInfo.getExpertID();
				String fileName = Tools.getRealPathFromURI(
						getContentResolver(), uri);
				final File imageFile = new File(fileName);
				if (imageFile.exists() && imageFile.length() != 0) {

					// 15 * 1000 = 15000 ms, the time limit passed to the wait dialog.
					int time = 15 * 1000;
					com.easemob.applib.utils.Tools.showProgressDialogSelfTime(MySelfActivity.this, time, false, getResources().getString(R.string.normal_dialog_wait));
					setExpertPictureManager.OnInitSetExpertPicture(webApiUrl,
							ExpertID, imageFile, new ImpWebServiceCallBack() {
								@Override
								public void callBack(boolean result,
										String ErrorMsg) {
									if (result) {
										Log.i(TAG, "上传医生头像成功");
										com.easemob.applib.utils.Tools.closeProgressDialog();
										// A non-null reply text from the server is shown as is;
										// otherwise the stock success string is used.
										if(ErrorMsg != null)
											com.easemob.applib.utils.Tools.DisplayToast(MySelfActivity.this, ErrorMsg, true);
										else
											com.easemob.applib.utils.Tools.DisplayToast(MySelfActivity.this, getResources().getString(R.string.string_picture_set_success), true);
												
										getExpertInfo();
									} else {
										Log.i(TAG, "上传医生头像失败");
										com.easemob.applib.utils.Tools.closeProgressDialog();
										com.easemob.applib.utils.Tools.DisplayToast(MySelfActivity.this, getResources().getString(R.string.string_picture_set_fail), false);
									}
								}
							});
				} else {
					com.easemob.applib.utils.Tools.DisplayToast(this, getResources().getString(R.string.string_picture_no_exist), false);
				}
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled for either request; a cancelled picker or editor leaves
		// everything unchanged.
		if (requestCode == REQUEST_CODE_LOCAL_IMAGE) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				sendPicture(uri);
			}
		} else if (requestCode == REQUEST_CODE_MODIFY_NICK && resultCode == RESULT_OK) {
			String nickName = data.getStringExtra("NickName");
			// The new nickname is saved so the next initView reads it from Preferenceutil, and it
			// is shown now with the level_name prefix.
			Preferenceutil.getInstance(this).setNickName(nickName);
			tv_doc_nick_name.setText(getResources().getString(R.string.level_name)
					+ nickName);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so this page does not close on back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	public void onClickNetHospitalVersion(View view) {
		// When either upgrade object is missing, a toast says the app is already the latest
		// version.
		if (pfUpgradeInfo == null || upgradeData == null) {
			com.easemob.applib.utils.Tools.DisplayToast(getApplicationContext(), "已是最新版本", false);
			return;
		}
		String version = pfUpgradeInfo.getVersion();
        String currentVersion = upgradeData.getCurrentVersion();
        // String.compareTo compares character by character, for example "2.1" against "2.0" gives
        // a positive result and posts the tips dialog; equal or lower versions do nothing and show
        // no toast.
        if (!version.equals("") && version.compareTo(currentVersion) > 0) {
        	Message message = mhandler.obtainMessage();
            message.what = UpgradeTipsDialog.SHOW_TIPS_DIALOG;
            message.obj = pfUpgradeInfo;
            mhandler.sendMessage(message);
		}
	}
	
	/**
	 * Created during construction on the main thread, so messages are handled there. It is passed
	 * to UpgradeTipsDialog, and it also handles UPDATE_PROGRESS with a Double and
	 * SHOW_INSTALL_DIALOG.
	 */
	private Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
      
            // Both what 0 (runnabale's bitmap) and -1 (its failure) end here by closing the
            // progress dialog, as does any unknown code.
            case 0:
                closeProgressDialog();
                break;
                
            case UpgradeTipsDialog.SHOW_TIPS_DIALOG: // 升级提示信息
                UpgradeEntity pfUpgradeInfos = (UpgradeEntity)msg.obj;
                // upgradeData is non-null here because onClickNetHospitalVersion checks it before
                // posting this message.
                UpgradeTipsDialog.showUpgadeTipsDialog(MySelfActivity.this, pfUpgradeInfos, mhandler, upgradeData.getDownloadUrl());
                break;
            case UpgradeTipsDialog.UPDATE_PROGRESS: // 进度条信息
                UpgradeTipsDialog.updateProgress(MySelfActivity.this, (Double)msg.obj);
                break;
            case UpgradeTipsDialog.SHOW_INSTALL_DIALOG: // 文件下载完成后，安装信息
                // The install dialog uses the pfUpgradeInfo field, not the message object.
                UpgradeTipsDialog.showInstallAppDialog(MySelfActivity.this, pfUpgradeInfo, mhandler);
                break;
            case -1:
                closeProgressDialog();
                break;
            default:
                closeProgressDialog();
                break;
            }
        }
    };
    
    /**
     * Recreates the dialog if it is null, and skips show while the activity is finishing so no
     * window is shown on a closing activity.
     */
    private void showProgressDialog() {
    	if(dialog == null)
    		dialog = CustomProgressDialog.createProgressDialog(this,
				R.style.loading_dialog, CustomProgressDialog.initTimout,
				new CustomProgressDialog.OnTimeOutListener() {
					@Override
					public void onTimeOut(CustomProgressDialog dialog) {
						com.calvidor.mhub.netdoctor.util.Tools.DisplayToast(
								MySelfActivity.this, getResources().getString(
										R.string.loadurltimeout));
					}
				});
        
        if (!isFinishing()) {
            dialog.show(false);
        }
    }
    
    private void closeProgressDialog() {
        // Depends on dialog having been created in initView.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    
    /**
     * Bound to the main thread like mhandler: what 1 carries a Bitmap shown center-cropped, what 0
     * puts back the default user image.
     */
    private Handler docInfoHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                id_headPortrait.setImageResource(R.drawable.ic_default_user);
                break;
            case 1:
                Bitmap bitmap = (Bitmap)msg.obj;
                id_headPortrait.setScaleType(ScaleType.CENTER_CROP);
                id_headPortrait.setImageBitmap(bitmap);
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Runs on the worker thread started in changeInfo; a null bitmap or any exception during the
     * load falls back to the default image.
     */
    private Runnable docInfoRunnable = new Runnable() {
        @Override
        public void run() {
            String expertHeadUrl = expertInfoBean.getExpertPicture();
            Logcat.i(TAG, "头像的地址:" + expertHeadUrl);
            try {
                Bitmap bitmat = Tools.loadImageFromUrl(expertHeadUrl);
                if (bitmat != null) {
                    Message message = docInfoHandler.obtainMessage();
                    message.what = 1;
                    message.obj = bitmat;
                    message.sendToTarget();
                } else {
                    Message message = docInfoHandler.obtainMessage();
                    message.what = 0;
                    message.sendToTarget();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Message message = docInfoHandler.obtainMessage();
                message.what = 0;
                message.sendToTarget();
            }
        }
    };
    
    /**
     * With doctor-app base B the request is B/ + imagePATH + "&content=" + the encoded content.
     * The one-argument URLEncoder.encode uses the platform default charset; the result goes to
     * mhandler as what 0 with the bitmap, or -1 on failure.
     */
    private Runnable runnabale = new Runnable() {
        @Override
        public void run() {
            String doctorAppUrl = hospitalInfo.getDoctorAppUrl();
            String path = doctorAppUrl + "/" + imagePATH;
            String content = NetDoctorConstants.WEB_ADDRESS + Paramtcontext
                    + "&NetHospitalRegNo="
                    + expertInfo.getNetHospitalRegNo() + "&drname=" + expertInfo.getExpertName();
			String imagePath = path + "&content=" + URLEncoder.encode(content);
			Logcat.i(TAG, "拼接完整的二维码图片路径:" + imagePath);
			try {
				Bitmap bitmat = Tools.loadImageFromUrl(imagePath);
				if (bitmat != null) {
					Message message = mhandler.obtainMessage();
					message.what = 0;
					message.obj = bitmat;
					message.sendToTarget();
				} else {
					Message message = mhandler.obtainMessage();
					message.what = -1;
					message.sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message message = mhandler.obtainMessage();
				message.what = -1;
				message.sendToTarget();
			}
        }
    };

	/**
	 * Only delegates to BaseActivity.
	 */
	@Override
	protected void initTitleBar(String title, int titlebarById) {
		super.initTitleBar(title, titlebarById);
	}
}
