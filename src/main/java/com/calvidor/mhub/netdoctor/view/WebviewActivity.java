/*
 * Shows the doctor app's web pages in a WebView and registers itself with the page script as
 * "android". Pages call back to report the title, current URL and back URL, the inquiry record id,
 * badge counts and voice playback requests. Those calls, network replies and messages from other
 * screens go through one main-thread Handler (mhander, also published as stHandler), which updates
 * the title bar, toasts, progress dialog and page. When a page sets a non-zero inquiry id, a
 * bottom bar lets the doctor send text, a chosen image or a held-down voice recording. Each
 * message becomes a JSON payload sent through WebMananger with function code 1424, and the reply
 * drives the success or failure handling. Link clicks are routed by HelloWebViewClient, back
 * navigation follows the page-supplied backUrl, and EventBus string events refresh the workspace
 * red tips.
 */
package com.calvidor.mhub.netdoctor.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvidor.mhub.netdoctor.DoctorMainActivity;
import com.calvidor.mhub.netdoctor.NetDoctorMainApplication;
import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.inquiry.CaseGroupActivity;
import com.calvidor.mhub.netdoctor.lib.log.Logcat;
import com.calvidor.mhub.netdoctor.lib.manager.WebMananger;
import com.calvidor.mhub.netdoctor.lib.util.NetDoctorUtil;
import com.calvidor.mhub.netdoctor.lib.util.ToolHelp;
import com.calvidor.mhub.netdoctor.lib.util.Util;
import com.calvidor.mhub.netdoctor.lib.web.IPlatFormCallBack;
import com.calvidor.mhub.netdoctor.my.CommonLanguageActivity;
import com.calvidor.mhub.netdoctor.util.AudioRecorder;
import com.calvidor.mhub.netdoctor.util.DownloadTask;
import com.calvidor.mhub.netdoctor.util.Tools;
import com.calvidor.mhub.netdoctor.workplan.WorkPlanActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance registers with the application and EventBus in onCreate. It unregisters from
 * EventBus and stops its network manager in onDestroy.
 */
public class WebviewActivity extends Activity {
	private static final String TAG = "WebviewActivity";
	/**
	 * URLs containing this text open in a new WebviewActivity. In such an instance the back arrow
	 * finishes the activity instead of navigating.
	 */
	private static final String TARGET_BLANK = "target=_blank";
	private static final int TITLE_MSG = 0;
	/**
	 * What codes for mhander; the public ones are meant for other classes that post through
	 * stHandler.
	 */
	public static final int WEBVIEW_RELOAD = 6;
	private static final int NET_NOTUSE = 1;

	private static final int REQUEST_RESULT = 3;
	private static final int REQUEST_FINISH_RESULT = 4;
	private static final int REQUEST_FAIL_RESULT = 5;

	private static final int INQUIRY_SUCCESS = 7;
	private static final int INQUIRY_FAIL = 8;
	private static final int INQUIRY_RESULT = 9;
	private static final int INQUIRY_RESULTCODE = 10;
	public static final int INQUIRY_REFRESH = 13;
	private static final int REQUEST_CODE_COMMON_LANGUAGE = 11;
	public static final int RESULT_CODE_COMMON_LANGUAGE = 12;
	/**
	 * Set to the newest instance's mhander in onCreate; being static, it points at the most
	 * recently created instance when several are open.
	 */
	public static Handler stHandler = null;
	private WebView mWebView = null;
	private LinearLayout NetNotUserView = null;
	private String title = null;
	// 当前网页的url地址
	private String Myurl = "";
	// 记录上一个网页的url地址
	private String backUrl = new String();
	/**
	 * Created and started in init() and stopped in onDestroy; every send goes through it and
	 * replies reach callback.
	 */
	private WebMananger manager = null;
	private CaseUploatPlatFormCallBack callback = null;
	private CustomProgressDialog dialog;
	private String path = Environment.getExternalStorageDirectory() + "/download";

	// 在线问诊webview
	private RelativeLayout rl_bottom;
	private ImageView ivPopUp = null;
	private EditText et_sendmessage = null;
	private Button btn_send = null;
	private RelativeLayout rl_bottomView = null;
	private TextView iv_choosepic;
	private TextView iv_commonlanguage;
	private TextView iv_questionnaire;
	private TextView iv_finishwenzhen;
	// 录音
	private Button btn_rcd = null;
	/**
	 * True while the hold-to-record button is shown in place of the text box.
	 */
	private boolean btn_vocie = false;
	private Thread recordThread;
	/**
	 * Limits in seconds, compared with recodeTime; these recording fields are static and so shared
	 * by all instances.
	 */
	private static int MAX_TIME = 15; // 最长录制时间
	private static int MIX_TIME = 1; // 最短录制时间
	private static int RECORD_NO = 0; // 不在录音
	private static int RECORD_ING = 1; // 正在录音
	private static int RECODE_END = 2; // 完成录音
	/**
	 * Goes to RECORD_ING on press and to RECODE_END on release or timeout; it drops back to
	 * RECORD_NO only for a too-short or failed recording, and either non-ING state lets a new
	 * press start.
	 */
	private static int RECODE_STATE = 0; // 录音状态

	private Dialog recorderDialog;
	private ImageView dialog_img;
	/**
	 * Grows by 0.2 on each 200 ms tick of the timer thread and is reset to 0 when that thread
	 * starts.
	 */
	private static float recodeTime = 0.0f; // 录音的时间
	private static double voiceValue = 0.0; // 麦克风获取的音量值
	/**
	 * Created on the main thread with the activity, so recording start, stop and button
	 * re-attachment run there.
	 */
	private Handler mHandler = new Handler();
	private AudioRecorder mr;
	/**
	 * Inquiry record id set by the page through ShowNetDiagnose; 0 hides the bottom bar, and any
	 * other value is sent as DiagnoseRecordId.
	 */
	private int mRecordId = 0;
	// 按住录音
	private boolean playState = false;
	SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss"); // 录音命名字段方法
	/**
	 * Set on each press; also sent as FileName for the voice message.
	 */
	private String FileAmrName = null;// amr文件名
	private String fileName;
	private MediaPlayer mediaPlayer;
	private String filePath;
	SharedPreferences sharedPreferences = null;

	/**
	 * Built during activity construction on the main thread, so every message runs on the UI
	 * thread; script callbacks, the network callback and the timer thread post here to touch
	 * views.
	 */
	private Handler mhander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Applies the page title, then matches Myurl case-insensitively against the main
			// pages; e.g. a URL ending in "/home/workstation" hides the back arrow, sends 100 and
			// refreshes the red tips.
			case TITLE_MSG:
				title = (String) msg.obj;
				id_main_title.setText(title);
				if ((Myurl.toLowerCase().endsWith("/Medical/Home/NetWorkMedicalList".toLowerCase())) || (Tools.containsAny(Myurl.toLowerCase(),
								"/Medical/Home/NetWorkMedicalList".toLowerCase()))) {
					// 网上会诊和网上问诊
					id_title_left.setVisibility(View.GONE);
					DoctorMainActivity.stHandler.sendEmptyMessage(100);
				} else if ((Myurl.toLowerCase().endsWith("/Patients/Patient/Index"
								.toLowerCase())) || (Tools.containsAny(
								Myurl.toLowerCase(Locale.getDefault()),
								"/Patients/Patient/Index"
										.toLowerCase()))) {
					//移动签约用户
					id_title_left.setVisibility(View.GONE);
					DoctorMainActivity.stHandler.sendEmptyMessage(100);
				} else if ((Myurl.toLowerCase().endsWith("/Medical/Home/NetWorkConsultList".toLowerCase()))
						||(Tools.containsAny(Myurl.toLowerCase(),
								"/Medical/Home/NetWorkConsultList".toLowerCase())	)){
					//网络会诊
					id_title_left.setVisibility(View.GONE);
					DoctorMainActivity.stHandler.sendEmptyMessage(100);
				} else if ((Myurl.toLowerCase().endsWith("/Home/WorkStation"
						.toLowerCase()))
						|| (Tools.containsAny(Myurl.toLowerCase(),"/Home/WorkStation"
										.toLowerCase()))) {
					// 工作台
					id_title_left.setVisibility(View.GONE);
					DoctorMainActivity.stHandler.sendEmptyMessage(100);
					workSpaceredPoint();
				} else if (Myurl.toLowerCase().contains("/Specialist/Me/PersonalInfo?fromapp".toLowerCase())) {
					// 我
					id_title_left.setVisibility(View.VISIBLE);
					DoctorMainActivity.stHandler.sendEmptyMessage(100);
				} else if (Myurl.toLowerCase().contains("/Specialist/Me/MyPerformance?fromapp".toLowerCase())) {
					// 我
					id_title_left.setVisibility(View.VISIBLE);
					DoctorMainActivity.stHandler.sendEmptyMessage(100);
				} else if (Myurl.toLowerCase().contains("/Specialist/Me/MyService?fromapp".toLowerCase())) {
					id_title_left.setVisibility(View.VISIBLE);
					DoctorMainActivity.stHandler.sendEmptyMessage(100);
				} else if (Myurl.toLowerCase().contains("/Home/About?fromapp".toLowerCase())) {
					id_title_left.setVisibility(View.VISIBLE);
					DoctorMainActivity.stHandler.sendEmptyMessage(100);
				} else {
					id_title_left.setVisibility(View.VISIBLE);
					DoctorMainActivity.stHandler.sendEmptyMessage(101);
				}
				break;
			case NET_NOTUSE:
				com.easemob.applib.utils.Tools.DisplayToast(
						WebviewActivity.this,
						getResources().getString(R.string.network_not_connected),
						false);
				break;

			case REQUEST_RESULT:// 图片上传
				String imagePath = (String) msg.obj;
				Logcat.i(TAG, "拍照后上传图片路径:" + imagePath);
				// The loading dialog is shown only for a non-empty path, but sendData runs either
				// way.
				if (!Util.isNullOrEmpty(imagePath)) {
					if (!isFinishing()) {
						dialog.show(false, "加载中....");
					}
				}
				sendData(imagePath);
				break;
			case REQUEST_FINISH_RESULT:
				Tools.DisplayToast(WebviewActivity.this, "图片上传 成功", true);
				break;
			case REQUEST_FAIL_RESULT:
				Tools.DisplayToast(WebviewActivity.this, "图片上传 失败", false);
				break;
			case WEBVIEW_RELOAD:
				Logcat.i(TAG, "webview 刷新页面aaaaaaaaaaaaaaaaaaaaa");
				// Both branches reload the page and then ask it to append records.
				if (Myurl.endsWith("/Medical/Home/NetWorkMedicalList")) {
					mWebView.reload();
					appendRecord();
				} else {
					mWebView.reload();
					appendRecord();
				}
				break;
			case INQUIRY_SUCCESS:
				closeProgressDialog();
				Tools.DisplayToast(WebviewActivity.this, "发送成功", true);
				// 发送成功后继续刷新记录
			case INQUIRY_REFRESH:
				appendRecord();
				break;

			case INQUIRY_FAIL:
				closeProgressDialog();
				Tools.DisplayToast(WebviewActivity.this, "发送失败", false);
				break;
			case INQUIRY_RESULT:
				String image_Path = (String) msg.obj;
				Logcat.i(TAG, "选择手机拍照图片路径：" + image_Path);
				// Keeps the text after the last '/', e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg"; the
				// full path goes along so the builder can read and shrink the bitmap.
				String imageFileName = image_Path.substring(image_Path
						.lastIndexOf("/") + 1);
				sendInQuiryBuildJSonData(mRecordId, imageFileName,
						2, null, image_Path);
				break;
			}
		}
	};

	/**
	 * A single instance lets ACTION_UP detach and later re-attach the same listener.
	 */
	private RecordTouchListener recordTouchListener = new RecordTouchListener();

	/**
	 * Runs the hold-to-record cycle: press starts the recorder, dialog and timer thread, and
	 * release stops and sends.
	 */
	class RecordTouchListener implements OnTouchListener {
		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press while a recording is already running is ignored.
				if (RECODE_STATE != RECORD_ING) {
					long currentTime = System.currentTimeMillis();
					String startCurrentTime = timeStampFormat
							.format(new Date(currentTime));
					// Falls back to ToolHelp when the preference is missing; for expert 42 the
					// name is the yyyyMMddHHmmss start time plus "_42.amr", and the recorder gets
					// the same base without the extension.
					int userId = sharedPreferences.getInt("ExpertID", 0);
					if (userId == 0) {
						userId = ToolHelp.getInstance().getExpertID();
					}
					FileAmrName = startCurrentTime + "_" + userId + ".amr";
					mr = new AudioRecorder(startCurrentTime + "_" + userId);
					// The state must be RECORD_ING before mythread() starts, because ImgThread
					// loops only while it holds.
					RECODE_STATE = RECORD_ING;
					showVoiceDialog(); // 展示聊天语音动画
					// 按住开始录音
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								mr.start();

							} catch (IOException e) {
								e.printStackTrace();
								// 录音没能开始: 释放录音机, 结束录音状态, 不发送
								mr.stop();
								RECODE_STATE = RECORD_NO;
								recorderDialog.dismiss();
								Tools.DisplayToast(WebviewActivity.this, "录音失败", false);
							}
						}
					});
					mythread();
				}
				break;
			case MotionEvent.ACTION_UP:
				// Acts only on a running recording, so a release after the time limit has already
				// ended it does nothing.
				if (RECODE_STATE == RECORD_ING) {
					RECODE_STATE = RECODE_END;
					// Detaches the listener so presses in the next 500 ms are ignored; the delayed
					// runnable below re-attaches it.
					btn_rcd.setOnTouchListener(null);

					mHandler.post(new Runnable() {
						public void run() {
							if (recorderDialog.isShowing()) {
								recorderDialog.dismiss();
							}
							mr.stop();
							voiceValue = 0.0;
							// With MIX_TIME 1, a hold shorter than about five 0.2 s ticks is
							// discarded with a warning and nothing is sent.
							if (recodeTime < MIX_TIME) {
								Tools.showWarnToast(WebviewActivity.this);// 提示信息
								Logcat.i(TAG, "按住开始录音");
								RECODE_STATE = RECORD_NO;
							} else {
								String fileAmrPath = Tools.getAmrPath(FileAmrName);
								Logcat.i(TAG, "录音完成.文件所在路径:" + fileAmrPath);
								sendRecording(fileAmrPath);
							}
						}
					});
					mHandler.postDelayed(new Runnable() {
						public void run() {
							btn_rcd.setOnTouchListener(recordTouchListener);
						}
					}, 500);
				}
				break;
			}
			// Returning false leaves the event unconsumed, so the button still gets its own touch
			// handling.
			return false;
		}
	}

	/**
	 * Timer body run on recordThread; it counts recording time and feeds amplitude updates to the
	 * dialog.
	 */
	private Runnable ImgThread = new Runnable() {
		@SuppressLint("HandlerLeak")
		Handler imgHandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Time-limit message; the RECORD_ING check makes extra 0 messages, queued before
				// the state changed, do nothing.
				case 0:
					if (RECODE_STATE == RECORD_ING) {
						RECODE_STATE = RECODE_END;
						if (recorderDialog.isShowing()) {
							recorderDialog.dismiss();
						}
						mr.stop();
						voiceValue = 0.0;
						if (recodeTime < MIX_TIME) {
							Tools.showWarnToast(WebviewActivity.this);// 提示信息
							Logcat.i(TAG, "按住开始录音");
							RECODE_STATE = RECORD_NO;
						} else {
							Logcat.i(TAG, "录音完成!" + ",录音时间：" + (int) recodeTime);
							// 到最长录制时间: 与松开按钮一样发送录音
							sendRecording(Tools.getAmrPath(FileAmrName));
						}
					}
					break;
				// Redraws the level image from the latest amplitude.
				case 1:
					Tools.setDialogImage(voiceValue, dialog_img);
					break;
				default:
					break;
				}
			}
		};

		@Override
		public void run() {
			recodeTime = 0.0f;
			// Ends once the state leaves RECORD_ING, either by release or by message 0 being
			// handled on the main thread.
			while (RECODE_STATE == RECORD_ING) {
				// With MAX_TIME 15, the limit is reached after about 75 ticks; a MAX_TIME of 0
				// turns the limit off. Until the main thread handles the message, each pass sends
				// another 0.
				if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
					imgHandle.sendEmptyMessage(0);
				} else {
					try {
						Thread.sleep(200);
						recodeTime += 0.2;
						if (RECODE_STATE == RECORD_ING) {
							// Reads the amplitude on the main thread, then asks imgHandle to
							// redraw.
							mhander.post(new Runnable() {

								@Override
								public void run() {
									voiceValue = mr.getAmplitude();
									imgHandle.sendEmptyMessage(1);
								}
							});
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NetDoctorMainApplication) getApplication()).addActivity(this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.page_webview);
		// 开启eventbus注册
		EventBus.getDefault().register(this);
		stHandler = mhander;
		initTitle("");
		// findView must run before any URL load, because loadUrl uses NetNotUserView and mWebView.
		findView();

		// Callers must start this activity with an extras bundle, since getExtras() is used
		// directly. The custom WebViewClient is installed only when a non-empty "url" is given.
		if (getIntent().getExtras().containsKey("url")) {
			String url = getIntent().getExtras().getString("url");
			Logcat.i(TAG, "首先先判断是否有url传进来:" + url);
			if (!Util.isNullOrEmpty(url)) {
				loadUrl(mWebView, url);
				mWebView.setWebViewClient(new HelloWebViewClient());
			} else {
				closeProgressDialog();
				Tools.DisplayToast(this, "加载失败...请重试");
			}
		}
		Logcat.i(TAG, "webview 执行了一次onCreate().........");
		// Read only by the record touch handler, which cannot fire before onCreate returns.
		sharedPreferences = getSharedPreferences("UserLoginInfo",
				Context.MODE_PRIVATE);
	}

	private ImageView id_title_left;
	private TextView id_main_title;
	private TextView id_title_right;

	private void initTitle(String titleMessage) {
		id_title_left = (ImageView) findViewById(R.id.id_title_left);
		// Hides the keyboard before leaving or navigating back.
		id_title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (et_sendmessage != null) {
					setHideSoftInput(et_sendmessage);
				}
				goBackBtn();
			}
		});
		id_main_title = (TextView) findViewById(R.id.id_main_title);
		id_main_title.setText(titleMessage);
		id_title_right = (TextView) findViewById(R.id.id_title_right);
		id_title_right.setVisibility(View.GONE);
	}

	/**
	 * The callback must exist before the manager that reports to it.
	 */
	private void init() {
		callback = new CaseUploatPlatFormCallBack();
		manager = new WebMananger(false, callback);
		manager.start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Logcat.i("Configuration", "横屏");

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Logcat.i("Configuration", "竖屏");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This request comes from iv_choosepic. Result INQUIRY_RESULT carries an image path to
		// send, and INQUIRY_RESULTCODE only asks for a record refresh.
		if (requestCode == INQUIRY_RESULT && resultCode == INQUIRY_RESULT) {
			String imagePath = data.getExtras().getString("File_iamge_Path");
			if (!Util.isNullOrEmpty(imagePath)) {
				// The dialog stays up until INQUIRY_SUCCESS or INQUIRY_FAIL, or until the file is
				// found missing below.
				showProgressDialog();
				Logcat.i(TAG, "标示网络问诊选择手机拍照图片:" + imagePath);
				try {
					// Blocks the main thread for 100 ms before the file check.
					Thread.sleep(100);
					File imagefile = new File(imagePath);
					if (imagefile.exists()) {
						// The send itself starts from mhander's INQUIRY_RESULT case.
						Message message = mhander.obtainMessage();
						message.what = INQUIRY_RESULT;
						message.obj = imagefile.getAbsolutePath();
						message.sendToTarget();
					} else {
						closeProgressDialog();
						Tools.DisplayToast(this, "图片文件不存在 请重试");
						Logcat.i(TAG, "图片文件不存在");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				Tools.DisplayToast(this, "图片文件路径为空...不存在 请重试");
				Logcat.i(TAG, "图片文件路径为空...不存在 请重试");
			}
		}else if(requestCode == INQUIRY_RESULT && resultCode == INQUIRY_RESULTCODE){
			appendRecord();
		}
		// Fills the input with the chosen phrase; the TextWatcher then swaps in the send button.
		if (requestCode==REQUEST_CODE_COMMON_LANGUAGE&&resultCode==RESULT_CODE_COMMON_LANGUAGE&&data!=null) {
			et_sendmessage.setText(data.getStringExtra("commonLanguage"));
		}
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "NewApi" })
	private void findView() {
		init();
		dialog = CustomProgressDialog.createProgressDialog(this,
				R.style.loading_dialog, CustomProgressDialog.initTimout,
				new CustomProgressDialog.OnTimeOutListener() {

					@Override
					public void onTimeOut(CustomProgressDialog dialog) {
						Tools.DisplayToast(WebviewActivity.this, getResources()
								.getString(R.string.loadurltimeout));
					}
				});

		NetNotUserView = (LinearLayout) findViewById(R.id.linearnotnet);
		mWebView = (WebView) findViewById(R.id.webview);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(false);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().supportMultipleWindows();
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		

		// Exposes this activity to page script as window.android. Every @JavascriptInterface
		// method here can be called by the page and runs on a WebView background thread, so most
		// of them post to mhander.
		mWebView.addJavascriptInterface(this, "android");

		// webview 下载监听
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Gives the WebView focus again on every progress update.
				view.requestFocus();
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

				Logcat.i(TAG, "" + consoleMessage.message());

				if (consoleMessage.message() != null
						&& consoleMessage.message().indexOf(
								"PageSetting is not defined") != -1) {

				}

				return super.onConsoleMessage(consoleMessage);
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					android.webkit.GeolocationPermissions.Callback callback) {
				// 只有医院自己的网页可以取得位置
				callback.invoke(origin, Tools.isHospitalPage(WebviewActivity.this, origin), false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

		});

		// 开启DOM storage API 功能
		mWebView.getSettings().setDomStorageEnabled(true);
		// 开启application Cache 功能
		mWebView.getSettings().setAppCacheMaxSize(5 * 1024 * 1024 * 6);// 最大缓存30M
		// The application cache lives under the app's cache directory.
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		mWebView.getSettings().setAppCachePath(appCachePath);
		mWebView.getSettings().setAllowFileAccess(true);// 设置可以访问文件
		mWebView.getSettings().setAppCacheEnabled(true);// 设置启用缓存
		initInQuiry();
	}

	// 在线问诊 初始化
	private void initInQuiry() {
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom_all);
		ivPopUp = (ImageView) findViewById(R.id.ivPopUp);
		iv_choosepic = (TextView) findViewById(R.id.iv_choosepic);
		// Passes the current record id to the picker; the chosen image comes back in
		// onActivityResult.
		iv_choosepic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentload = new Intent(WebviewActivity.this,
						CaseGroupActivity.class);
				intentload.putExtra("isInQuiry", true);
				intentload.putExtra("mRecordId", mRecordId);
				startActivityForResult(intentload, INQUIRY_RESULT);
				hideBottomView();
			}
		});
		iv_commonlanguage = (TextView) findViewById(R.id.iv_commonlanguage);
		iv_commonlanguage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideBottomView();
				startActivityForResult(new Intent(WebviewActivity.this,CommonLanguageActivity.class).putExtra("isSelect", true), REQUEST_CODE_COMMON_LANGUAGE);
				
			}
		});
		iv_questionnaire = (TextView) findViewById(R.id.iv_questionnaire);
		iv_questionnaire.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GoQuestionList();
				hideBottomView();
			}
		});

		iv_finishwenzhen = (TextView) findViewById(R.id.iv_finishwenzhen);
		iv_finishwenzhen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				EndNetWorkAlert();
				hideBottomView();
			}
		});
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		et_sendmessage.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Text that is empty after trim, including whitespace only, shows the mode toggle
				// instead of the send button.
				String text = et_sendmessage.getText().toString().trim();
				if (text != null && !text.equals("") && text.length() > 0) {
					btn_send.setVisibility(View.VISIBLE);
					ivPopUp.setVisibility(View.GONE); // 隐藏
				} else {
					btn_send.setVisibility(View.GONE);
					ivPopUp.setVisibility(View.VISIBLE);
				}
			}
		});
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				String text = et_sendmessage.getText().toString().trim();
				if (text != null && !text.equals("")) {

					// When offline, the typed text is cleared without being sent.
					if (!Tools.isNetworkConnected(WebviewActivity.this)) {
						closeProgressDialog();
						mhander.sendEmptyMessage(NET_NOTUSE);
						et_sendmessage.getText().clear();
						et_sendmessage.clearFocus();
					} else {
						if (!isFinishing()) {
							dialog.show(false, "正在发送中....");
						}
						// 初始化json参数
						sendInQuiryBuildJSonData(mRecordId, null, 1, text,
									null);
						et_sendmessage.getText().clear();
						et_sendmessage.clearFocus();
					}
				} else {
					Tools.DisplayToast(WebviewActivity.this, "发送内容不能为空！",
							false);
				}
			}
		});

		btn_rcd = (Button) findViewById(R.id.btn_rcd);

		ivPopUp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Switches between text input and the hold-to-record button.
				if (btn_vocie) {
					btn_rcd.setVisibility(View.GONE);
					ivPopUp.setImageResource(R.drawable.chatting_setmode_msg_btn);
					et_sendmessage.setVisibility(View.VISIBLE);
					btn_send.setVisibility(View.GONE);
					ivPopUp.setVisibility(View.VISIBLE);

					btn_vocie = false;
				} else {
					btn_rcd.setVisibility(View.VISIBLE);
					ivPopUp.setImageResource(R.drawable.chatting_setmode_voice_btn);
					btn_send.setVisibility(View.GONE);
					ivPopUp.setVisibility(View.VISIBLE);
					et_sendmessage.setVisibility(View.GONE);
					btn_vocie = true;
				}
			}
		});

		// 底部问诊功能布局

		rl_bottomView = (RelativeLayout) findViewById(R.id.rl_bottomView);
		iv_addmore = (ImageView) findViewById(R.id.iv_addmore);
		iv_addmore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Toggles only between GONE and VISIBLE; any other visibility is left unchanged.
				if (rl_bottomView.getVisibility() == View.GONE) {
					rl_bottomView.setVisibility(View.VISIBLE);
				} else if (rl_bottomView.getVisibility() == View.VISIBLE) {
					rl_bottomView.setVisibility(View.GONE);
				}

			}
		});
		// Attached only after btn_rcd has been found above.
		btn_rcd.setOnTouchListener(recordTouchListener);
	}

	private ImageView iv_addmore;// 加号

	@JavascriptInterface
	public void PageCall(String title, String url, String backUrl) {
		Logcat.i(TAG, " web网页中的js调用url " + url);
		Logcat.i(TAG, " web网页中的js调用backUrl " + backUrl);
		this.backUrl = backUrl;
		Myurl = url;
		if (!Util.isNullOrEmpty(backUrl)) {
			Message msg = Message.obtain();
			msg.what = TITLE_MSG;
			msg.obj = title;
			msg.arg1 = 1;
			mhander.sendMessage(msg);
		} else {
			Message msg = Message.obtain();
			msg.what = TITLE_MSG;
			msg.obj = title;
			msg.arg1 = 0;
			mhander.sendMessage(msg);
		}
	}

	private void sendData(final String bitmapPath) {
		// 延迟一秒
		mhander.postDelayed(new Runnable() {
			@Override
			public void run() {
				byte[] data = getCaseUploatBuildJsonParam(bitmapPath);
				int ExpertID = ToolHelp.getInstance().getExpertID();
				long token = Tools.getToken(ExpertID);
				String strWebAddress = Tools.getHospitalInfoInfo(
						WebviewActivity.this).getDoctorAppUrl();
				manager.send(strWebAddress, token, -1, 20, 101, 0, data);
			}
		}, 1000);
	}
	
	// 请求在线问诊服务
	private void sendInQuiryBuildJSonData(final int DiagnoseRecordId,
			final String FileName, final int ContentType,
			final String sendMessageText, final String FilePath) {
		// Waits one second, then builds the payload on the main thread. A null payload becomes
		// INQUIRY_FAIL, which closes the dialog. Otherwise it sends with function code 1424, the
		// code OnReceive matches.
		mhander.postDelayed(new Runnable() {
			@Override
			public void run() {
				byte[] data = getInQuiryBuildJSonParam(DiagnoseRecordId,
						FileName, ContentType, sendMessageText, FilePath);
				if (data == null) {
					mhander.sendEmptyMessage(INQUIRY_FAIL);
					return;
				}
				int ExpertID = ToolHelp.getInstance().getExpertID();
				long token = Tools.getToken(ExpertID);
				String strWebAddress = Tools.getHospitalInfoInfo(
						WebviewActivity.this).getDoctorAppUrl();
				manager.send(strWebAddress, token, -1, 10, 1424, 0, data);
			}
		}, 1000);
	}

	// 拍照
	private byte[] getCaseUploatBuildJsonParam(String bitmapPath) {
		// Builds the payload from ExpertId plus the Base64 of the shrunk bitmap; returns null if a
		// JSONException occurs.
		JSONObject jsonObj = new JSONObject();
		byte[] bs;
		try {
			jsonObj.put("ExpertId", ToolHelp.getInstance().getExpertID());
			Bitmap bitmap = Tools.SetSmallBitmap(WebviewActivity.this,
					bitmapPath);
			String bitmatStringBase64 = Tools.bitmaptoString(bitmap);
			jsonObj.put("PhotoData", bitmatStringBase64);
			bs = NetDoctorUtil.buildJsonDatabyte(jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			bs = null;
		}

		return bs;
	}


	// 发送文本或者选择图片
	private byte[] getInQuiryBuildJSonParam(int DiagnoseRecordId,
			String FileName, int ContentType, String sendMessageText,
			String FilePath) {
		// ContentType 1 sends text, 2 a shrunk image as Base64 and 3 the voice file as Base64; any
		// other value sends no Content. JSONObject.put with a null value removes the key, so text
		// messages carry no FileName. Returns null when the voice file cannot be encoded or the
		// JSON fails.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("DiagnoseRecordId", DiagnoseRecordId);
			jsonObj.put("ExpertId", ToolHelp.getInstance().getExpertID());
			jsonObj.put("FileName", FileName);
			jsonObj.put("ContentType", ContentType);
			if (ContentType == 1) {
				jsonObj.put("Content", sendMessageText);
			} else if (ContentType == 2) {
				Bitmap bitmap = Tools.getSmallBitmap(FilePath);
				String bitmatStringBase64 = Tools.bitmaptoString(bitmap);
				jsonObj.put("Content", bitmatStringBase64);
			} else if (ContentType == 3) {
				try {
					String FileStringBase64 = Tools.encodeBase64File(FilePath);
					jsonObj.put("Content", FileStringBase64);
				} catch (Exception e) {
					e.printStackTrace();
					// 录音文件读不出: 不发送没有内容的语音
					return null;
				}

			}
			Logcat.i(TAG, jsonObj.toString());
			return NetDoctorUtil.buildJsonDatabyte(jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void appendRecord() {
		// Posting lets script threads call this; the page's appendRecord() runs first, then the
		// keyboard is hidden.
		mhander.post(new Runnable() {

			@Override
			public void run() {
				mWebView.loadUrl("javascript:appendRecord()");
				hideSoftBoard();
			}
		});
	}
	 private void hideSoftBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);
	 }

	@JavascriptInterface
	public void EndNetWorkAlert() {
		// Only forwards to the page function of the same name, on the main thread; the finish
		// button and page script both use it.
		mhander.post(new Runnable() {

			@Override
			public void run() {
				mWebView.loadUrl("javascript:EndNetWorkAlert()");
			}
		});
	}

	@JavascriptInterface
	public void GoQuestionList() {
		mhander.post(new Runnable() {

			@Override
			public void run() {
				mWebView.loadUrl("javascript:GoQuestionList()");
			}
		});
	}

	private void workSpaceredPoint() {
		// Unread counts for categories "4" and "5" add tips 0 and 2 when positive; a zero count
		// adds nothing and removes no tip.
		int redNumDate = Tools.getMessageUnreadDateOrAskPoint(this, "4");
		if (redNumDate > 0) {
			mWebView.loadUrl("javascript:AddRedTip(0)");

		}
		int redNumAsk = Tools.getMessageUnreadDateOrAskPoint(this, "5");
		if (redNumAsk > 0) {
			mWebView.loadUrl("javascript:AddRedTip(2)");
		}
	}

	// 返回按钮
	private void goBackBtn() {
		// Order: a target=_blank page finishes; offline, the message list page loads; online with
		// no backUrl, the activity finishes; otherwise backUrl loads.
		if (Myurl != null && Myurl.contains(TARGET_BLANK)) {
			finish();
		} else {
			if (!Tools.isNetworkConnected(this)) {

				String doctorAppURL = Tools.getHospitalInfoInfo(this)
						.getDoctorAppUrl();
				// For example, a doctor app URL U gives U + "/Medical/Home/NetWorkMedicalList".
				String urlindex = doctorAppURL + "/Medical/Home/NetWorkMedicalList";

				loadUrl(mWebView, urlindex);
			} else {
				// backUrl starts empty and stays so until PageCall supplies one, so a page that
				// never calls it finishes on back.
				if (backUrl.equals("")) {
					finish();
					DoctorMainActivity.stHandler.sendEmptyMessage(100);
				} else {

					loadUrl(mWebView, backUrl);
					// 隐藏发送消息弹出键盘
					ShowNetDiagnose(0);
					hideBottomView();
				}
			}
		}
	}

	// 返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the open bottom panel and is always consumed; other keys return false
		// without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (rl_bottomView.getVisibility() == View.VISIBLE) {
				rl_bottomView.setVisibility(View.GONE);
			} else {
				goBackBtn();
			}
			return true;
		}
		return false;
	}

	// 发送录好的语音: 松开按钮时和到最长录制时间时
	private void sendRecording(String fileAmrPath) {
		// Voice goes as content type 3, with FileAmrName as FileName.
		if (!isFinishing()) {
			dialog.show(false, "正在发送中....");
		}
		sendInQuiryBuildJSonData(mRecordId, FileAmrName, 3, null, fileAmrPath);
	}

	void mythread() {
		// A new thread is started for each press; it ends on its own when the state leaves
		// RECORD_ING.
		recordThread = new Thread(ImgThread);
		recordThread.start();
	}

	@JavascriptInterface
	public void loadUrl(final WebView webView, final String url) {
		// When offline, shows the placeholder and reports the title through PageCall, so Myurl
		// becomes the failed URL. The refresh button retries that same URL and repeats this check.
		if (!Tools.isNetworkConnected(this)) {
			closeProgressDialog();
			mhander.sendEmptyMessage(NET_NOTUSE);
			PageCall("找不到网页", url, backUrl);
			NetNotUserView.setVisibility(LinearLayout.VISIBLE);
			webView.setVisibility(WebView.GONE);
			Button refreshbtn = (Button) findViewById(R.id.refresh_netpage);
			refreshbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					loadUrl(webView, url);
				}
			});

		} else {
			NetNotUserView.setVisibility(LinearLayout.GONE);
			webView.setVisibility(WebView.VISIBLE);
			webView.loadUrl(url);

		}
	}

	@JavascriptInterface
	public void ShowNetDiagnose(int recordId) {
		// A non-zero id shows the inquiry bar and 0 hides it; the view change is posted because
		// script calls arrive off the main thread.
		mRecordId = recordId;
		Logcat.i(TAG, "问诊id " + mRecordId);
		if (mRecordId != 0) {
			mhander.post(new Runnable() {
				@Override
				public void run() {
					rl_bottom.setVisibility(View.VISIBLE);
				}
			});

		} else {
			// 在线问诊不为隐藏
			mhander.post(new Runnable() {
				@Override
				public void run() {
					rl_bottom.setVisibility(View.GONE);
				}
			});
		}

	}

	@JavascriptInterface
	public void DiagnoseCount() {

	}

	/**
	 * Closes the progress dialog when a page finishes, shows it when one starts, and routes every
	 * link click.
	 */
	private class HelloWebViewClient extends WebViewClient {
		
		@Override
		public void onPageFinished(WebView view, String url) {
			closeProgressDialog();
			Logcat.i(TAG, "onPageFinished:" + url + "打开完成");
			// Myurl follows the loaded URL only after the page has called PageCall at least once
			// and set it to a non-empty value.
			if (!Myurl.equals("")) {
				Myurl = url;
				Logcat.i(TAG, "SetPageTitle url = " + url);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Logcat.i(TAG, "onPageStarted");
			showProgressDialog();
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view,
				final String url) {
			Logcat.i(TAG, "shouldOverrideUrlLoading");
			// Order matters: http or https links to other sites leave first, so the later checks
			// see only hospital pages or non-network schemes.
			if (URLUtil.isNetworkUrl(url) && !Tools.isHospitalPage(WebviewActivity.this, url)) {
				// 其他网站的网页在应用外打开, 不带 android 接口
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else if (url.contains(TARGET_BLANK)) {
				startActivity(new Intent(WebviewActivity.this,
						WebviewActivity.class).putExtra("url", url));
			} else if (url.contains("203.0.113.40:8001")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				intent.setData(uri);
				startActivity(intent);

			} else if (url.endsWith("/Schedule.html")) {
				startActivity(new Intent(WebviewActivity.this,
						WorkPlanActivity.class));

			} else {
				// 筛选掉要打电话的
				ShowNetDiagnose(0);
				// tel: and mailto: links are dropped; nothing is opened.
				if (url.indexOf("tel:") < 0 && url.indexOf("mailto:") < 0) {
					loadUrl(view, url);
				}
			}
			// Always returns true, so the WebView never navigates on its own and every load goes
			// through the branches above.
			return true;
		}
	}

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {

			// Keeps the text after the last backslash; with no backslash, lastIndexOf gives -1, so
			// the whole URL becomes the name.
			String fileName = url.substring(url.lastIndexOf("\\") + 1,
					url.length());
			DownloadTask task = new DownloadTask(WebviewActivity.this,
					fileName, url);
			task.execute(url);
		}
	}

	// 当收到eventbus消息时的处理
	public void onEventMainThread(String event) {
		// EventBus delivers String events here on the main thread. The refresh event re-posts the
		// push event, which this subscriber also receives, so the red tips are checked twice.
		if (!TextUtils.isEmpty(event)
				&& TextUtils.equals("eventbus_refresh_workspace_date_redpoint",
						event)) {
			workSpaceredPoint();
			EventBus.getDefault().post("eventbus_new_push_date_msg");
		} else if (!TextUtils.isEmpty(event)
				&& TextUtils.equals("eventbus_new_push_date_msg", event)) {
			workSpaceredPoint();
		} else if (!TextUtils.isEmpty(event)
				&& TextUtils.equals("eventbus_display_main_tab_back_date",
						event)) {
			DoctorMainActivity.stHandler.sendEmptyMessage(100);
		} else if (!TextUtils.isEmpty(event)
				&& TextUtils.equals("eventbus_refresh_webview_image", event)) {
			// After 500 ms, reloads the URL from the starting intent directly, without loadUrl's
			// offline check.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					String url = getIntent().getExtras().getString("url");
					mWebView.loadUrl(url);
				}
			}, 500);

		}
	}

	// 网页加载页显示
	private void showProgressDialog() {
		// Rebuilds the dialog if it is missing, then shows it only while the activity is not
		// finishing.
		if (dialog == null) {
			dialog = CustomProgressDialog.createProgressDialog(this,
					R.style.loading_dialog, CustomProgressDialog.initTimout,
					new CustomProgressDialog.OnTimeOutListener() {

						@Override
						public void onTimeOut(CustomProgressDialog dialog) {
							Tools.DisplayToast(WebviewActivity.this, getResources()
									.getString(R.string.loadurltimeout));
						}
					});
		}
		if (!isFinishing()) {
			dialog.show(false, "加载中....");
		}
	}

	private void closeProgressDialog() {
		// Requires a non-null dialog; findView creates it during onCreate.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Makes sure closeProgressDialog has a dialog to check.
		if (dialog == null) {
			dialog = CustomProgressDialog.createProgressDialog(this,
					R.style.loading_dialog, CustomProgressDialog.initTimout,
					new CustomProgressDialog.OnTimeOutListener() {

						@Override
						public void onTimeOut(CustomProgressDialog dialog) {
							Tools.DisplayToast(WebviewActivity.this, getResources()
									.getString(R.string.loadurltimeout));
						}
					});
		}
		closeProgressDialog();
		// 关闭eventbus注册
		EventBus.getDefault().unregister(this);
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		manager.stop();
		super.onDestroy();
	}

	// 音频播放
	@JavascriptInterface
	public void PlayeRrecorder(String amrFileName) {
		// Builds the server URL for the voice file. An empty name, or one that resolves outside
		// NetDocterVoice, is refused; a file not yet stored is downloaded, and a stored one is
		// played.
		String doctorAppURL = Tools.getHospitalInfoInfo(WebviewActivity.this)
				.getDoctorAppUrl();
		String Fileurl = doctorAppURL
				+ "/files.ashx?file=\\NetDiagnose\\Voice\\" + amrFileName;
		// Decodes the whole URL, so e.g. "a%20b.amr" in the name becomes "a b.amr".
		Fileurl = URLDecoder.decode(Fileurl);
		String fileName = amrFileName;
		Logcat.i(TAG, "音频文件名：" + fileName);
		if (Util.isNullOrEmpty(fileName)) {
			Tools.DisplayToast(this, "音频文件不存在！", false);
		} else if (!isInsideFolder(new File(Environment.getExternalStorageDirectory()
				+ "/NetDocterVoice/"), new File(Environment.getExternalStorageDirectory()
				+ "/NetDocterVoice/" + fileName))) {
			Tools.DisplayToast(this, "音频文件不存在！", false);
		} else {
			Logcat.i(TAG, "音频文件的url:" + Fileurl);
			// This call only downloads; playback happens on a later call, once the file exists.
			if (!Tools.isFileExist(fileName)) {
				Logcat.i(TAG, "录音文件不存在...开始下载.....");
				Tools.createDirectory(Environment.getExternalStorageDirectory()
						+ "/NetDocterVoice/");
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/NetDocterVoice/" + fileName);
				DownloadTask task = new DownloadTask(WebviewActivity.this,
						fileName, file.getAbsolutePath());
				task.execute(Fileurl);
			} else {
				Logcat.i(TAG, "录音存在开始播放.....");
				// If playback is running, it stops before the new file plays; in every case
				// playRecorder resets the player.
				if (!playState) {
					playRecorder(fileName);
				} else {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
						playState = false;
						playRecorder(fileName);
					} else {
						playState = false;
						playRecorder(fileName);
					}

				}

			}

		}
	}

	/**
	 * Compares canonical paths. The added separator stops a sibling folder such as
	 * "NetDocterVoiceX" from counting as inside; an IOException counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	public void playRecorder(String fileName) {
		// One MediaPlayer is reused, and reset clears the previous source. playState is set only
		// after start succeeds; on an exception it is logged and playState is left unchanged.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		} else {
			mediaPlayer.reset();
		}
		try {
			mediaPlayer.setDataSource(Tools.getAmrPath(fileName));
			mediaPlayer.prepare();
			mediaPlayer.start();
			playState = true;
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							if (playState) {
								Logcat.i(TAG, "声音文件播放结束....");
								playState = false;
							}

						}
					});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void DiagnoseCount(int Count) {
		// Negative counts go as 0, so -2 sends arg1 0 and 3 sends 3, with what code 0 to the main
		// activity.
		if (Count > 0) {
			DoctorMainActivity.stHandler.obtainMessage(0, Count, 0)
					.sendToTarget();
		} else {
			DoctorMainActivity.stHandler.obtainMessage(0, 0, 0)
					.sendToTarget();
		}
	}

	void showVoiceDialog() {

		// A new dialog is made for each press; ImgThread's messages redraw its dialog_img.
		recorderDialog = new Dialog(this, R.style.DialogStyle);
		recorderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		recorderDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		recorderDialog.setContentView(R.layout.my_dialog);

		dialog_img = (ImageView) recorderDialog.findViewById(R.id.dialog_img);
		if (!isFinishing()) {
			recorderDialog.show();
		}
	}

	@JavascriptInterface
	public void showIsNetworkConnected() {
		// Lets the page ask for the offline notice; it closes the dialog and toasts only when
		// there is no network.
		if (!Tools.isNetworkConnected(this)) {
			closeProgressDialog();
			mhander.sendEmptyMessage(NET_NOTUSE);
		}
	}
	// 网络会诊红点
	@JavascriptInterface
	public void CousultCount(int count) {
		// Same clamping as DiagnoseCount, but with what code 10.
		Logcat.i(TAG, "传咨询未回复条数:" + count);
		if (count > 0) {
			DoctorMainActivity.stHandler.obtainMessage(10, count, 0)
					.sendToTarget();
		} else {
			DoctorMainActivity.stHandler.obtainMessage(10, 0, 0)
					.sendToTarget();
		}

	}

	public void setHideSoftInput(EditText edit) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);

	}

	/**
	 * Receives manager replies; only OnReceive does anything.
	 */
	public class CaseUploatPlatFormCallBack implements IPlatFormCallBack {

		@Override
		public void OnSend(int bizCode, int sendIndex, int funcCode,
				long lErrorCode) {

		}

		@Override
		public void OnMessage() {

		}

		@Override
		public void OnReceive(int bizCode, int sendIndex, int funcCode,
				int subCmd, byte[] recvData) {

			// Reacts only to inquiry sends (1424). A backCode of 0 leads through INQUIRY_SUCCESS
			// to closing the dialog, a toast and a record refresh; anything else goes to
			// INQUIRY_FAIL. Both go through mhander, so the work runs on the main thread.
			if (1424 == funcCode) {
				int backCode = NetDoctorUtil.getConsultation(recvData);
				if (backCode == 0) {
					Logcat.i(TAG, "网络问诊发送成功:" + backCode);
					Message message = mhander.obtainMessage();
					message.what = INQUIRY_SUCCESS;
					message.sendToTarget();
				} else {
					Logcat.i(TAG, "网络问诊发送失败:" + backCode);
					Message message = mhander.obtainMessage();
					message.what = INQUIRY_FAIL;
					message.sendToTarget();
				}
			}

		}
	}

	private void hideBottomView() {
		if (rl_bottomView.getVisibility() == View.VISIBLE) {
			rl_bottomView.setVisibility(View.GONE);
		}

	}
	@JavascriptInterface
	public void pickPicture() {
		// Starts the image chooser without waiting for a result.
		startActivity(new Intent(this,ChooseImageActivity.class));
	}

	@JavascriptInterface
	public void removeAskRedPoint() {
		// Marks category "5" read; only when that reports true does it post the refresh event,
		// which reaches onEventMainThread here and in other subscribers.
		boolean issRemove = Tools.setMessageDateOrAskRead(this, "5");
		if (issRemove) {
			EventBus.getDefault().post("eventbus_refresh_workspace_date_redpoint");
		}
	}
}
