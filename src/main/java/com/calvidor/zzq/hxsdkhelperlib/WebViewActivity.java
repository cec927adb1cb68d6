/*
 * Shows a web page inside a WebView and exposes this activity to page JavaScript under the name
 * "android". The address comes from the "url" extra or from a deep-link data URI; non-hospital
 * addresses are handed to an outside viewer and the activity closes. Page scripts call PageCall to
 * set the title, current URL and back URL, and playArm to download or play a voice recording. The
 * back key and the title's left icon both go through goBack, which prefers the page-supplied back
 * URL. File-upload requests from the page keep one pending callback each, and onActivityResult
 * answers it.
 */
package com.calvidor.zzq.hxsdkhelperlib;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvidor.mhub.netdoctor.util.DownloadTask;
import com.calvidor.mhub.netdoctor.view.CustomProgressDialog;
import com.easemob.applib.controller.Base_Activity;
import com.easemob.applib.utils.Tools;
import com.easemob.chatuidemo.utils.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Base_Activity {
	protected static final String TAG = "WebViewActivity";
	private static final String ENCODING = "utf-8";// 网页解码
	private static final String MIMETYPE = "text/html";// 网页类型

	/**
	 * True from a successful start in playRecorder until the completion listener or playArm clears
	 * it; playArm uses it to decide whether a player must be stopped first.
	 */
	private boolean playState = false;

	// web连接
	private static final String URL_HIDE_TITLE_FORUM = "/forum.php";// 隐藏title
																							// 的
																							// url
	private static final String URL_HIDE_TITLE_HOME = "/home.php";// 隐藏title 的 url
	/**
	 * Matched case-insensitively against mWebUrl in goBack.
	 */
	private static final String URL_HEALTH_INDEX = "Circle/Index";
	/**
	 * Matched case-insensitively in initTitle.
	 */
	public static final String URL_HEALTH = "/Medical/Circle/CycleLogin?fromapp";

	private WebView mWebView;// 浏览器
	private final Context mContext = this;
	private MediaPlayer mediaPlayer;
	/**
	 * Starts as the launch URL, then is overwritten by onPageFinished and by PageCall, so goBack
	 * sees the latest page.
	 */
	private String mWebUrl;// 网页链接
	/**
	 * Set only by PageCall; when non-empty, goBack loads it instead of using WebView history.
	 */
	private String mBackUrl;// 设置返回Url
	private LinearLayout llytParent;// title隐藏的线性布局
	/**
	 * Set in onPageStarted; while true, shouldOverrideUrlLoading opens each link in a new instance
	 * of this activity.
	 */
	private boolean isMsgRecord = false;// 判断是否为聊天记录界面
	/**
	 * Loaded when the right-hand title button is tapped.
	 */
	private String web_myfurom_url = null;
	private static final int MSG_TITLE = 0;

	private View em_webview_title;
	private ImageView id_title_left;
	private TextView id_main_title;
	private TextView id_title_right;
	/**
	 * Decides whether the right-hand title button is visible.
	 */
	private boolean isinvitation_tag = false;

	public static final String KEY_URL = "url";// 网页的韩江中url的键
	public static final int FILECHOOSER_RESULTCODE = 0;

	private CustomProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		// initUrl may leave mWebUrl null, for example after handing an outside link to another
		// app, so the empty check must follow it and come before initTitle, which reads mWebUrl.
		initUrl();
		// 如果对应url为空，则直接关闭
		if (TextUtils.isEmpty(mWebUrl)) {
			finish();
			return;
		}
		initTitle();
		initView();
	}

	/**
	 * An explicit "url" extra wins over the intent's data URI. If the result is not a hospital
	 * page according to Tools.isHospitalPage, it is opened externally only when it is a network
	 * URL, and in every such case mWebUrl is cleared so onCreate finishes.
	 */
	private void initUrl() {
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("invitation_tag")) {
			isinvitation_tag = getIntent().getBooleanExtra("invitation_tag", false);
		}

		if (extras != null && extras.containsKey("myFurom_Url")) {
			web_myfurom_url = getIntent().getStringExtra("myFurom_Url");
		}
		if (extras != null && extras.containsKey(KEY_URL)) {
			mWebUrl = getIntent().getStringExtra(KEY_URL);
		} else
			extractUrlFromUri();
		// 本医院站点的网页在此打开（带js接口），其他网址交给浏览器
		if (!TextUtils.isEmpty(mWebUrl) && !com.calvidor.mhub.netdoctor.util.Tools.isHospitalPage(mContext, mWebUrl)) {
			if (URLUtil.isNetworkUrl(mWebUrl))
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mWebUrl)));
			mWebUrl = null;
		}
	}

	private void extractUrlFromUri() {

		Uri uri = getIntent().getData();
		if (uri != null) {
			if (Uri.parse(CommonUtils.getCurrentScheme(mContext)).getScheme().equals(uri.getScheme())) {
				String strUri = uri.toString();
				String extractFlag = "?url=";
				if (!strUri.contains(extractFlag))
					return;
				mWebUrl = strUri.substring(strUri.indexOf(extractFlag) + extractFlag.length());
				if (mWebUrl.indexOf("www") == 0)
					mWebUrl = "http://" + mWebUrl;
				Log.i(TAG, mWebUrl);
			}
		}
	}

	/**
	 * Must run after mWebUrl is known to be non-empty, because it lowercases it; the title bar
	 * here reflects only the first URL, and onPageFinished repeats the decision for each later
	 * page.
	 */
	private void initTitle() {
		llytParent = (LinearLayout) this.findViewById(R.id.llyt_parent);
		em_webview_title = findViewById(R.id.em_webview_title);
		id_title_left = (ImageView) em_webview_title.findViewById(R.id.id_title_left);
		id_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		id_main_title = (TextView) em_webview_title.findViewById(R.id.id_main_title);
		id_title_right = (TextView) em_webview_title.findViewById(R.id.id_title_right);

		id_title_right.setBackgroundResource(R.drawable.invitation);
		id_title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no URL passed in the intent the tap does nothing; mWebView is assigned in
				// initView, which has run by the time a click can arrive.
				if (!TextUtils.isEmpty(web_myfurom_url)) {
					mWebView.loadUrl(web_myfurom_url);
				}
			}
		});
		if (isinvitation_tag) {
			id_title_right.setVisibility(View.VISIBLE);
		} else {
			id_title_right.setVisibility(View.GONE);
		}

		ClientConfig.getInstance(mContext).getAppClientType();
		if (mWebUrl.toLowerCase().contains(URL_HEALTH.toLowerCase())) {
		}

		if (mWebUrl.toLowerCase().contains(URL_HIDE_TITLE_FORUM.toLowerCase()) || mWebUrl.toLowerCase().contains(URL_HIDE_TITLE_HOME.toLowerCase())) {
			em_webview_title.setVisibility(View.GONE);
		} else {
			em_webview_title.setVisibility(View.VISIBLE);
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		// Configures the WebView, attaches the clients and the JS bridge, then loads mWebUrl and
		// builds the loading dialog.
		mWebView = (WebView) this.findViewById(R.id.webview);
		// 启用图片加载
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Before KitKat images are deferred; onPageFinished switches loading back on once the
			// page text is in.
			mWebView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			// 4.4之前先不自动加载图片，页面加载完成后再开启
			mWebView.getSettings().setLoadsImagesAutomatically(false);
		}
		// 设置支持缩放
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().supportMultipleWindows();
		// 不显示内置缩放控件
		mWebView.getSettings().setBuiltInZoomControls(false);
		// 设置是否允许访问文件数据
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 不使用宽视口
		mWebView.getSettings().setUseWideViewPort(false);

		// 设置滚动条样式
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setHorizontalScrollbarOverlay(true);
		mWebView.setHorizontalScrollBarEnabled(true);

		// 获得焦点
		mWebView.requestFocus();
		// 可支持javascript
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 添加javascript借口，设置实例为activity 名称为android
		mWebView.addJavascriptInterface(this, "android");

		// DOM storage, the database and the application cache share one directory under the app
		// cache directory.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setDomStorageEnabled(true);  
        mWebView.getSettings().setDatabaseEnabled(true);  
        String cacheDirPath = getCacheDir().getAbsolutePath()+"/webViewCache ";  
        Log.i(TAG,cacheDirPath);
        //设置数据库缓存路径
        mWebView.getSettings().setDatabasePath(cacheDirPath);  
        //设置  Application Caches 缓存目录
        mWebView.getSettings().setAppCachePath(cacheDirPath);  
        //开启 Application Caches 功能
        mWebView.getSettings().setAppCacheEnabled(true); 
		// 添加webClient，否则接受不到url连接
		mWebView.setWebViewClient(new MyWebViewClient());

		// Handles file choosers and sets the title bar from the page title.
		mWebView.setWebChromeClient(new MyWebChromeClient());
		// 设置可下载功能（图片）功能
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
		Log.i(TAG, "WebUrl " + mWebUrl);
		// 如果对应url为空，则直接关闭
		if (TextUtils.isEmpty(mWebUrl)) {
			finish();
		}

		mWebView.loadUrl(mWebUrl);
		// The dialog is shown by onPageStarted and dismissed by onPageFinished; on timeout only a
		// toast is shown here.
		dialog = CustomProgressDialog.createProgressDialog(mContext, R.style.loading_dialog, CustomProgressDialog.initTimout, new CustomProgressDialog.OnTimeOutListener() {

			@Override
			public void onTimeOut(CustomProgressDialog dialog) {
				Tools.DisplayToast(mContext, getResources().getString(R.string.loadurltimeout), false);
			}
		});

	}

	// 更新标题
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// PageCall runs on a WebView bridge thread, so the title text is posted to this handler,
		// created with the activity on the main thread, before touching the TextView.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_TITLE) {
				id_main_title.setText((String) msg.obj);
			}
		}
	};

	/**
	 * Tracks page loads to drive the progress dialog, title bar, background colour and
	 * chat-history link handling.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i("Test", "url " + url);
			// Keeps mWebUrl in step with in-page navigation so goBack tests the page actually
			// shown.
			mWebUrl = url;
			if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
				mWebView.getSettings().setLoadsImagesAutomatically(true);
			}
			// 如果页面是社区或者我的，则换背景颜色
			if (url.toLowerCase().contains(URL_HIDE_TITLE_FORUM.toLowerCase()) || url.toLowerCase().contains(URL_HIDE_TITLE_HOME.toLowerCase())) {
				llytParent.setBackgroundColor(Color.parseColor("#ffffff"));

				em_webview_title.setVisibility(View.GONE);

			} else {
				llytParent.setBackgroundColor(Color.parseColor("#f7f7f8"));

				em_webview_title.setVisibility(View.VISIBLE);
			}

			closeProgressDialog();

			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Shown at most once at a time; pages that start while it is still open reuse it.
			if (dialog != null && !dialog.isShowing()) {
				showProgressDialog(false, "正在加载....");
			}
			// Marks chat-history pages by a case-insensitive match on the HistoryList path with
			// "fromapp&hxGroupId=".
			if (url.toLowerCase().contains("/Medical/IM/HistoryList?fromapp&hxGroupId=".toLowerCase()) || url.toLowerCase().contains("/Medical/IM/HistoryList?fromapp&hxGroupId=".toLowerCase()) || url.toLowerCase().contains("/IM/HistoryList?fromapp&hxGroupId=".toLowerCase())) {

				isMsgRecord = true;

			} else {

				isMsgRecord = false;
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops this WebView from loading the link; the new instance sends the
			// URL through initUrl's hospital-page check.
			if (isMsgRecord) {
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra(KEY_URL, url);
				startActivity(intent);
				return true;
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}

		}

		/**
		 * Both intercept overrides only log and return the default result, so every request is
		 * loaded normally.
		 */
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// 处理拦截请求做的事情

			WebResourceResponse webResourceResponse = super.shouldInterceptRequest(view, url);
			System.out.println(webResourceResponse + "：：：deprecation");
			return webResourceResponse;
		}

		@Override
		@SuppressLint("NewApi")
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			// 处理拦截请求做的事情
			System.out.println("shouldInterceptRequest");
			WebResourceResponse webResourceResponse = super.shouldInterceptRequest(view, request);
			System.out.println(webResourceResponse);
			return webResourceResponse;
		}
	}

	/**
	 * The openFileChooser overloads serve older WebViews with a single-Uri callback;
	 * onShowFileChooser serves newer ones with a Uri array.
	 */
	class MyWebChromeClient extends WebChromeClient {
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			// Only one legacy request is held at a time; a second request while one is pending is
			// ignored.
			if (mUploadMessage == null) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				// The picked image returns through onActivityResult under FILECHOOSER_RESULTCODE.
				startActivityForResult(Intent.createChooser(i, "选择要上传图片"), FILECHOOSER_RESULTCODE);
			}
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
		}

		@SuppressLint("NewApi")
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			// Any earlier pending callback is answered with null so that request ends before it is
			// replaced.
			if (mNewUploadMessage != null) {
				mNewUploadMessage.onReceiveValue(null);
				mNewUploadMessage = null;
			}
			mNewUploadMessage = filePathCallback;
			Intent intent = fileChooserParams.createIntent();
			try {
				startActivityForResult(intent, FILECHOOSER_RESULTCODE);
			} catch (ActivityNotFoundException e) {
				mNewUploadMessage = null;
				Toast.makeText(mContext, "Cannot open file chooser", Toast.LENGTH_LONG).show();
				// Returning false tells the WebView no chooser opened; the callback field is
				// cleared first so a later request is not blocked.
				return false;
			}
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// PageCall can also set this text through mHandler; whichever arrives last is shown.
			id_main_title.setText(title);
			super.onReceivedTitle(view, title);
		}

	}

	/**
	 * Pending upload callbacks, at most one of each kind, cleared by onActivityResult after
	 * delivery.
	 */
	public ValueCallback<Uri> mUploadMessage;
	public ValueCallback<Uri[]> mNewUploadMessage;

	/**
	 * H5 调用js接口，播放录音
	 */
	@JavascriptInterface
	public void playArm(String jsonString) {
		String urlAddress = "";
		String voiceName = "";

		try {
			JSONObject json = new JSONObject(jsonString);
			urlAddress = json.getString("AudioUrl");
			voiceName = urlAddress.substring(urlAddress.lastIndexOf("/") + 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// url编码处理
		urlAddress = URLDecoder.decode(urlAddress);

		Log.i("WebViewActivity", "音频文件名：" + voiceName);
		// 本地文件名为空显示不存在
		if (TextUtils.isEmpty(voiceName)) {
			Tools.DisplayToast(mContext, getResources().getString(R.string.file_does_not_exist), false);
		} else {
			Log.i("WebViewActivity", "音频文件的url:" + urlAddress);
			// 本地文件下载资源不存在则下载，否则直接播放
			if (!Tools.isFileExist(mContext, voiceName)) {
				Log.i("WebViewActivity", "录音文件不存在...开始下载.....");
				// 文件下载
				Tools.createDirectory(Environment.getExternalStorageDirectory() + Tools.getHXVoicePath(mContext));
				File file = new File(Environment.getExternalStorageDirectory() + Tools.getHXVoicePath(mContext) + voiceName);
				DownloadTask task = new DownloadTask(WebViewActivity.this, voiceName, file.getAbsolutePath());
				task.execute(urlAddress);

			} else {
				Log.i("WebViewActivity", "录音存在开始播放.....");
				// Three cases: nothing playing, so play; still playing, so stop then play; flag
				// set but finished, so reset and play. playRecorder releases the old player in
				// each.
				if (!playState) {
					// 播放
					playRecorder(voiceName);
				} else if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					playState = false;
					playRecorder(voiceName);

				} else {
					playState = false;
					playRecorder(voiceName);
				}
			}
		}
	}

	/**
	 * 播放方法
	 * 
	 * @param voiceName
	 */
	public void playRecorder(String voiceName) {
		// Releasing first keeps only one player alive. Preparation is synchronous, and playState
		// becomes true only after start succeeds; each caught exception leaves it unchanged, and
		// only IOException shows a toast.
		if (mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(Tools.getAmrPath(mContext, voiceName));
			mediaPlayer.prepare();
			mediaPlayer.start();
			playState = true;
			// Attached after start and clears playState when the clip ends, so the next playArm
			// takes the plain play path.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					if (playState) {
						Log.i("WebViewActivity", "声音文件播放结束....");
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
			Tools.DisplayToast(mContext, "录音播放失败", false);
		}
	}

	/**
	 * H5页面调用，设置标题、当前URL及上一页跳转URL
	 */
	@JavascriptInterface
	public void PageCall(String pageTitle, String pageUrl, String backUrl) {

		// Invoked from page JavaScript on a bridge thread; only fields are set here and the title
		// goes through mHandler.
		Log.i(TAG, " web网页中的js调用url " + pageUrl);
		Log.i(TAG, " web网页中的js调用backUrl " + backUrl);

		// A non-empty back URL takes priority in goBack; an empty string turns that behaviour off.
		mBackUrl = backUrl;// 上一页URL
		mWebUrl = pageUrl;// 当前URL

		Message msg = mHandler.obtainMessage();
		msg.what = MSG_TITLE;
		msg.obj = pageTitle;
		mHandler.sendMessage(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed and routed to goBack, so the default finish does not
		// happen directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		// Order: page-supplied back URL, then WebView history for forum pages, otherwise finish.
		// Example: on ".../forum.php?mod=viewthread" with history the WebView steps back; on the
		// first page it finishes.
		if (!TextUtils.isEmpty(mBackUrl)) {
			mWebView.loadUrl(mBackUrl);
		} else {
			// 如果页面是社区，能返回则返回，否则退出当前
			if (mWebUrl.toLowerCase().contains(URL_HIDE_TITLE_FORUM.toLowerCase())) {
				if (mWebUrl != null && mWebUrl.toLowerCase().contains(URL_HEALTH_INDEX.toLowerCase()) && !mWebUrl.toLowerCase().contains(URL_HIDE_TITLE_FORUM.toLowerCase())) {
					finish();
				} else {
					if (mWebView.canGoBack())
						mWebView.goBack();
					else
						finish();
				}
			} else {

				finish();
			}
		}

		// Runs after every back action, including one that finishes the activity.
		CloseinputMethod();

	}

	// 关闭软件盘
	private void CloseinputMethod() {
		// Needs a focused view with a window token; otherwise there is nothing to hide.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			InputMethodManager inputmanager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FILECHOOSER_RESULTCODE) {

			// API level 21 and above use the Uri-array callback from onShowFileChooser, lower
			// levels the single-Uri one.
			if (Build.VERSION.SDK_INT > 20) {

				if (null == mNewUploadMessage)
					return;
				// A cancel or empty result delivers null, which ends the page's request with no
				// file; for example RESULT_CANCELED gives null.
				Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
				if (result == null) {
					mNewUploadMessage.onReceiveValue(null);
				} else {
					Uri[] uris = new Uri[1];
					uris[0] = result;
					mNewUploadMessage.onReceiveValue(uris);
				}
				// Cleared after delivery so the next onShowFileChooser call does not answer a
				// finished callback.
				mNewUploadMessage = null;
			} else {

				if (null == mUploadMessage)
					return;
				Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
				mUploadMessage.onReceiveValue(result);

				mUploadMessage = null;
			}
		}
	}

	private void showProgressDialog(boolean Cancelable, String messageText) {
		// Skipped while the activity is finishing or before initView has created the dialog.
		if (!isFinishing() && dialog != null) {
			dialog.show(Cancelable, messageText);
		}
	}

	/**
	 * 关闭加载进度条
	 */
	private void closeProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {

		// Dismisses a visible dialog and frees the media player as the activity goes away.
		closeProgressDialog();
		if (mediaPlayer != null)
			mediaPlayer.release();
		super.onDestroy();
	}

	/**
	 * 
	 *webview 下载功能 文件下载
	 * 
	 */

	private class MyWebViewDownLoadListener implements DownloadListener {

		/**
		 * Downloads are not handled in the app; the URL is passed to ACTION_VIEW so another app,
		 * such as the browser, deals with it.
		 */
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// 参数1 下载地址
			// 参数2 用户代理信息
			// 参数3 下载文件的名称，可能会为空
			// 参数4 下载文件的类型
			// 参数5 下载文件的大小

			Log.i(TAG, "url=" + url);// 文件下载地址
			Log.i(TAG, "userAgent=" + userAgent);
			Log.i(TAG, "contentDisposition=" + contentDisposition);
			Log.i(TAG, "mimetype=" + mimetype);// 文件类型
			Log.i(TAG, "contentLength=" + contentLength);// 文件大小

			// 调用系统默认浏览器实现其功能
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);

		}

	}
}
