/*
 * Drives the app-upgrade UI as a chain of dialogs: the upgrade prompt, download progress, install
 * prompt and download-error retry. Every dialog uses one static DialogBox slot, static progress
 * views and a static UpdateManager, so each new dialog replaces the previous reference, and
 * showUpgadeTipsDialog must run first because it creates the UpdateManager the later steps call.
 * Most outcomes are posted to the caller's Handler instead of acted on here: UPDATE_PROGRESS
 * carries a Double percent, SHOW_INSTALL_DIALOG carries the UpgradeEntity, and
 * REQUEST_HOSPITAL_LIST is sent empty when the user declines or cancels. A file counts as
 * downloaded only when its MD5 equals the entity's MD5; a mismatch after download deletes it and
 * shows the error dialog, whose retry starts the download again.
 */
package com.calvidor.mhub.netdoctor.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvidor.commonupgrade.DownloadProgressListener;
import com.calvidor.commonupgrade.UpdateManager;
import com.calvidor.mhub.netdoctor.NetDoctorMainApplication;
import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.lib.ui.DialogBox;
import com.calvidor.mhub.netdoctor.lib.util.UpdateUtil;
import com.calvidor.mhub.virtual.upgrade.bean.UpgradeEntity;
import com.calvidor.mhub.virtual.upgrade.log.Logcat;
import com.calvidor.mhub.virtual.upgrade.utils.UpdateUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 类描述：  更新提示，进度显示，安装提示，错误提示
 */

public class UpgradeTipsDialog {
    protected static final String TAG = "UpgradeTipsDialog";

    /**
     * Values for Message.what sent to the caller's Handler; the receiver switches on them, so they
     * must stay distinct.
     */
    public static final int SHOW_TIPS_DIALOG = 10;
    public static final int UPDATE_PROGRESS = 11;
    public static final int SHOW_INSTALL_DIALOG = 12;
    public static final int REQUEST_HOSPITAL_LIST = 13;
    public static final int DOWNLOAD_ERROR = 14;

    long time = 0;

    /**
     * Shared by every dialog in this class; each show method overwrites it, so click handlers that
     * dismiss it act on whichever dialog was created last.
     */
    private static DialogBox mDialogbox;
    /**
     * Set by getDownloadView when the progress dialog is built and read by updateProgress; both
     * keep pointing at the last inflated view.
     */
    private static ProgressBar mProgressBar;// 下载进度
    private static TextView mCurrentProgress;// 下载百分比
    /**
     * Assigned only in showUpgadeTipsDialog, yet used by the download and by every cancel or later
     * path, so that method has to be called before the others.
     */
    private static UpdateManager mUpdateManager;

    public static void showUpgadeTipsDialog(final Context mContext, final UpgradeEntity upgradeEntity,
                                            final Handler mhandler, final String downloadUrl) {
        // The instance is obtained with the target file path, the same path later hashed and
        // installed.
        mUpdateManager = UpdateManager.getInstance(mContext, upgradeEntity.getFilePath());

        // The label is read from the APK at the file path and put in front of the dialog message.
        String processName = UpdateUtil.getApkLabelValue(mContext, upgradeEntity.getFilePath());

        mDialogbox = new DialogBox(mContext, 0);
        mDialogbox.setTitle(mContext.getString(R.string.pf_upgrade_dialog_title));
        mDialogbox.setMessage(processName + mContext.getString(R.string.pf_upgrade_dialog_message));
        mDialogbox.getBtnPos().setText(mContext.getString(R.string.pf_upgrade_now));
        mDialogbox.getBtnNeg().setText(mContext.getString(R.string.pf_later_say));
        // Leaves two buttons, upgrade now and later; for an enforced upgrade the later button is
        // hidden too, so only upgrade now remains.
        mDialogbox.setBtnVisible(2, View.GONE);

        //强制升级时去掉“下次提醒”按钮
        if (TextUtils.equals(upgradeEntity.getEnforceupgrade(),"1")) {
            Logcat.i(TAG, "enforceupgrade=1;"+"强制升级；去掉下次提醒按钮！");
            mDialogbox.setBtnVisible(1, View.GONE);
            // 强制升级
        }else{
            Logcat.i(TAG, "enforceupgrade=0;"+"不强制升级");
        }
        mDialogbox.getClickedState(new DialogBox.OnStateListener() {
            @Override
            public void OnClick(String name) {
                // Any name other than PositiveButton is treated as declining the upgrade.
                if( "PositiveButton".equalsIgnoreCase(name)){
                    //如果文件存在直接安装，不执行下载操作！
                    File file = new File(upgradeEntity.getFilePath());
                    // md5 stays null when the file does not exist, because getMd5ByFile throws
                    // FileNotFoundException, and a null hash sends the user to the download.
                    String md5 = null;
                    try {
                        md5 = UpdateUtils.getMd5ByFile(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Example: no file on disk gives md5 null, so the download starts; a complete
                    // earlier download with a matching hash skips downloading and posts
                    // SHOW_INSTALL_DIALOG straight away.
                    if (md5 == null || !md5.equals(upgradeEntity.getMD5())){
                        showDownloadProgressDialog(mContext, upgradeEntity, mhandler, downloadUrl);
                    }else{
                        Message message = mhandler.obtainMessage();
                        message.what = SHOW_INSTALL_DIALOG;
                        message.obj = upgradeEntity;
                        mhandler.sendMessage(message);
                    }
                }else{
                    // Declining stops any running download, then REQUEST_HOSPITAL_LIST tells the
                    // caller to carry on without upgrading.
                    mUpdateManager.stopDownload();
                    mhandler.sendEmptyMessage(REQUEST_HOSPITAL_LIST);
                }
            }
        });
        mDialogbox.setCancelable(false);
        mDialogbox.show();
    }

    // 展示下载进度框
    private static void showDownloadProgressDialog(final Context mContext, final UpgradeEntity upgradeEntity,
                                                   final Handler mhandler, final String downloadUrl) {
        // 下载文件
        downloadFile(mContext, upgradeEntity, mhandler, downloadUrl);

        // The download is started before this dialog is created, so early progress callbacks reach
        // updateProgress while mProgressBar may still be null and are ignored there.
        mDialogbox = new DialogBox(mContext, 1);
        mDialogbox.setTitle(mContext.getString(R.string.pf_downlading_dialog_title));
        // The single button is the cancel action, registered under the PositiveButton key of the
        // map passed to setButtons.
        DialogBox.Btn mbtnNeg = new DialogBox.Btn();
        mbtnNeg.text = mContext.getString(R.string.pf_cancel);
        mbtnNeg.resourceId = R.drawable.pf_dialog_bg;//自定义按键背景
        mbtnNeg.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDialogbox!=null){
                    mDialogbox.dismiss();
                    // Clearing the field makes downloadSuccess skip its dismiss for this dialog.
                    mDialogbox = null;
                }
                // For an enforced upgrade, cancelling the download finishes the activity and calls
                // the application's exit, so mContext must be an Activity whose application is
                // NetDoctorMainApplication; otherwise it behaves like choosing later.
                if (TextUtils.equals(upgradeEntity.getEnforceupgrade(),"1")) {
                    // 强制升级：取消下载即退出应用
                    mUpdateManager.stopDownload();
                    ((Activity) mContext).finish();
                    ((NetDoctorMainApplication)((Activity) mContext).getApplication()).exit(null);
                }else{
                    mUpdateManager.stopDownload();
                    mhandler.sendEmptyMessage(REQUEST_HOSPITAL_LIST);
                }

            }
        };
        HashMap<String, DialogBox.Btn> map = new HashMap<String, DialogBox.Btn>();
        map.put("PositiveButton", mbtnNeg);
        mDialogbox.setButtons(getDownloadView(mContext), map);
        mDialogbox.setCancelable(false);
        mDialogbox.show();
    }

    // download file progress
    private static View getDownloadView(Context context) {
        // Max is 100 so a download percent can be set as progress without scaling.
        View view = View.inflate(context, R.layout.pf_download_upgrade_file, null);
        mProgressBar = (ProgressBar) view.findViewById(R.id.pf_current_progress);
        mCurrentProgress = (TextView) view.findViewById(R.id.pf_download_text);
        mProgressBar.setMax(100);
        return view;
    }

    /**
     * 调用UpdateManager中的下载方法，进行下载
     *
     * @param mContext
     * @param upgradeEntity
     */
    private static void downloadFile(final Context mContext, final UpgradeEntity upgradeEntity, final Handler mhandler,
                                     final String downloadUrl) {
        mUpdateManager.download(upgradeEntity, new DownloadProgressListener() {
            // Captured when the listener is created, which is when the download starts, so the
            // success log reports total download time.
            long time = System.currentTimeMillis();

            @Override
            public void getDownloadProgress(Double percent) {
                // Progress is forwarded through the Handler instead of touching views here, so the
                // view update runs on the Handler's thread.
                Message message = mhandler.obtainMessage();
                message.what = UPDATE_PROGRESS;
                message.obj = percent;
                mhandler.sendMessage(message);
            }

            @Override
            public void downloadSuccess(boolean result) {
                // mDialogbox is null here if the user cancelled the progress dialog.
                if (mDialogbox != null) {
                    mDialogbox.dismiss();
                }
                File file = new File(upgradeEntity.getFilePath());
                String md5 = null;
                try {
                    md5 = UpdateUtils.getMd5ByFile(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // A missing file or a wrong hash deletes the file and shows the error dialog on
                // the Handler's thread, and the return keeps SHOW_INSTALL_DIALOG from being sent.
                if (md5 == null || !md5.equals(upgradeEntity.getMD5())) {
                    file.delete();
                    mhandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showDownloadErrorDialog(mContext, upgradeEntity, mhandler, downloadUrl);
                        }
                    });
                    return;
                }
                Message message = mhandler.obtainMessage();
                message.what = SHOW_INSTALL_DIALOG;
                message.obj = upgradeEntity;
                mhandler.sendMessage(message);

                // Integer division gives whole seconds, e.g. 12500 ms is logged as 12.
                long elapsed = System.currentTimeMillis() - time;
                Log.d("Test", "下载耗时" + elapsed / 1000 + "秒");
            }

            @Override
            public void downloadError(boolean result) {

            }

        }, downloadUrl);
    }

    /**
     * 更新下载进度
     * @param mContext
     * @param percent 下载百分比
     */
    public static void updateProgress(Context mContext, Double percent) {
        // Progress that arrives before getDownloadView has inflated the bar is dropped.
        if (mProgressBar != null) {
            int max = mProgressBar.getMax();
            // Once the bar reaches 100 further updates are ignored, so the text stays at 100%.
            if (mProgressBar.getProgress() != max) {
                // The "#" pattern formats to a whole number using DecimalFormat's default
                // HALF_EVEN rounding, e.g. 42.6 becomes "43" and 42.5 becomes "42"; that string is
                // parsed for the bar and appended with "%" to the text.
                DecimalFormat format = new DecimalFormat("#");
                mProgressBar.setProgress(Integer.valueOf(format.format(percent)));
                mCurrentProgress.setText(mContext.getResources().getString(R.string.pf_downloading_upgrade_file)
                        + format.format(percent) + "%");
            }
        }
    }

    /**
     * 下载完成后，安装提示
     *
     * @param mContext
     * @param upgradeEntity
     */
    public static void showInstallAppDialog(final Context mContext, final UpgradeEntity upgradeEntity,
                                            final Handler mhandler) {
        // Shown after the caller receives SHOW_INSTALL_DIALOG; both buttons dismiss the dialog
        // before acting.
        mDialogbox = new DialogBox(mContext, 0);
        mDialogbox.setTitle(mContext.getString(R.string.pf_upgrade_dialog_title));
        mDialogbox.setMessage(mContext.getString(R.string.pf_downladed_dialog_message));

        mDialogbox.setBtnVisible(2, View.GONE);
        mDialogbox.getClickedState(new DialogBox.OnStateListener() {
            @Override
            public void OnClick(String name) {
                if (mDialogbox != null) {
                    mDialogbox.dismiss();
                }
                // Install hands the file at the entity's path to UpdateUtil.installApp; any button
                // name other than the two checked only dismisses the dialog.
                if ("PositiveButton".equalsIgnoreCase(name)) {
                    // install app
                    File file = new File(upgradeEntity.getFilePath());
                    UpdateUtil.installApp(mContext, file);
                }else if("NegativeButton".equalsIgnoreCase(name)){
                    mUpdateManager.stopDownload();
                    mhandler.sendEmptyMessage(REQUEST_HOSPITAL_LIST);
                }
            }
        });
        mDialogbox.setCancelable(false);
        mDialogbox.show();
    }

    /**
     * 下载失败，新建下载框，要求手动下载
     *
     * @param context
     * @param upgradeEntity
     * @param mhandler
     * @param downloadUrl
     */
    public static void showDownloadErrorDialog(final Context context, final UpgradeEntity upgradeEntity,
                                               final Handler mhandler, final String downloadUrl) {

        // Retry repeats the hash check from the first prompt: a complete matching file goes
        // straight to install, otherwise a new download and progress dialog start.
        mDialogbox = new DialogBox(context, 0);
        mDialogbox.setTitle(context.getString(R.string.pf_upgrade_dialog_title));
        mDialogbox.setMessage(context.getString(R.string.pf_upgrade_download_error));

        mDialogbox.setBtnVisible(2, View.GONE);
        mDialogbox.getClickedState(new DialogBox.OnStateListener() {
            @Override
            public void OnClick(String name) {
                if (mDialogbox != null) {
                    mDialogbox.dismiss();
                }
                if ("PositiveButton".equalsIgnoreCase(name)) {
                    //如果文件存在直接安装，不执行下载操作！
                    File file = new File(upgradeEntity.getFilePath());
                    String md5 = null;
                    try {
                        md5 = UpdateUtils.getMd5ByFile(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (md5 == null || !md5.equals(upgradeEntity.getMD5())){
                        showDownloadProgressDialog(context, upgradeEntity, mhandler, downloadUrl);
                    }else{
                        Message message = mhandler.obtainMessage();
                        message.what = SHOW_INSTALL_DIALOG;
                        message.obj = upgradeEntity;
                        mhandler.sendMessage(message);
                    }
                }else if("NegativeButton".equalsIgnoreCase(name)){
                    // Giving up after a failed download takes the same path as declining the
                    // upgrade.
                    mUpdateManager.stopDownload();
                    mhandler.sendEmptyMessage(REQUEST_HOSPITAL_LIST);
                }
            }
        });
        mDialogbox.setCancelable(false);
        mDialogbox.show();
    }

}
