/*
 * Shows the doctor app's patient and consultation web pages in a WebView, with a chat bar under it
 * that sends text, picked photos and held-to-record voice clips to the hospital server. Page
 * script calls into the activity through the "android" JavaScript interface (PageCall,
 * ShowNetDiagnose, PlayeRrecorder and others), and the activity calls page functions back through
 * javascript: URLs. UI work reaches the main thread through mhander, which is also published as
 * the static stHandler. Uploads go through the WebMananger built in init, and server replies come
 * back in CaseUploatPlatFormCallBack.OnReceive, which posts success or failure to mhander.
 * Recording state lives in static fields shared by the touch listener, a timer thread and
 * imgHandle, and init must run before any send.
 */
package com.calvidor.mhub.netdoctor.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

import com.easemob.applib.utils.Tools;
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
import com.calvidor.mhub.netdoctor.util.AudioRecorder;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientWebviewActivity extends Activity {

    private static final String TAG = "PatientWebviewActivity";
    private WebView mWebView = null;
    /**
     * Shown in place of the WebView by loadUrl whenever the device is offline, with a refresh
     * button that retries the same URL.
     */
    private LinearLayout NetNotUserView = null;
    private String title = null;
    /**
     * Set by PageCall and by onPageFinished; the TITLE_MSG handler checks its suffix to decide
     * whether the back arrow is shown.
     */
    private String Myurl = ""; // 当前网页的URL
    /**
     * Set from page script through PageCall; an empty value makes the back arrow finish the
     * activity instead of loading a page.
     */
    private String backUrl = new String();
    /**
     * Created with a non-persistent connection in init and stopped in onDestroy; every upload in
     * this class goes through it.
     */
    private WebMananger manager = null;
    private CaseUploatPlatFormCallBack callback = null;
    private String path = Environment.getExternalStorageDirectory() + "/download";// 下载录音文件保存路径
    /**
     * Rebuilt on every recording by showVoiceDialog, so the release and max-time paths always
     * dismiss the dialog of the current recording.
     */
    private Dialog recorderDialog; // 录音中的dialog
    /**
     * Points at the microphone image of the newest recorder dialog; imgHandle message 1 redraws it
     * from voiceValue.
     */
    private ImageView dialog_img;// 话筒图片
    // 聊天相关
    private ImageView ivPopUp = null;
    private EditText et_sendmessage = null;
    private Button btn_send = null;
    private RelativeLayout rl_bottom = null; // 聊天底部总布局
    private Button btn_rcd = null;
    /**
     * True while the voice mode (hold-to-record button) is shown instead of the text box; flipped
     * by the ivPopUp click handler.
     */
    private boolean btn_vocie = false;
    /**
     * Created on the main thread with the activity, so runnables posted to it start and stop the
     * recorder on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Consultation id reported by the page through ShowNetDiagnose; sent as DiagnoseRecordId with
     * each message, and 0 hides the chat bar.
     */
    private int mRecordId = 0;
    private TextView id_main_title,id_title_right;
    private ImageView id_title_left;
    // 录音参数
    private static int MAX_TIME = 15, MIX_TIME = 1, RECORD_NO = 0, RECORD_ING = 1, RECODE_ED = 2;
    /**
     * Static recording state; written on the main thread and polled by the timer thread, whose
     * loop runs only while it equals RECORD_ING.
     */
    private static int RECODE_STATE = 0;
    /**
     * Seconds recorded so far, advanced by the timer thread in 0.2 steps every 200 ms and reset to
     * 0 at the start of each recording.
     */
    private static float recodeTime = 0.0f;
    /**
     * Last amplitude read from the recorder; the timer refreshes it and the dialog image is drawn
     * from it.
     */
    private static double voiceValue = 0.0;
    /**
     * Gives a 14-digit year-to-second stamp that starts each recording's file name.
     */
    SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Name of the current recording, "<stamp>_0.amr"; both upload paths resolve it with
     * Tools.getAmrPath and send it as FileName.
     */
    private String FileAmrName = null; // 录音文件名
    private String fileName, filePath; // 图片名(包含后缀)

    // 网络录音播放
    private boolean playState = false;
    /**
     * Created on first playback and reused afterwards through reset; released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Loading dialog shown while a page loads or a message uploads; closed by onPageFinished, the
     * INQUIRY_* cases and the offline path of loadUrl.
     */
    private CustomProgressDialog dialog;// 弹出提示框
    /**
     * Set to mhander in onCreate so other screens can post messages to this activity.
     */
    public static Handler stHandler = null;// 对外暴露的消息Handler

    private TextView iv_choosepic, iv_questionnaire, iv_finishwenzhen;// 选择照片、报告单、结束问诊
    private ImageView iv_addmore;// "更多"图像
    /**
     * Panel holding the photo, questionnaire and finish actions; iv_addmore toggles it and each
     * action hides it again.
     */
    private RelativeLayout rl_bottomView;// 选择照片、报告单、结束文字灰色View

    // 音频录制相关
    private AudioRecorder mr;
    private Thread recordThread;

    // 网络状态
    private static final int NET_NOTUSE = 1;
    private static final int TITLE_MSG = 0;
    // 图片、录音上传返回
    private static final int REQUEST_RESULT = 3;// 开始上传
    private static final int REQUEST_FINISH_RESULT = 4; // 上传成功
    private static final int REQUEST_FAIL_RESULT = 5;// 上传失败
    public static final int WEBVIEW_RELOAD = 6;// 刷新当前 WebView

    // 手机问诊相关
    private static final int INQUIRY_SUCCESS = 7;
    private static final int INQUIRY_FAIL = 8;
    private static final int INQUIRY_RESULT = 9;// 返回拍照结果（图片路径）
    /**
     * Result code from CaseGroupActivity that asks only for the page's record list to be
     * refreshed.
     */
    private static final int INQUIRY_RESULTCODE = 10; // 返回后追加记录

    /**
     * Built on the main thread with the activity, so every case runs there; the JavaScript bridge,
     * the timer thread and the network callback all reach the UI through it.
     */
    private Handler mhander = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case NET_NOTUSE:
                    Tools.DisplayToast(PatientWebviewActivity.this, getResources().getString(R.string.network_not_connected), false);
                    break;
                // Sent by PageCall; the back arrow is hidden only on the two top-level pages. For
                // example a Myurl ending in "/Patients/Patient/Index" hides it, and any other URL
                // shows it.
                case TITLE_MSG:
                    title = (String) msg.obj;
                    id_main_title.setText(title);
                    if (Myurl.endsWith("/Medical/Home/NetWorkMedicalList")) {
                        id_title_left.setVisibility(View.GONE);
                        DoctorMainActivity.stHandler.sendEmptyMessage(100); // 改变底部导航颜色
                    } else if (Myurl.endsWith("/Patients/Patient/Index")) {
                        id_title_left.setVisibility(View.GONE);
                        DoctorMainActivity.stHandler.sendEmptyMessage(100);
                    } else {
                        id_title_left.setVisibility(View.VISIBLE);
                        DoctorMainActivity.stHandler.sendEmptyMessage(101);
                    }
                    break;

                // The server accepted a consultation message: the loading dialog closes and the
                // page is told to append the new record.
                case INQUIRY_SUCCESS:
                    closeProgressDialog();
                    com.calvidor.mhub.netdoctor.util.Tools.DisplayToast(PatientWebviewActivity.this, "发送成功", true);
                    appendRecord();
                    break;
                // Reached from a server error code or from a null JSON body, so the loading dialog
                // opened before sending always gets closed.
                case INQUIRY_FAIL:
                    closeProgressDialog();
                    com.calvidor.mhub.netdoctor.util.Tools.DisplayToast(PatientWebviewActivity.this, "发送失败", false);
                    break;

                case REQUEST_RESULT:
                    // The loading dialog is shown only for a non-empty path, but sendData is
                    // called either way.
                    String imagePath = (String) msg.obj;// 图片上传
                    Logcat.i(TAG, "拍照后上传图片路径:" + imagePath);
                    if (!Util.isNullOrEmpty(imagePath) && !isFinishing()) {
                        dialog.show(false, "加载中....");
                    }

                    sendData(imagePath);

                    break;
                case REQUEST_FINISH_RESULT:
                    com.calvidor.mhub.netdoctor.util.Tools.DisplayToast(PatientWebviewActivity.this, "图片上传 成功", true);
                    break;

                case REQUEST_FAIL_RESULT:
                    com.calvidor.mhub.netdoctor.util.Tools.DisplayToast(PatientWebviewActivity.this, "图片上传 失败", false);
                    break;
                case WEBVIEW_RELOAD:
                    break;
                // Sent by onActivityResult with an absolute path; the file name is the text after
                // the last "/", so "/sdcard/pic/a.jpg" becomes "a.jpg".
                case INQUIRY_RESULT:
                    String image_Path = (String) msg.obj;
                    Logcat.i(TAG, "选择手机拍照图片路径：" + image_Path);
                    String imageFileName = image_Path.substring(image_Path.lastIndexOf("/") + 1);

                    // ContentType 2 marks an image; the bitmap is scaled and Base64-encoded when
                    // the JSON is built.
                    sendInQuiryBuildJSonData(mRecordId, imageFileName, 2, null, image_Path);

                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((NetDoctorMainApplication) getApplication()).addActivity(this);
        // 解决软键盘冲突的问题
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.page_webview);
        // Publishing the handler here lets outside code post to whichever instance was created
        // last.
        stHandler = mhander;
        // 初始化title和布局
        this.initTitle("问诊");
        // Also builds the upload manager, the loading dialog and the chat bar, all of which later
        // steps use.
        findView();
        // The launching intent is expected to carry extras; only a non-empty "url" extra loads a
        // page.
        if (getIntent().getExtras().containsKey("url")) {
            String url = getIntent().getExtras().getString("url");
            Logcat.i(TAG, "首先先判断是否有url传进来:" + url);
            if (!Util.isNullOrEmpty(url)) {
                loadUrl(mWebView, url);
                // Keeps link clicks in the app and drives the loading dialog from page start and
                // finish.
                mWebView.setWebViewClient(new HelloWebViewClient()); // 设置Web视图
            } else {
                closeProgressDialog();
                com.calvidor.mhub.netdoctor.util.Tools.DisplayToast(this, "加载失败...请重试");
            }
        }

        Logcat.i(TAG, "webview 执行了一次onCreate().........");

    }

    private void init() {
        // Upload replies are delivered to this callback object.
        callback = new CaseUploatPlatFormCallBack();
        // 不连接的数据上传 是否长连接 false;
        manager = new WebMananger(false, callback);
        // Must run before any sendData or sendInQuiryBuildJSonData call, because both call
        // manager.send.
        manager.start();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only logs the new orientation; the WebView and chat bar are left as they are.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            Logcat.i("Configuration", "横屏");

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
            Logcat.i("Configuration", "竖屏");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 手机拍照返回
        if (requestCode == INQUIRY_RESULT && resultCode == INQUIRY_RESULT) {
            // The picked file's path arrives in the "File_iamge_Path" extra.
            String imagePath = data.getExtras().getString("File_iamge_Path");
            if (!Util.isNullOrEmpty(imagePath)) {
                // This dialog is closed by INQUIRY_SUCCESS, INQUIRY_FAIL, or the missing-file
                // branch below.
                showProgressDialog();
                Logcat.i(TAG, "标示网络问诊选择手机拍照图片:" + imagePath);
                try {
                    Thread.sleep(100);
                    File imagefile = new File(imagePath);
                    if (imagefile.exists()) {
                        // The upload starts from the handler's INQUIRY_RESULT case, which turns
                        // the absolute path into a file name and sends it as an image.
                        Message message = mhander.obtainMessage();
                        message.what = INQUIRY_RESULT;
                        message.obj = imagefile.getAbsolutePath();
                        message.sendToTarget();
                    } else {
                        closeProgressDialog();
                        com.calvidor.mhub.netdoctor.util.Tools.DisplayToast(this, "图片文件不存在 请重试");
                        Logcat.i(TAG, "图片文件不存在");
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {
                com.calvidor.mhub.netdoctor.util.Tools.DisplayToast(this, "图片文件路径为空...不存在 请重试");
                Logcat.i(TAG, "图片文件路径为空...不存在 请重试");
            }
        } else if (requestCode == INQUIRY_RESULT && resultCode == INQUIRY_RESULTCODE) {
            // No upload here; the page is only asked to reload its records.
            appendRecord();
        }

    }

    @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "NewApi" })
    private void findView() {
        // Runs first so manager exists before any chat action can send.
        init();
        // 获取进度条
        dialog = CustomProgressDialog.createProgressDialog(this, R.style.loading_dialog, CustomProgressDialog.initTimout, new CustomProgressDialog.OnTimeOutListener() {

            @Override
            public void onTimeOut(CustomProgressDialog dialog) {
                com.calvidor.mhub.netdoctor.util.Tools.DisplayToast(PatientWebviewActivity.this, getResources().getString(R.string.loadurltimeout));
            }
        });
        NetNotUserView = (LinearLayout) findViewById(R.id.linearnotnet);
        mWebView = (WebView) findViewById(R.id.webview);
        // Needed for the "android" bridge and for the javascript: calls made by appendRecord,
        // EndNetWorkAlert and GoQuestionList.
        mWebView.getSettings().setJavaScriptEnabled(true); // 可用JS
        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().supportMultipleWindows();
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true); // 支持自动加载图片
        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL); // 字体尺寸

        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // 设置一个Js和web的接口对象类
        mWebView.addJavascriptInterface(this, "android");
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Gives the WebView focus on every progress step, so the page's inputs can take
                // keyboard input.
                view.requestFocus();
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Logcat.i(TAG, "" + consoleMessage.message());
                if (consoleMessage.message() != null && consoleMessage.message().indexOf("PageSetting is not defined") != -1) {
                }
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // 只有医院自己的网页可以取得位置
                callback.invoke(origin, com.calvidor.mhub.netdoctor.util.Tools.isHospitalPage(PatientWebviewActivity.this, origin), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });

        // DOM storage and an application cache in the app's cache directory, capped at
        // 1024*1024*30 = 31,457,280 bytes.
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 30);
        String appCachePath = this.getApplicationContext().getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(appCachePath);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);

        // The chat bar is wired last, once the dialog and manager it uses exist.
        initInQuiry();
    }

    /**
     * 初始化聊天view
     */
    private void initInQuiry() {
        // Whole chat bar; ShowNetDiagnose shows it only when the page reports a non-zero
        // consultation id.
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom_all);
        ivPopUp = (ImageView) findViewById(R.id.ivPopUp);
        iv_choosepic = (TextView) findViewById(R.id.iv_choosepic);
        // Opens the photo picker with the current consultation id; the chosen file comes back
        // through onActivityResult.
        iv_choosepic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 选择照片
                Intent intentload = new Intent(PatientWebviewActivity.this, CaseGroupActivity.class);
                intentload.putExtra("isInQuiry", true);
                intentload.putExtra("mRecordId", mRecordId);
                startActivityForResult(intentload, INQUIRY_RESULT);

                if (rl_bottomView.getVisibility() == View.VISIBLE) {
                    rl_bottomView.setVisibility(View.GONE);
                }
            }
        });
        iv_questionnaire = (TextView) findViewById(R.id.iv_questionnaire);
        iv_questionnaire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 问卷
                GoQuestionList();
                if (rl_bottomView.getVisibility() == View.VISIBLE) {
                    rl_bottomView.setVisibility(View.GONE);
                }
            }
        });

        iv_finishwenzhen = (TextView) findViewById(R.id.iv_finishwenzhen);
        iv_finishwenzhen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 结束网络问诊
                EndNetWorkAlert();
                if (rl_bottomView.getVisibility() == View.VISIBLE) {
                    rl_bottomView.setVisibility(View.GONE);
                }
            }
        });

        et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
        // Swaps the send button and the mode icon on each edit. Text is trimmed first, so "  "
        // counts as empty and keeps the send button hidden.
        et_sendmessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                String content = et_sendmessage.getText().toString().trim();
                // btn_send is looked up below this listener; that is enough because the watcher
                // fires only on later edits.
                if ((content != null) && !content.equals("") && (content.length() > 0)) {
                    btn_send.setVisibility(View.VISIBLE);
                    ivPopUp.setVisibility(View.GONE);

                } else {
                    btn_send.setVisibility(View.GONE);
                    ivPopUp.setVisibility(View.VISIBLE);
                }
            }
        });

        btn_send = (Button) findViewById(R.id.btn_send);
        // Sends trimmed text as ContentType 1; the dialog opened here is closed by INQUIRY_SUCCESS
        // or INQUIRY_FAIL.
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String textString = et_sendmessage.getText().toString().trim();
                if (textString != null && !textString.equals("")) {
                    // 发送文本
                    if (!isFinishing()) {
                        dialog.show(false, "加载中....");
                    }

                    sendInQuiryBuildJSonData(mRecordId, null, 1, textString, null);

                    // The box is cleared at once, so the text is gone from the input even if the
                    // upload later fails.
                    et_sendmessage.getText().clear();
                    et_sendmessage.clearFocus();

                } else {
                    com.calvidor.mhub.netdoctor.util.Tools.DisplayToast(PatientWebviewActivity.this, "发送内容不能为空！", false);
                }
            }
        });

        btn_rcd = (Button) findViewById(R.id.btn_rcd);
        // 文字和语音两种状态的切换
        ivPopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        rl_bottomView = (RelativeLayout) findViewById(R.id.rl_bottomView);
        iv_addmore = (ImageView) findViewById(R.id.iv_addmore);
        // Opens the more panel when hidden and closes it when shown; other visibilities are left
        // as they are.
        iv_addmore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (rl_bottomView.getVisibility() == View.GONE) {
                    rl_bottomView.setVisibility(View.VISIBLE);
                } else {
                    if (rl_bottomView.getVisibility() == View.VISIBLE) {
                        rl_bottomView.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Press-and-hold recording: ACTION_DOWN starts a clip and the timer, and ACTION_UP stops
        // it and uploads it if it is long enough.
        btn_rcd.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Blocks a second press while a clip is already being recorded; after an
                        // upload the state stays RECODE_ED, which still allows a new press.
                        if (RECODE_STATE != RECORD_ING) {
                            // 文件名=开始录音时间_用户id
                            long currentTime = System.currentTimeMillis();
                            String startCurrentTime = timeStampFormat.format(new Date(currentTime));
                            // The user id is fixed at 0, so names look like "<stamp>_0.amr".
                            int userId = 0;
                            // 录音文件名(amr格式)
                            FileAmrName = startCurrentTime + "_" + userId + ".amr";

                            // 根据时间生成文件名，实例化AudioRecorder对象
                            mr = new AudioRecorder(startCurrentTime + "_" + userId);
                            // Set before the timer thread starts, otherwise its loop would exit at
                            // once.
                            RECODE_STATE = RECORD_ING;
                            // 显示对话框
                            showVoiceDialog();
                            // If the recorder fails to start, the state returns to RECORD_NO and
                            // the dialog closes, so nothing is uploaded for this press.
                            mHandler.post(new Runnable() {
                                public void run() {
                                    try {
                                        // 开始录音
                                        mr.start();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        // 录音没能开始: 释放录音机, 结束录音状态, 不上传
                                        mr.stop();
                                        RECODE_STATE = RECORD_NO;
                                        recorderDialog.dismiss();
                                        com.calvidor.mhub.netdoctor.util.Tools.DisplayToast(PatientWebviewActivity.this, "录音失败", false);
                                    }
                                }
                            });
                            mythread();
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // Only a release during an active recording counts; moving the state to
                        // RECODE_ED first stops the timer loop and keeps imgHandle's max-time path
                        // from uploading the same clip.
                        if (RECODE_STATE == RECORD_ING) {
                            RECODE_STATE = RECODE_ED;
                            mHandler.post(new Runnable() {
                                public void run() {
                                    if (recorderDialog.isShowing()) {
                                        recorderDialog.dismiss();
                                    }
                                    // 结束录音（保存录音文件）
                                    mr.stop();
                                    voiceValue = 0.0;
                                    // A clip shorter than MIX_TIME is not sent; for example,
                                    // releasing after 4 ticks (0.8 s) shows the warning and
                                    // returns to RECORD_NO.
                                    if (recodeTime < MIX_TIME) {
                                        com.calvidor.mhub.netdoctor.util.Tools.showWarnToast(PatientWebviewActivity.this);
                                        Logcat.i(TAG, "按住开始录音");
                                        RECODE_STATE = RECORD_NO;
                                    } else {

                                        String fileAmrPath = com.calvidor.mhub.netdoctor.util.Tools.getAmrPath(FileAmrName);

                                        Logcat.i(TAG, "录音完成.文件所在路径:" + fileAmrPath);
                                        sendRecording(fileAmrPath);
                                    }
                                }
                            });

                        }
                        break;
                }
                // Returning false leaves the event to the button's own handling as well.
                return false;
            }
        });

    }

    @JavascriptInterface
    public void PageCall(final String title, final String url, final String backUrl) {

        Logcat.i(TAG, " web网页中的js调用url " + url);
        Logcat.i(TAG, " web网页中的js调用backUrl " + backUrl);
        // Stored before the message is sent, so goBackBtn and the TITLE_MSG case see the new
        // values.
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

    /**
     * 上传至WebService服务器
     * 
     * @param bitmapPath
     *            本地图片路径地址
     */
    private void sendData(final String bitmapPath) {

        mhander.postDelayed(new Runnable() {

            @Override
            public void run() {
                byte[] data = getCaseUploatBuildJsonParam(bitmapPath);
                int ExpertID = ToolHelp.getInstance().getExpertID();
                long token = com.calvidor.mhub.netdoctor.util.Tools.getToken(ExpertID);
                String strWebAddress = com.calvidor.mhub.netdoctor.util.Tools.getHospitalInfoInfo(PatientWebviewActivity.this).getDoctorAppUrl();

                manager.send(strWebAddress, token, -1, 20, 101, 0, data);

            }
        }, 1000);

    }

    /**
     * 上传问诊内容（文本、图片、录音）
     */
    private void sendInQuiryBuildJSonData(final int DiagnoseRecordId, final String FileName, final int ContentType, final String sendMessageText, final String FilePath) {

        mhander.postDelayed(new Runnable() {

            @Override
            public void run() {
                byte[] data = getInQuiryBuildJSonParam(DiagnoseRecordId, FileName, ContentType, sendMessageText, FilePath);
                if (data == null) {
                    mhander.sendEmptyMessage(INQUIRY_FAIL);
                    return;
                }
                int ExpertID = ToolHelp.getInstance().getExpertID();
                long token = com.calvidor.mhub.netdoctor.util.Tools.getToken(ExpertID);
                String strWebAddress = com.calvidor.mhub.netdoctor.util.Tools.getHospitalInfoInfo(PatientWebviewActivity.this).getDoctorAppUrl();

                manager.send(strWebAddress, token, -1, 10, 1424, 0, data);

            }
        }, 1000);

    }

    /**
     * Puts the expert id and a downscaled, Base64-encoded copy of the photo into the JSON; a
     * JSONException yields null.
     */
    private byte[] getCaseUploatBuildJsonParam(String bitmapPath) {
        byte[] bs;
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ExpertId", ToolHelp.getInstance().getExpertID());
            Bitmap bitmap = com.calvidor.mhub.netdoctor.util.Tools.SetSmallBitmap(this, bitmapPath);
            String bitmatStringBase64 = com.calvidor.mhub.netdoctor.util.Tools.bitmaptoString(bitmap);
            jsonObj.put("PhotoData", bitmatStringBase64);
            bs = NetDoctorUtil.buildJsonDatabyte(jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            bs = null;
        }
        return bs;
    }

    /**
     * 构造文本和图片 录音 json字符串
     */
    private byte[] getInQuiryBuildJSonParam(int DiagnoseRecordId, String FileName, int ContentType, String sendMessageText, String FilePath) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("DiagnoseRecordId", DiagnoseRecordId);
            jsonObj.put("ExpertId", ToolHelp.getInstance().getExpertID());
            jsonObj.put("FileName", FileName);
            jsonObj.put("ContentType", ContentType); // 0病历 1:文本，2:图片，3:录音，没有默认值为文本

            if (ContentType == 1) {// 文本
                jsonObj.put("Content", sendMessageText);

            } else if (ContentType == 2) {// 图片

                Bitmap bitmap = com.calvidor.mhub.netdoctor.util.Tools.SetSmallBitmap(this, FilePath);
                String bitmatStringBase64 = com.calvidor.mhub.netdoctor.util.Tools.bitmaptoString(bitmap);
                jsonObj.put("Content", bitmatStringBase64);
            } else if (ContentType == 3) {// 录音
                try {
                    // 对文件进行Base64编码
                    String FileStringBase64 = com.calvidor.mhub.netdoctor.util.Tools.encodeBase64File(FilePath);
                    jsonObj.put("Content", FileStringBase64);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 录音文件读不出: 不上传没有内容的语音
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

    /**
     * javascript:appendRecord()---->appendRecord()
     */
    public void appendRecord() {
        mhander.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:appendRecord()");
            }
        });
    }

    /**
     * javascript:EndNetWorkAlert()
     */
    @JavascriptInterface
    public void EndNetWorkAlert() {
        mhander.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:EndNetWorkAlert()");
            }
        });

    }

    /**
     * javascript:GoQuestionList()
     */
    @JavascriptInterface
    public void GoQuestionList() {
        mhander.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:GoQuestionList()");
            }
        });

    }

    /**
     * The back arrow starts hidden and is shown by TITLE_MSG on inner pages; the right-hand title
     * is always hidden.
     */
    private void initTitle(String string) {

        id_title_left = (ImageView) findViewById(R.id.id_title_left);
        id_title_left.setVisibility(View.GONE);
        id_title_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBackBtn();
            }
        });

        id_main_title = (TextView) findViewById(R.id.id_main_title);
        id_main_title.setText(string);

        id_title_right = (TextView) findViewById(R.id.id_title_right);
        id_title_right.setVisibility(View.GONE);
    }

    /**
     * 返回按钮方法，如果有上级路径就跳到上级路径
     */
    private void goBackBtn() {
        boolean isNetworkConnected = com.calvidor.mhub.netdoctor.util.Tools.isNetworkConnected(this);
        if (!isNetworkConnected) {
            String doctorAppurl = com.calvidor.mhub.netdoctor.util.Tools.getHospitalInfoInfo(this).getDoctorAppUrl();
            String urlindex = doctorAppurl + "/Patients/Patient/Index";
            loadUrl(mWebView, urlindex);
        } else {
            if (backUrl.equals("")) {
                finish();
            } else {
                loadUrl(mWebView, backUrl);
                // 加载
                ShowNetDiagnose(0);
            }

        }

    }

    // 拦截返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return keyCode == KeyEvent.KEYCODE_BACK;

    }

    /* 上传录好的语音: 松开按钮时和到最长录制时间时 */
    private void sendRecording(String fileAmrPath) {
        if (!isFinishing()) {
            dialog.show(false, "加载中....");
        }
        sendInQuiryBuildJSonData(mRecordId, FileAmrName, 3, null, fileAmrPath);
    }

    /* 开始录音线程 */
    void mythread() {
        recordThread = new Thread(ImgThread);
        recordThread.start();
    }

    /* 录音计时及音量刷新线程 */
    private Runnable ImgThread = new Runnable() {

        public void run() {

            recodeTime = 0.0f;
            while (RECODE_STATE == RECORD_ING) {
                if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
                    imgHandle.sendEmptyMessage(0);
                } else {
                    try {
                        Thread.sleep(200);
                        recodeTime += 0.2;
                        // Checked again after the sleep, so no amplitude read is posted once the
                        // recording has ended.
                        if (RECODE_STATE == RECORD_ING) {
                            mhander.post(new Runnable() {
                                public void run() {
                                    // 返回当前录音的振幅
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

        // Created on the main thread with the activity, so stopping the recorder and updating the
        // dialog happen there.
        private Handler imgHandle = new Handler() {

            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // Same steps as the finger-release path; the state check means whichever
                        // path runs first is the only one that stops and uploads the clip.
                        if (RECODE_STATE == RECORD_ING) {
                            RECODE_STATE = RECODE_ED;
                            if (recorderDialog.isShowing()) {
                                recorderDialog.dismiss();
                            }
                            mr.stop();
                            voiceValue = 0.0;
                            if (recodeTime < MIX_TIME) {
                                com.calvidor.mhub.netdoctor.util.Tools.showWarnToast(PatientWebviewActivity.this);
                                Logcat.i(TAG, "按住开始录音");
                                RECODE_STATE = RECORD_NO;
                            } else {
                                Logcat.i(TAG, "录音完成!,录音时间：" + (int) recodeTime);
                                // 到最长录制时间: 与松开按钮一样上传录音
                                sendRecording(com.calvidor.mhub.netdoctor.util.Tools.getAmrPath(FileAmrName));
                            }
                        }
                        break;

                    case 1:
                        com.calvidor.mhub.netdoctor.util.Tools.setDialogImage(voiceValue, dialog_img);
                        break;

                    default:
                        break;
                }
            }
        };
    };

    /**
     * 根据问诊id显示或隐藏底部问诊栏
     * 
     * @param recordId
     *            问诊id
     */
    @JavascriptInterface
    public void ShowNetDiagnose(final int recordId) {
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
            mhander.post(new Runnable() {
                @Override
                public void run() {
                    rl_bottom.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 数量提示
     */
    @JavascriptInterface
    public void DiagnoseCount() {

    }

    @Override
    protected void onDestroy() {// 销毁
        super.onDestroy();
        if (dialog == null) {
            dialog = CustomProgressDialog.createProgressDialog(this, R.style.loading_dialog, CustomProgressDialog.initTimout, new CustomProgressDialog.OnTimeOutListener() {

                @Override
                public void onTimeOut(CustomProgressDialog dialog) {
                    com.calvidor.mhub.netdoctor.util.Tools.DisplayToast(PatientWebviewActivity.this, getResources().getString(R.string.loadurltimeout));
                }
            });
        }

        closeProgressDialog();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        manager.stop();
    }

    @JavascriptInterface
    public void PlayeRrecorder(String url) {
        String doctorAppURL = com.calvidor.mhub.netdoctor.util.Tools.getHospitalInfoInfo(this).getDoctorAppUrl();
        String Fileurl = doctorAppURL + url;
        Fileurl = URLDecoder.decode(Fileurl);

        String fileName = Fileurl.substring(Fileurl.lastIndexOf("\\") + 1, Fileurl.length());
        Logcat.i(TAG, "音频文件名：" + fileName);

        if (Util.isNullOrEmpty(fileName)) {
            com.calvidor.mhub.netdoctor.util.Tools.DisplayToast(this, "音频文件不存在！", false);
        } else {
            Logcat.i(TAG, "音频文件的url:" + Fileurl);
            // Playback happens only when Tools.isFileExist reports the clip as already stored on
            // the device.
            if (!com.calvidor.mhub.netdoctor.util.Tools.isFileExist(fileName)) {
                Logcat.i(TAG, "录音文件不存在...开始下载.....");
                com.calvidor.mhub.netdoctor.util.Tools.createDirectory(Environment.getExternalStorageDirectory() + "/NetDocterVoice/");
                new File(Environment.getExternalStorageDirectory() + "/NetDocterVoice/" + fileName);

            } else {
                Logcat.i(TAG, "录音存在开始播放.....");
                // A clip that is still playing is stopped before the new one starts, so only one
                // plays at a time.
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
     * Reuses one MediaPlayer: reset returns it to the idle state, so setDataSource can be called
     * again. prepare runs synchronously before start. Any failure is only logged and leaves
     * playState unchanged.
     */
    private void playRecorder(String fileName) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setDataSource(com.calvidor.mhub.netdoctor.util.Tools.getAmrPath(fileName));
            mediaPlayer.prepare();
            mediaPlayer.start();
            playState = true;

            // Clears playState when the clip ends, so the next PlayeRrecorder call starts playback
            // without stopping anything.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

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
        if (Count > 0) {
            DoctorMainActivity.stHandler.obtainMessage(0, Count, 0).sendToTarget();
        } else {
            DoctorMainActivity.stHandler.obtainMessage(0, 0, 0).sendToTarget();
        }
    }

    /**
     * Builds a full-screen, title-less dialog for each recording and points dialog_img at its
     * microphone image; the dialog is not shown while the activity is finishing.
     */
    void showVoiceDialog() {
        recorderDialog = new Dialog(this, R.style.DialogStyle);
        recorderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        recorderDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        recorderDialog.setContentView(R.layout.my_dialog);
        dialog_img = (ImageView) recorderDialog.findViewById(R.id.dialog_img);// 获得控件
        if (!isFinishing()) {
            recorderDialog.show();
        }

    }

    /**
     * Ties the loading dialog to page loads and decides which links stay inside this WebView.
     */
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            closeProgressDialog();
            Logcat.i(TAG, "onPageFinished:" + url + "打开完成");
            // Myurl is replaced only after the page has set it once through PageCall; while it is
            // still "" it stays empty.
            if (!Myurl.equals("")) {
                Myurl = url;
                Logcat.i(TAG, "SetPageTitle url = " + url);
            }
        }

        // 网页在被装载之前调用
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logcat.i(TAG, "onPageStarted");
            showProgressDialog();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logcat.i(TAG, "shouldOverrideUrlLoading");
            if (URLUtil.isNetworkUrl(url) && !com.calvidor.mhub.netdoctor.util.Tools.isHospitalPage(PatientWebviewActivity.this, url)) {
                // 其他网站的网页在应用外打开, 不带 android 接口
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            ShowNetDiagnose(0);

            if (url.indexOf("tel:") < 0 && url.indexOf("mailto:") < 0) {
                loadUrl(view, url);
            }

            return true;
        }
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        }

    }

    /**
     * 显示进度条
     */
    @JavascriptInterface
    public void showProgressDialog() {
        // 页面脚本在 JavaScript 接口的线程调用, 对话框只在主线程显示
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = CustomProgressDialog.createProgressDialog(PatientWebviewActivity.this, R.style.loading_dialog, CustomProgressDialog.initTimout, new CustomProgressDialog.OnTimeOutListener() {
                        @Override
                        public void onTimeOut(CustomProgressDialog dialog) {
                            com.calvidor.mhub.netdoctor.util.Tools.DisplayToast(PatientWebviewActivity.this, getResources().getString(R.string.loadurltimeout));
                        }
                    });
                }
                if (!isFinishing()) {
                    dialog.show(false, "加载中....");
                }
            }
        });

    }

    /**
     * 取消进度条
     */
    @JavascriptInterface
    public void closeProgressDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * load WebView
     * 
     * @param webView
     * @param url
     */
    @JavascriptInterface
    public void loadUrl(final WebView webView, final String url) {
        boolean isNetworkConnected = com.calvidor.mhub.netdoctor.util.Tools.isNetworkConnected(this);
        if (!isNetworkConnected) {
            closeProgressDialog();// 取消进度条
            mhander.sendEmptyMessage(NET_NOTUSE);// 发送消息，弹出网络未连接
            PageCall("找不到网页", url, backUrl);
            NetNotUserView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            Button refreshbtn = (Button) findViewById(R.id.refresh_netpage);
            // The listener is replaced on each offline load, so refresh always retries the most
            // recent URL.
            refreshbtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadUrl(webView, url);
                }
            });

        } else {
            NetNotUserView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        }
    }

    /**
     * 网络未连接时关闭进度条并提示
     * 
     * javascript:showIsNetworkConnected()--->showIsNetworkConnected()
     */
    @JavascriptInterface
    public void showIsNetworkConnected() {
        boolean isNetworkConnected = com.calvidor.mhub.netdoctor.util.Tools.isNetworkConnected(this);
        if (!isNetworkConnected) {
            closeProgressDialog();
            mhander.sendEmptyMessage(NET_NOTUSE);
        }
    }

    /**
     * 网络问诊上传 回调
     */
    public class CaseUploatPlatFormCallBack implements IPlatFormCallBack {

        @Override
        public void OnSend(int bizCode, int sendIndex, int funcCode, long lErrorCode) {
        }

        @Override
        public void OnMessage() {
        }

        @Override
        public void OnReceive(int bizCode, int sendIndex, int funcCode, int subCmd, byte[] recvData) {

            if (1424 == funcCode) {
                // 手机问诊上传文本图片 录音 回调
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
}
