/*
 * Lets the user pick local photos grouped by folder and, when launched for an inquiry, take a new
 * photo. onCreate reads the optional isInQuiry and mRecordId extras. getImages then queries the
 * media store on a background thread for JPEG and PNG images and groups their paths by parent
 * folder name in mGruopMap. The thread posts SCAN_OK or SCAN_NO_DATA to mHandler, which builds one
 * ImageBean per folder and fills the grid. Tapping a folder opens ShowImageActivity with that
 * folder's paths. A RESULT_OK from that screen or from the camera ends this screen with a custom
 * result code.
 */
package com.calvidor.mhub.netdoctor.inquiry;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.calvidor.mhub.netdoctor.BaseActivity;
import com.calvidor.mhub.netdoctor.NetDoctorMainApplication;
import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.adapter.GroupAdapter;
import com.calvidor.mhub.netdoctor.lib.bean.ImageBean;
import com.calvidor.mhub.netdoctor.lib.log.Logcat;
import com.calvidor.mhub.netdoctor.lib.util.NetDoctorConstants;
import com.calvidor.mhub.netdoctor.util.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The selection for the local pictures
 * 
 */
public class CaseGroupActivity extends BaseActivity {
	private static final String TAG = "CaseGroupActivity";

	/**
	 * Request code for ShowImageActivity, matched again in onActivityResult.
	 */
	private static final int SELECT_RESULT_CODE = 2;// 上传网络问诊本地图片返回code
	// Here,we use the thread and handler to finish the get the picture
	private HashMap<String, List<String>> mGruopMap = new HashMap<String, List<String>>();
	/**
	 * One entry per folder, in the grid's order; the click listener indexes it by grid position,
	 * so it must be the same list the adapter shows.
	 */
	private List<ImageBean> list = new ArrayList<ImageBean>();

	private GridView mGroupGridView;
	private ProgressDialog mProgressDialog;

	private static final int SCAN_OK = 1;// Judge whether it has the data to be
											// shown
	private static final int SCAN_NO_DATA = 3;
	/**
	 * Passed to setResult in place of RESULT_OK, so the caller has to test for these values: 9
	 * carries a photo path and 10 carries no extras.
	 */
	private static final int INQUIRY_RESULT = 9;// 网络问诊调用时的返回code
	private static final int INQUIRY_RESULTCODE = 10;

	private GroupAdapter adapter;
	private Button btn_CameraPic = null;
	private boolean isInQuiry = false;// 默认不在网络问诊中
	private int mRecordId = 0;// 网络问诊ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NetDoctorMainApplication) getApplication()).addActivity(this);
		// A process killed while the camera was in front comes back without the static name.
		if (savedInstanceState != null) {
			filename = savedInstanceState.getString("filename");
		}

		setContentView(R.layout.page_casegroup);
		initTitleBar("相册图片分组", R.id.caseGroup_titlebar);

		// Both extras are optional; without isInQuiry the camera button stays hidden and only
		// folder picking is offered.
		if (getIntent().getExtras().containsKey("isInQuiry")) {
			isInQuiry = getIntent().getExtras().getBoolean("isInQuiry");
			// 拍照问诊
			if (isInQuiry) {
				btn_CameraPic = (Button) findViewById(R.id.btn_CameraPic);
				btn_CameraPic.setVisibility(View.VISIBLE);
				btn_CameraPic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						OpenCamera();
					}
				});
			}
		}

		if (getIntent().getExtras().containsKey("mRecordId")) {
			mRecordId = getIntent().getExtras().getInt("mRecordId");
		}

		mGroupGridView = (GridView) findViewById(R.id.main_grid);
		// The grid stays empty until the background scan posts to mHandler, which then attaches
		// the adapter.
		getImages();

		mGroupGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Gruopmap中获取所点击文件夹下所有的图片的地址
				List<String> childList = mGruopMap.get(list.get(position)
						.getFolderName());

				Intent mIntent = new Intent(CaseGroupActivity.this,
						ShowImageActivity.class);
				mIntent.putExtra("isInQuiry", isInQuiry);// 是否于拍照问诊中
				mIntent.putExtra("mRecordId", mRecordId);// 网络问诊Id
				// The cast holds because every map value is created as an ArrayList in getImages.
				mIntent.putStringArrayListExtra("data",
						(ArrayList<String>) childList);
				startActivityForResult(mIntent, SELECT_RESULT_CODE);
			}

		});
	}

	/**
	 * 获取相册图片
	 */
	private void getImages() {
		// Without mounted external storage no scan runs and no progress dialog is shown.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			Tools.DisplayToast(this, "暂无外部存储！", false);
			return;
		}

		// The handler dismisses this dialog in both outcomes of the scan.
		mProgressDialog = ProgressDialog.show(this, null, "正在加载...");

		/*
		 * 开启一个线程来加载图片元数据
		 */
		new Thread(new Runnable() {

			@Override
			public void run() {

				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

				ContentResolver mContentResolver = CaseGroupActivity.this
						.getContentResolver();

				// 只查询jpeg和png的图片
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?", new String[] {
								"image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);// 查询所有图片，按照修改时间升序

				// Rows come in ascending modification order, so each folder's list starts with its
				// least recently modified image.
				if (mCursor.getCount() > 0) {// 判断相册是否有数据
					System.out.println("有图片数据.................");

					while (mCursor.moveToNext()) {

						// 获取图片的路径
						String path = mCursor.getString(mCursor
								.getColumnIndex(MediaStore.Images.Media.DATA));

						// Groups key only on the last directory name, so /a/Camera and /b/Camera
						// merge into one group named Camera.
						File parentFile = new File(path).getParentFile();
						String parentName = parentFile.getName(); // 获取父目录名称

						// 根据父目录名称，划分照片分组
						if (!mGruopMap.containsKey(parentName)) {
							List<String> chileList = new ArrayList<String>();
							chileList.add(path);
							mGruopMap.put(parentName, chileList);
						} else {
							mGruopMap.get(parentName).add(path);
						}

					}
					mCursor.close();
					// The map is complete before the message goes out, so the handler never reads
					// a half-filled map.
					mHandler.sendEmptyMessage(SCAN_OK);
				} else {
					mCursor.close();
					mHandler.sendEmptyMessage(SCAN_NO_DATA);
				}
			}
		}).start();
	}

	/**
	 * 根据照片文件夹，划分照片分组，并初始化图片分组列表
	 * 
	 * @param map
	 */

	private List<ImageBean> subGroupOfImage(HashMap<String, List<String>> map) {

		List<ImageBean> list = new ArrayList<ImageBean>();

		if (map.size() == 0) {

			return list;

		}
		// HashMap iteration order is unspecified, so folders appear in no set order in the grid.
		Iterator<Map.Entry<String, List<String>>> iterator = map.entrySet()
				.iterator();

		while (iterator.hasNext()) {

			Map.Entry<String, List<String>> entry = iterator.next();
			ImageBean mImageBean = new ImageBean();

			String key = entry.getKey();
			List<String> value = entry.getValue();

			mImageBean.setFolderName(key);
			mImageBean.setImageCounts(value.size());
			// get(0) cannot fail, because each list is created holding one path.
			mImageBean.setTopImagePath(value.get(0));// 设置第一幅图片为顶部图片

			list.add(mImageBean);
		}

		return list;
	}

	/**
	 * Built on the thread that constructs the activity, the main thread, so handleMessage can
	 * touch views and the dialog.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case SCAN_OK:// 如果图片扫描完毕，显示图片列表

				mProgressDialog.dismiss();

				// Replaces the field the click listener reads, keeping positions in step with the
				// new adapter.
				list = subGroupOfImage(mGruopMap);

				adapter = new GroupAdapter(CaseGroupActivity.this, list,
						mGroupGridView);

				mGroupGridView.setAdapter(adapter);

				break;
			case SCAN_NO_DATA:// 相册无图片数据
				mProgressDialog.dismiss();
				Tools.DisplayToast(CaseGroupActivity.this, "暂无图片数据！", false);

				break;

			}
		};
	};

	// --------------------------拍照问诊--------------------//
	private static String filename = null;
	/**
	 * Request code for the camera intent; it shares the value 3 with SCAN_NO_DATA, but the two are
	 * never compared with each other.
	 */
	private static final int REQUEST_RESULT = 3;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera writes to the EXTRA_OUTPUT file, so the data intent is not read.
		if (requestCode == REQUEST_RESULT && resultCode == RESULT_OK) {
			// The path is rebuilt from the static filename set in OpenCamera (or restored in
			// onCreate). It must use the same directory and ".png" suffix.
			File mFile = new File(NetDoctorConstants.IMAGE_PATH, filename
					+ ".png");
			Logcat.i(TAG, mFile.getAbsolutePath());
			// 拍照成功后，将获取的图片的路径进行传递
			Intent intent = new Intent();
			intent.putExtra("File_iamge_Path", mFile.getAbsolutePath());
			setResult(INQUIRY_RESULT, intent);
			finish();

		} else if (SELECT_RESULT_CODE == requestCode
				&& resultCode == RESULT_OK) {
			Logcat.i(TAG, "网络问诊选择本地图片上传");
			Intent intent = new Intent();
			setResult(INQUIRY_RESULTCODE, intent);
			finish();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the pending photo name so onCreate can put it back after the process restarts.
		outState.putString("filename", filename);
	}

	public void OpenCamera() {

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Creates the image directory first, so the camera has somewhere to write the
				// file.
				File file = new File(NetDoctorConstants.IMAGE_PATH);
				if (!file.exists()) {
					file.mkdirs();
				}

				SimpleDateFormat timeStampFormat = new SimpleDateFormat(
						"yyyy_MM_dd_HH_mm_ss");
				// Timestamp name, set before launch and read again when the camera returns.
				filename = timeStampFormat.format(new Date());
				File mCurrentPhotoFile = new File(
						NetDoctorConstants.IMAGE_PATH, filename + ".png");

				Uri uri = Uri.fromFile(mCurrentPhotoFile);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

				startActivityForResult(intent, REQUEST_RESULT);

			} catch (ActivityNotFoundException e) {
				Tools.DisplayToast(CaseGroupActivity.this, "没有找到储存目录！", false);
			}
		} else {
			Tools.DisplayToast(CaseGroupActivity.this, "没有储存卡！", false);
		}
	}

	@Override
	protected void initTitleBar(String title, int titlebarById) {
		// Only forwards to BaseActivity.
		super.initTitleBar(title, titlebarById);
	}
}
