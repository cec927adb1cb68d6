/*
 * Streams a URL to a file on external storage and reports progress through one notification.
 * onPreExecute builds the notification at 0% and posts it. doInBackground reads the file and
 * publishes percentages, or -1 when storage isn't mounted. onProgressUpdate redraws the progress
 * bar and text, or shows a toast for -1. onPostExecute reports a failure or hands the file name to
 * playRecorder on the hosting activity, then removes the notification. The fields downloadSize,
 * fileSize and downloaded are written on the background thread and read afterwards on the main
 * thread.
 */
package com.calvidor.mhub.netdoctor.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.RemoteViews;

import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.lib.log.Logcat;
import com.calvidor.mhub.netdoctor.view.WebviewActivity;
import com.calvidor.zzq.hxsdkhelperlib.WebViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads params[0] to filePath with progress shown in a notification. onPostExecute runs
 * whether the download succeeded, failed or was skipped; it plays the file only after a
 * complete download.
 */
public class DownloadTask extends AsyncTask<String, Integer, Void>{
	
	private final String TAG = "DownloadTask";
	
	/**
	 * Running total of bytes read; it is never reset, which fits AsyncTask running each instance
	 * once.
	 */
	private int downloadSize = 0;
	private String fileName;
	private String filePath;
	private int fileSize;
	/** 下载完整结束才为 true **/
	private boolean downloaded = false;
	private Context mContext = null;
	private Notification notification;
	private NotificationManager notificationManager;
	/** 通知栏ID **/
	private static final int NOTIFI_ID = 0;

	public DownloadTask(Context context, String fileName, String filePath) {
		mContext = context;
		this.fileName = fileName;
		this.filePath = filePath;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		initNotification();
		// Every instance uses the same notification ID 0, so two downloads at once share one
		// notification.
		notificationManager.notify(NOTIFI_ID, notification);
	}

	@Override
	protected Void doInBackground(String... params) {

		// Without mounted external storage nothing is fetched, and -1 is published so
		// onProgressUpdate can report it.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			try{
				// 根据传递过来的参数实例化URL
				String fileUrl = params[0];
				URL url = new URL(fileUrl);
				// The cast needs an http or https URL; any other scheme throws, and the catch
				// below treats it as a failed download.
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				// 设置联网的方式GET
				urlConn.setRequestMethod("GET");
				// Only the connect step is limited, to 10 seconds; no read timeout is set here.
				urlConn.setConnectTimeout(10000);
				// 是否允许输出 (允许输出会把 GET 变成 POST)
				urlConn.setDoOutput(false);
				// 连接网络
				urlConn.connect();
				// 文件的总大小
				fileSize = urlConn.getContentLength();
				
				// 读取网络返回的数据
				InputStream is = urlConn.getInputStream();
				// 创建文件存储流
				FileOutputStream os = new FileOutputStream(Tools.createFile(filePath));
				byte[] buffer = new byte[1024];
				int len = 0;
				// 自上次更新进度以来的读取次数
				int readsSinceUpdate = 0;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
					// 获取读取的文件的长度
					downloadSize += len;
					// 除以文件的总大小乘百分之百获取下载的百分比
					int result = (int) (downloadSize * 100.0 / fileSize);
					// Logs on every read, including reads that publish nothing.
					Log.i("DownloadTask", result + "%");
					// Publishes about once every 129 reads (about 129 KB with the 1024-byte
					// buffer) and at 100%, so the notification isn't rebuilt on every read.
					// Without a content length (-1) the percentage is unknown and nothing is published.
					if (fileSize > 0 && (readsSinceUpdate >128 || result == 100)) {
						// Worked example: with fileSize 2048, two reads of 1024 give 50% and then
						// 100%; only the second is published, because result equals 100.
						readsSinceUpdate = 0;
						publishProgress(result);// 触发onprogressupdate方法
					}
					readsSinceUpdate++;
				}
				os.flush();
				os.close();
				is.close();
				urlConn.disconnect();
				// Set only after the loop ends and the streams close, so onPostExecute plays only
				// a complete file.
				downloaded = true;
			}catch(Exception ex){
				ex.printStackTrace();
				// 不完整的文件不留下, 否则下次会当作已下载的文件播放
				new File(filePath).delete();
			}
		}else{
			Logcat.i(TAG, "下载没有SD卡；无法下载； 请安装sd卡.....");
			// -1 is the no-storage signal handled in the else branch of onProgressUpdate.
			publishProgress(-1);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		int progress = values[0];
		if (progress >= 0) {
			Log.i("DownloadTask", "已下载" + progress + "%");
			notification.contentView.setProgressBar(R.id.progressBar, 100, progress, false);
			notification.contentView.setTextViewText(R.id.progressText, "已下载" + "\n" + progress + "%");
			notification.contentView.setTextViewText(R.id.text, fileName);
			notificationManager.notify(NOTIFI_ID, notification);
			// The success toast depends on reaching 100% here, so a response without a content
			// length never shows it.
			if(progress == 100){
				Tools.DisplayToast(mContext, "文件下载成功");
			}
		}else{
			Tools.DisplayToast(mContext, "没有SD卡,下载失败", false);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		Logcat.i(TAG, fileName+"下载完成之后；直接播放");
		// A download that threw an exception or was skipped for lack of storage leaves this false.
		if (!downloaded) {
			// 下载失败时提示 (没有SD卡时 onProgressUpdate 已提示), 不播放
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Tools.DisplayToast(mContext, "文件下载失败", false);
			}
		} else if (mContext instanceof WebviewActivity) {
			((WebviewActivity) mContext).playRecorder(fileName);
		} else if (mContext instanceof WebViewActivity) {
			((WebViewActivity) mContext).playRecorder(fileName);
		}
		// The notification is removed in every outcome, success included.
		notificationManager.cancel(NOTIFI_ID);
		super.onPostExecute(result);
	}
	
	/**
	 * 初始化通知
	 */
	public void initNotification() {
		notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.xys_ico, "文件下载中",
				System.currentTimeMillis());
		// 这里面的layout是在通知栏中显示的layout,其中包括一个文本View和一个ProgressBar
		notification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_download);
		// 设置下载的进度,总长度,当前长度,是否为不确定进度
		notification.contentView.setProgressBar(R.id.progressBar, 100, 0, false);
		notification.contentView.setTextViewText(R.id.progressText, "已下载" + "\n" + 0 + "%");
		notification.contentView.setTextViewText(R.id.text, fileName);
		// FLAG_AUTO_CANCEL also removes the notification when the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
	}
}
