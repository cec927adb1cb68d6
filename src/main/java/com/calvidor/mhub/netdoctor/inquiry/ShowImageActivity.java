package com.calvidor.mhub.netdoctor.inquiry;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.calvidor.mhub.netdoctor.NetDoctorMainApplication;
import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.adapter.ChildAdapter;
import com.calvidor.mhub.netdoctor.lib.log.Logcat;
import com.calvidor.mhub.netdoctor.lib.manager.WebMananger;
import com.calvidor.mhub.netdoctor.lib.util.NetDoctorConstants;
import com.calvidor.mhub.netdoctor.lib.util.NetDoctorUtil;
import com.calvidor.mhub.netdoctor.lib.util.ToolHelp;
import com.calvidor.mhub.netdoctor.lib.web.IPlatFormCallBack;
import com.calvidor.mhub.netdoctor.util.Tools;
import com.calvidor.mhub.netdoctor.view.CustomProgressDialog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick images from a grid and, in inquiry mode, uploads them one at a time. Each
 * upload waits for the server's 1424 reply before the next one starts.
 */
public class ShowImageActivity extends Activity {
	/**
	 * Message codes for mHandler; each one selects a branch in handleMessage.
	 */
	private static final int REQUEST_RESULT = 1;
	private static final int REQUEST_FINISH_RESULT = 2;
	private static final int REQUEST_FAIL_RESULT = 3;
	private static final int REQUEST_UPDATE_RESULT = 4;
	private static final int REQUEST_INQUIRY_RESULT = 5;
	
	
	private static final String TAG = "ShowImageActivity";

	private GridView mGridView;
	private List<String> list;
	private ChildAdapter adapter;
	private Button btn_select_finish;
	private Button btn_backimageGroup;
	private String positonPath;
	private LinkedList<String> selectPositonList = new LinkedList<String>();
	
	private WebMananger manager = null;

	private CaseUploatPlatFormCallBack callback = null;
	
	private CustomProgressDialog dialog;
	
	private boolean isInQuiry = false;
	
	private int mRecordId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 将当前Activity压入栈中
		((NetDoctorMainApplication)getApplication()).addActivity(this);
		setContentView(R.layout.show_image_activity);
		// getExtras() returns null when the launching intent has no extras, so the caller must
		// always put at least one extra.
		if(getIntent().getExtras().containsKey("isInQuiry")){ 
			isInQuiry = getIntent().getExtras().getBoolean("isInQuiry");
        }
		if(getIntent().getExtras().containsKey("mRecordId")){
		    mRecordId = getIntent().getExtras().getInt("mRecordId",0);
		}
		init();
	}

	private void init() {
		// 初始化超时框
		dialog = CustomProgressDialog.createProgressDialog(this,
				R.style.loading_dialog, CustomProgressDialog.initTimout, new CustomProgressDialog.OnTimeOutListener() {

					@Override
					public void onTimeOut(CustomProgressDialog dialog) {
						Tools.DisplayToast(ShowImageActivity.this, getResources()
								.getString(R.string.loadurltimeout));
					}
				});
		list = getIntent().getStringArrayListExtra("data");
		mGridView = (GridView) findViewById(R.id.child_grid);
		adapter = new ChildAdapter(this, list, mGridView);
		mGridView.setAdapter(adapter);
		
		callback = new CaseUploatPlatFormCallBack();
		manager = new WebMananger(false,callback);

		manager.start();
		
		
		
		btn_backimageGroup = (Button) findViewById(R.id.btn_backimageGroup);
		btn_backimageGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_select_finish = (Button) findViewById(R.id.btn_select_finish);
		btn_select_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Replaces the working queue with the current selection; searchUnuploadFile takes
				// items from its head.
				selectPositonList = adapter.getSelectItems();
				// 提交图片
				if (selectPositonList.size()==0) {
					Tools.DisplayToast(ShowImageActivity.this, "请您选择图片上传！", false);
					
				}else{
					// More than 10 selected images stops here, before the dialog is shown; exactly
					// 10 is allowed.
					if(selectPositonList.size()>10){
						Tools.DisplayToast(ShowImageActivity.this, "每次最多10张图片上传！", false);
						return;
					}else{
						showProgressDialog();
					}
					
					searchUnuploadFile();
				}
			}

		});

	}
	

	
	
	/**
	 * An empty queue means every image went through, so finish is reported. Otherwise, in inquiry
	 * mode, the head path is sent next.
	 */
	private void searchUnuploadFile() {
		if (selectPositonList != null&& !selectPositonList.isEmpty()) {
			if (selectPositonList.size() > 0) {
				System.out.println("selectPositonList.size():--->"+ selectPositonList.size());
				if (isInQuiry) {
					Logcat.i(TAG, "查找是否还有图片要上传 (网络问诊)");
					// Each image costs at least 3 s of fixed delay: 1 s here, 1 s before the send
					// and 1 s after the reply.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							// poll removes the head, and positonPath keeps it until the reply
							// arrives so REQUEST_UPDATE_RESULT knows which item to drop.
							final String Imagepath = selectPositonList.poll();
							positonPath = Imagepath;
							Message msg = mHandler.obtainMessage();
							msg.what = REQUEST_INQUIRY_RESULT;
							msg.obj = Imagepath;
							msg.sendToTarget();

						}
					}, 1000);

				}
			}

		} else {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					Message msg = mHandler.obtainMessage();
					msg.what = REQUEST_FINISH_RESULT;
					msg.sendToTarget();

				}

			}, 1000);

		}
	}
	
	/**
	 * This Handler is built in a field initializer on the main thread, so every posted Runnable
	 * and message runs there, including the bitmap encoding and send in sendInQuiryBuildJSonData.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case REQUEST_INQUIRY_RESULT:
				final String ImagePathInquiry = (String)msg.obj;
			    // Takes the text after the last '/', e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg". A
			    // path with no '/' is used whole, since -1 + 1 = 0.
			    String   imageFileName = ImagePathInquiry.substring(ImagePathInquiry.lastIndexOf("/")+1 );
			    // 2 selects the image branch in getInQuiryBuildJSonParam.
			    int  ContentType = 2;
				sendInQuiryBuildJSonData(mRecordId,imageFileName, ContentType, null, ImagePathInquiry);
				break;
				// 完成
			case REQUEST_FINISH_RESULT:
				
				closeProgressDialog();
				// Clearing the selection keeps a later tap from sending the same images again.
				adapter.clearSelectMap(); 
				Tools.DisplayToast(ShowImageActivity.this, "图片上传 成功",true);
				if (isInQuiry) {
					Intent intent = new Intent();
					ShowImageActivity.this.setResult(RESULT_OK, intent);
					ShowImageActivity.this.finish();
				}

				break;
			// Failure ends the chain. Images not yet polled stay in selectPositonList, and images
			// already sent stay removed from the grid.
			case REQUEST_FAIL_RESULT:
				closeProgressDialog();
				Tools.DisplayToast(ShowImageActivity.this, "图片上传 失败;请重试！", false);
				break;
				// 更新界面
			case REQUEST_UPDATE_RESULT:

					// Drops the image whose success reply just arrived, then polls the next one.
					adapter.remove(positonPath);
					// 找下一个
					searchUnuploadFile();
				
				break;
			case REQUEST_RESULT:
				break;
			}

		}
	};
	
    /**
     * 网络问诊
     */
    private void sendInQuiryBuildJSonData(final int DiagnoseRecordId,final String FileName,final int ContentType,final String sendMessageText,final String FilePath) {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				byte[] data = getInQuiryBuildJSonParam(DiagnoseRecordId,FileName,ContentType,sendMessageText,FilePath);
				int ExpertID = ToolHelp.getInstance().getExpertID();
				long token = Tools.getToken(ExpertID);
				String strWebAddress = Tools.getHospitalInfoInfo(ShowImageActivity.this).getDoctorAppUrl();
				// Request type 1424 must match the funcCode checked in OnReceive, or the reply
				// never moves the queue forward.
				manager.send(strWebAddress, token, -1, NetDoctorConstants.MHUB_BIZCODE, NetDoctorConstants.FUNDCODE_INQUIRY, 0, data);
			}
		}, 1000);
	}
    
    /**
     * Returns null if a JSONException is thrown. ContentType 1 sends the text, 2 sends a scaled
     * bitmap as Base64 and 3 sends the raw file as Base64; any other value sends no Content.
     */
    private byte[] getInQuiryBuildJSonParam(int DiagnoseRecordId,String FileName,int ContentType,String sendMessageText,String FilePath) {
		byte[] resultBytes = null;
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("DiagnoseRecordId", DiagnoseRecordId);
			jsonObj.put("ExpertId", ToolHelp.getInstance().getExpertID());
			jsonObj.put("FileName", FileName);
			jsonObj.put("ContentType", ContentType);
			if (ContentType == 1) {
				jsonObj.put("Content", sendMessageText);
			} else if (ContentType == 2) {
				Bitmap bitmap = Tools.SetSmallBitmap(ShowImageActivity.this,FilePath);
				String bitmatStringBase64 = null;
				if (bitmap != null) {
					bitmatStringBase64 = Tools.bitmaptoString(bitmap);
				}
				// When the bitmap can't be loaded the value is null, and JSONObject.put with null
				// removes the key, so the request goes out without Content.
				jsonObj.put("Content", bitmatStringBase64);
			} else if (ContentType == 3) {
				try {
					String FileStringBase64 = Tools.encodeBase64File(FilePath);
					jsonObj.put("Content", FileStringBase64);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Logcat.i(TAG, jsonObj.toString());
			resultBytes = NetDoctorUtil.buildJsonDatabyte(jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultBytes;
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (manager != null) {
			manager.stop();
		}
	}
	

	public class CaseUploatPlatFormCallBack implements IPlatFormCallBack {
		@Override
		public void OnMessage() {
			

		}

		@Override
		public void OnSend(int iBizCode, int iSessionIndex, int dwCmdID,
				long iResultCode) {
			

		}

		@Override
		public void OnReceive(int iDesBizCode, int sendIndex,
				int funcCode, int cmd, byte[] pRecvData) {
			// Only replies to the 1424 upload are handled, and backCode 0 means success. Both
			// outcomes go through mHandler, so the adapter and dialog are touched on the main
			// thread.
			if (NetDoctorConstants.FUNDCODE_INQUIRY == funcCode) {
				int backCode = NetDoctorUtil.getConsultation(pRecvData);
				if(backCode==0){
					
					Logcat.i(TAG, "网络问诊发送成功:"+backCode);
				    mHandler.postDelayed(new Runnable() {
    						public void run() {
    						    Message msg = mHandler.obtainMessage();
    						    msg.what = REQUEST_UPDATE_RESULT;
    							msg.sendToTarget();

    						}

    					}, 1000);
				}else{
					Logcat.i(TAG, "网络问诊发送失败:"+backCode);
					 mHandler.postDelayed(new Runnable() {
	 						public void run() {
	 						    Message msg = mHandler.obtainMessage();
	 						    msg.what = REQUEST_FAIL_RESULT;
	 							msg.sendToTarget();

	 						}

	 					}, 1000);
				}
			}
		}

	}
	
	private void showProgressDialog() {
		// No dialog is shown once the activity is finishing, since its window is going away.
		if (!isFinishing()) {
			dialog.show(false, "正在上传.....");
		}
	}

	private void closeProgressDialog() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
