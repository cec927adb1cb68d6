/*
 * Lets the logged-in expert pick a new profile picture from the camera or the gallery and uploads
 * it to the expert web API. onCreate loads the expert record using the ExpertID stored in the
 * "UserLoginInfo" preferences, then wires three buttons: camera, gallery and cancel. A camera
 * result goes to savePhoto, which writes the returned bitmap to a JPEG on external storage and
 * passes its path to sendPhoto. A gallery result goes to sendPicture, which resolves the URI to a
 * file path. Both upload paths show a progress dialog, call SetExpertPictureManager, and in the
 * callback toast the outcome, post a refresh event on success and finish the activity.
 */
package com.calvidor.mhub.netdoctor.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.easemob.applib.utils.Tools;
import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.lib.bean.ExpertInfo;
import com.calvidor.mhub.netdoctor.lib.manager.ExpertInfoManager;
import com.calvidor.mhub.netdoctor.util.SharedPreferencesUtils;
import com.calvidor.zzq.hxsdkhelperlib.ImpWebServiceCallBack;
import com.calvidor.zzq.hxsdkhelperlib.SetExpertPictureManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

/**
 * 用来选择头像方式的页面
 */
public class ChooseImageActivity extends Activity {

    private final static String TAG = "ChooseImageActivity";

    private TextView tv_photo_image;//从相机选取头像
    private TextView tv_local_image;//从本地选取头像
    private TextView tv_cancel;//取消设置头像
    SharedPreferences sharedPreferences = null;

    /**
     * Null when no expert matches the stored ID; sendPicture and sendPhoto then do nothing, with
     * no message.
     */
    private ExpertInfo expertInfo;

    private SetExpertPictureManager setExpertPictureManager = null;

    //相机或者图库通信码
    private final int REQUEST_CODE_PHOTO = 1;
    /**
     * onActivityResult uses these codes to tell which picker returned.
     */
    private final int REQUEST_CODE_LOCAL_IMAGE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_image);
        //初始化用户信息
        initInfo();
        //初始化界面
        initView();
    }

    /**
     * 初始化用户信息
     */
    private void initInfo() {
        sharedPreferences = getSharedPreferences("UserLoginInfo", MODE_PRIVATE);
        // The default is 0 when no ExpertID has been stored.
        int ExpertID = sharedPreferences.getInt("ExpertID", 0);
        ExpertInfoManager expertInfoManager = new ExpertInfoManager(this);
        expertInfo = expertInfoManager.getExpertInfo(ExpertID);
        setExpertPictureManager = new SetExpertPictureManager(this);
    }


    /**
     * 初始化界面
     */
    private void initView() {
        tv_photo_image = (TextView) findViewById(R.id.tv_photo_image);
        tv_photo_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //通过相机选择头像
                photoImage();
            }
        });
        tv_local_image = (TextView) findViewById(R.id.tv_local_image);
        tv_local_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //通过本地选择头像
                localImage();
            }
        });
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消设置头像操作
                ChooseImageActivity.this.finish();
            }
        });
    }

    /**
     * 通过相机选取头像
     */
    private void photoImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }

    /**
     * 通过本地选取头像
     */
    private void localImage() {
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL_IMAGE);
    }

    /**
     * 返回选择的图片
     *
     * @param requestCode 相机和图库标识符
     * @param resultCode  选取或者拍照是否成功的标识符
     * @param data        相机或图库返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results and unknown request codes fall through and change nothing,
        // so the activity stays open.
        if (requestCode == REQUEST_CODE_PHOTO && resultCode == RESULT_OK) {//如果是相机返回的图片
            // ACTION_IMAGE_CAPTURE was started without an output URI, so the camera returns only a
            // small bitmap in the result extras, which savePhoto writes to a file itself.
            savePhoto(data);
        } else if (requestCode == REQUEST_CODE_LOCAL_IMAGE && resultCode == RESULT_OK) {//如果是相册返回的图片
            // The gallery returns a content URI, not a file path; sendPicture converts it before
            // uploading.
            Uri uri = data.getData();
            sendPicture(uri);
        }
    }

    /**
     * 发送图片到服务器
     *
     * @param uri 图片的路径
     */
    private void sendPicture(Uri uri) {
        if (expertInfo != null) {
            // The stored base address is read fresh on every upload; the "" default makes a
            // missing entry fail the isEmpty check below.
            String api = (String) SharedPreferencesUtils.get(ChooseImageActivity.this, "UserWebApi", "");
            if (TextUtils.isEmpty(api)) {//判断接口地址有没有获取到
                Tools.DisplayToast(this, getResources().getString(R.string.string_picture_set_fail), false);
            } else {
                String webApiUrl = api + "/Specialist/UpdateExpertPicture";
                Log.i(TAG, "上传头像的地址是：" + webApiUrl);
                int ExpertID = expertInfo.getExpertID();

                String fileName = com.calvidor.mhub.netdoctor.util.Tools.getRealPathFromURI(getContentResolver(), uri);
                File imageFile = new File(fileName);
                // A missing or zero-length file is rejected before any dialog is shown, leaving
                // the activity open so the user can choose again.
                if (imageFile.exists() && imageFile.length() != 0) {//判断sd卡上有没有图片
                    int time = 15000;
                    // Passes a time of 15000 (15 s); the upload callback closes the dialog
                    // explicitly in both branches.
                    Tools.showProgressDialogSelfTime(ChooseImageActivity.this, time, false, getResources().getString(R.string.normal_dialog_wait));
                    setExpertPictureManager.OnInitSetExpertPicture(
                            webApiUrl, ExpertID, imageFile, new ImpWebServiceCallBack() {
                                @Override
                                public void callBack(boolean isSuccess, String ErrorMsg) {

                                    if (isSuccess) {
                                        Log.i(TAG, "上传医生头像成功 :" + ErrorMsg);
                                        Tools.closeProgressDialog();

                                        // On success a non-null server message is shown in place
                                        // of the default success text.
                                        if (ErrorMsg != null) {
                                            Tools.DisplayToast(ChooseImageActivity.this, ErrorMsg, true);
                                        } else {
                                            Tools.DisplayToast(ChooseImageActivity.this, getResources().getString(R.string.string_picture_set_success), true);
                                        }
                                        //发送图片上传成功的广播给当前界面，用来通知界面刷新头像
                                        EventBus.getDefault().post("eventbus_refresh_webview_image");
                                    } else {
                                        Log.i(TAG, "上传医生头像失败：" + ErrorMsg);
                                        Tools.closeProgressDialog();
                                        Tools.DisplayToast(ChooseImageActivity.this, getResources().getString(R.string.string_picture_set_fail), false);
                                    }

                                    // The activity closes after both success and failure; only the
                                    // earlier checks leave it open.
                                    ChooseImageActivity.this.finish();
                                }
                            });
                } else {
                    Tools.DisplayToast(this, getResources().getString(R.string.string_picture_no_exist), false);
                }
            }
        }
    }

    private void savePhoto(Intent data) {
        // With no mounted external storage the result is only logged and no upload is attempted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.i(TAG, "SD card is not avaiable/writeable right now.");
        } else {
            // The name is eight date digits, an underscore, six 24-hour time digits and ".jpg"; a
            // second photo taken within the same second gets the same name and overwrites the
            // first.
            String name = DateFormat.format("yyyyMMdd_HHmmss",
                    Calendar.getInstance(Locale.CHINA)) + ".jpg";
            // The thumbnail bitmap that the camera places under the "data" extra.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            FileOutputStream out = null;
            String path = Environment.getExternalStorageDirectory() + File.separator + "netDoctorPhoto/";
            File file = new File(path);
            // Creates the netDoctorPhoto folder and any missing parents on first use.
            if (!file.exists()) {
                file.mkdirs();// 创建文件夹
            }
            String fileName = path + name;
            Log.i(TAG, "图片保存的路径是：" + fileName);
            try {
                // 写入SD卡
                out = new FileOutputStream(fileName);
                // JPEG at quality 100; the upload is started only after compress has written to
                // the stream.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);// 把数据写入文件
                //发送图片
                sendPhoto(fileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Tools.DisplayToast(this, getResources().getString(R.string.string_picture_set_fail), false);
            } finally {
                // The stream is flushed and closed whether or not the file could be written.
                if (out != null) {
                    try {
                        // 关闭流
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Same checks, dialog, upload and callback handling as sendPicture, but it starts from a file
     * path that savePhoto has already written.
     */
    private void sendPhoto(String fileName) {
        if (expertInfo != null) {
            String api = (String) SharedPreferencesUtils.get(ChooseImageActivity.this, "UserWebApi", "");
            if (TextUtils.isEmpty(api)) {//判断接口地址有没有获取到
                Tools.DisplayToast(this, getResources().getString(R.string.string_picture_set_fail), false);
            } else {
                String webApiUrl = api + "/Specialist/UpdateExpertPicture";
                Log.i(TAG, "上传头像的地址是：" + webApiUrl);

                int ExpertID = expertInfo.getExpertID();
                File imageFile = new File(fileName);
                // Guards against compress having produced an empty file.
                if (imageFile.exists() && imageFile.length() != 0) {//判断sd卡上有没有图片
                    int time = 15000;
                    Tools.showProgressDialogSelfTime(ChooseImageActivity.this, time, false, getResources().getString(R.string.normal_dialog_wait));
                    setExpertPictureManager.OnInitSetExpertPicture(
                            webApiUrl, ExpertID, imageFile, new ImpWebServiceCallBack() {
                                @Override
                                public void callBack(boolean isSuccess, String ErrorMsg) {

                                    if (isSuccess) {
                                        Log.i(TAG, "上传医生头像成功:" + ErrorMsg);
                                        Tools.closeProgressDialog();

                                        if (ErrorMsg != null) {
                                            Tools.DisplayToast(ChooseImageActivity.this, ErrorMsg, true);
                                        } else {
                                            Tools.DisplayToast(ChooseImageActivity.this, getResources().getString(R.string.string_picture_set_success), true);
                                        }
                                        //发送图片上传成功的广播给当前界面，用来通知界面刷新头像
                                        EventBus.getDefault().post("eventbus_refresh_webview_image");
                                    } else {
                                        Log.i(TAG, "上传医生头像失败:" + ErrorMsg);
                                        Tools.closeProgressDialog();
                                        Tools.DisplayToast(ChooseImageActivity.this, getResources().getString(R.string.string_picture_set_fail), false);
                                    }

                                    // As in sendPicture, the activity finishes whatever the upload
                                    // result.
                                    ChooseImageActivity.this.finish();
                                }
                            });
                } else {
                    Tools.DisplayToast(this, getResources().getString(R.string.string_picture_no_exist), false);
                }
            }
        }
    }
}
