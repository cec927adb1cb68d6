/*
 * Static helpers shared across the app's screens, covering prompts and app exit, version
 * comparison, the current hospital and token, unread push counts, voice recording files, process
 * state, launcher badges and image handling. The current hospital is cached in ToolHelp;
 * getHospitalInfoInfo fills that cache from the local database using the HospitalID saved in the
 * UserLoginInfo preferences, and isHospitalPage and getToken build on it. The recording helpers
 * share the external-storage folder that getAmrPath builds.
 */
package com.calvidor.mhub.netdoctor.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.Toast;

import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.inquiry.MessageService;
import com.calvidor.mhub.netdoctor.lib.NetDoctorBaseApplication;
import com.calvidor.mhub.netdoctor.lib.bean.ExpertInfo;
import com.calvidor.mhub.netdoctor.lib.bean.HospitalInfo;
import com.calvidor.mhub.netdoctor.lib.bean.PushMessageDs;
import com.calvidor.mhub.netdoctor.lib.bean.ServerInfo;
import com.calvidor.mhub.netdoctor.lib.manager.ExpertInfoManager;
import com.calvidor.mhub.netdoctor.lib.manager.HospitalInfoManager;
import com.calvidor.mhub.netdoctor.lib.manager.PushMessageManager;
import com.calvidor.mhub.netdoctor.lib.manager.ServiceInfoManager;
import com.calvidor.mhub.netdoctor.lib.util.ToolHelp;
import com.calvidor.mhub.netdoctor.lib.web.WebCommunication;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.utils.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 工具类
 */
public class Tools {
	/** 录音文件夹 */
	private static final String VOICE_DIR = "/NetDocterVoice/";

	/**
	 * 提示toast
	 */
	public static void DisplayToast(Context context, String messageTxt) {
		Toast.makeText(context, messageTxt, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 提示toast, flag=true为成功，flag=false为失败
	 */
	public static void DisplayToast(Context context, String messageTxt, boolean flag) {
		com.easemob.applib.utils.Tools.DisplayToast(context, messageTxt, flag);
	}

	/**
	 * 录音时间太短的提示
	 */
	public static void showWarnToast(Context context) {
		DisplayToast(context, "录音时间太短", false);
	}

	/**
	 * 检查登录账号和密码是否为空
	 * @return true 都不为空
	 */
	public static boolean CheckingLoginInfo(Context context, String account, String password) {
		// TextUtils.isEmpty treats null and "" alike; the account is checked first, so only one
		// prompt shows when both are empty.
		if (TextUtils.isEmpty(account)) {
			DisplayToast(context, "请输入账号", false);
			return false;
		}
		if (TextUtils.isEmpty(password)) {
			DisplayToast(context, "请输入密码", false);
			return false;
		}
		return true;
	}

	/**
	 * 获取服务器信息失败时提示并退出程序
	 */
	public static void showExitAlart(final Context context) {
		// Not cancelable, so the only way out is the button, which ends the app through
		// ExistSystem.
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.prompt))
				.setMessage("获取服务器信息失败，请检查网络后重新打开程序")
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ExistSystem(context);
					}
				}).show();
	}

	/**
	 * 退出程序：停止消息服务，结束所有Activity并结束进程
	 */
	public static void ExistSystem(Context context) {
		// Stops the message service first, then hands the rest of the shutdown to the
		// application's exit(null).
		context.stopService(new Intent(context, MessageService.class));
		((NetDoctorBaseApplication) context.getApplicationContext()).exit(null);
	}

	/**
	 * 关闭软键盘
	 */
	public static void CloseInputMethod(Context context) {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			// Marks the window's keyboard state hidden and, if a view has focus, hides the
			// keyboard bound to that view's window token; a non-Activity context does nothing.
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			View view = activity.getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	public static String getVersionName(Context context) {
		return GetVerSingleton.getVersionName(context);
	}

	/**
	 * 比较两个以.分隔的版本号
	 * @return 大于0：version1较新，0：相同，小于0：version2较新
	 */
	public static int compareVersion2(String version1, String version2) {
		// Parts compare as numbers and missing parts count as 0: "1.10" vs "1.9" gives 10 - 9 = 1,
		// and "2.0" equals "2". The dot is escaped because split takes a regex, and a non-numeric
		// part throws NumberFormatException.
		String[] v1 = version1.split("\\.");
		String[] v2 = version2.split("\\.");
		for (int i = 0; i < Math.max(v1.length, v2.length); i++) {
			int n1 = i < v1.length ? Integer.parseInt(v1[i]) : 0;
			int n2 = i < v2.length ? Integer.parseInt(v2[i]) : 0;
			if (n1 != n2) {
				return n1 - n2;
			}
		}
		return 0;
	}

	/**
	 * str中是否包含search
	 */
	public static boolean containsAny(String str, String search) {
		// A plain substring test of the whole search string; a null str throws
		// NullPointerException.
		return str.contains(search);
	}

	/**
	 * 当前医院信息
	 */
	public static HospitalInfo getHospitalInfoInfo(Context context) {
		// The hospital cached in ToolHelp wins; only without it is the database read with the
		// saved HospitalID (0 when never saved), and a found record is cached for later calls.
		HospitalInfo hospitalInfo = ToolHelp.getInstance().getStHospital();
		if (hospitalInfo == null) {
			int hospitalID = context.getSharedPreferences("UserLoginInfo", Context.MODE_PRIVATE)
					.getInt("HospitalID", 0);
			hospitalInfo = new HospitalInfoManager(context).getHospiatlInfo(hospitalID);
			if (hospitalInfo != null) {
				ToolHelp.getInstance().setStHospital(hospitalInfo);
			}
		}
		return hospitalInfo;
	}

	/**
	 * 医院自己的网页: 与当前医院 DoctorAppUrl 同一主机和端口的 http(s) 网址
	 */
	public static boolean isHospitalPage(Context context, String url) {
		HospitalInfo hospital = getHospitalInfoInfo(context);
		// Only http and https urls can match, and only when a hospital with a DoctorAppUrl exists.
		if (hospital == null || hospital.getDoctorAppUrl() == null || !URLUtil.isNetworkUrl(url)) {
			return false;
		}
		Uri page = Uri.parse(url);
		Uri site = Uri.parse(hospital.getDoctorAppUrl());
		return page.getHost() != null && page.getHost().equalsIgnoreCase(site.getHost())
				&& page.getPort() == site.getPort();
	}

	/**
	 * 请求用的token，取自当前医院的服务器信息，没有时为0
	 */
	public static long getToken(int expertId) {
		// Uses the server info in ToolHelp first; otherwise looks it up for the current hospital,
		// which needs WebCommunication.sctx to have been set.
		ServerInfo serverInfo = ToolHelp.getInstance().getServerInfo();
		Context context = WebCommunication.sctx;
		if (serverInfo == null && context != null) {
			HospitalInfo hospitalInfo = getHospitalInfoInfo(context);
			if (hospitalInfo != null) {
				serverInfo = new ServiceInfoManager(context).getServiceInfo(hospitalInfo.getHospitalID());
			}
		}
		// Missing info, a missing token or a token that does not parse as a long all give 0;
		// spaces are trimmed first, so " 42 " gives 42.
		if (serverInfo == null || serverInfo.getToken() == null) {
			return 0;
		}
		try {
			return Long.parseLong(serverInfo.getToken().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// 当前专家的DrID，推送消息按它保存
	private static int getDrId(Context context) {
		// Maps the ExpertID saved at login (0 when absent) to its DrID; no expert record gives 0.
		int expertID = context.getSharedPreferences("UserLoginInfo", Context.MODE_PRIVATE)
				.getInt("ExpertID", 0);
		ExpertInfo expertInfo = new ExpertInfoManager(context).getExpertInfo(expertID);
		return expertInfo == null ? 0 : expertInfo.getDrID();
	}

	/**
	 * 某类推送消息的未读条数（"4" 日程，"5" 咨询）
	 */
	public static int getMessageUnreadDateOrAskPoint(Context context, String messageType) {
		List<PushMessageDs> list = new PushMessageManager(context)
				.getUnreadMessageByType(getDrId(context), messageType);
		// A null list from the manager counts as 0 unread.
		return list == null ? 0 : list.size();
	}

	/**
	 * 把某类推送消息设为已读
	 * @return 是否有未读消息被改为已读
	 */
	public static boolean setMessageDateOrAskRead(Context context, String messageType) {
		// Counts first, so the update runs and true comes back only when something unread exists;
		// each call resolves the DrID again.
		if (getMessageUnreadDateOrAskPoint(context, messageType) == 0) {
			return false;
		}
		new PushMessageManager(context).updateRedPointByType(getDrId(context), messageType);
		return true;
	}

	/**
	 * 环信未读消息总数
	 */
	public static int getUnreadMsgCountTotal() {
		return EMChatManager.getInstance().getUnreadMsgsCount();
	}

	/**
	 * 录音音量图片
	 */
	public static void setDialogImage(double voiceValue, ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		// The first call replaces the view's image with a bottom-anchored ClipDrawable over a
		// rounded bar; later calls reuse it and change only its level.
		if (!(drawable instanceof ClipDrawable)) {
			float density = imageView.getResources().getDisplayMetrics().density;
			GradientDrawable bar = new GradientDrawable();
			bar.setColor(0xff4caf50);
			bar.setCornerRadius(4 * density);
			bar.setSize((int) (40 * density), (int) (80 * density));
			drawable = new ClipDrawable(bar, Gravity.BOTTOM, ClipDrawable.VERTICAL);
			imageView.setImageDrawable(drawable);
		}
		// 振幅0~32767分7级
		int level = Math.min(7, (int) (voiceValue * 7 / 32767) + 1);
		// Example: amplitude 0 gives level 1, 16000 gives 16000*7/32767 = 3 plus 1 = 4, and 32767
		// gives 8 clamped to 7; level 4 becomes 4*10000/7 = 5714 of ClipDrawable's 0..10000 range,
		// so at least one seventh of the bar always shows.
		drawable.setLevel(level * 10000 / 7);
	}

	/**
	 * 录音文件路径
	 */
	public static String getAmrPath(String fileName) {
		// Builds the path only; neither the folder nor the file is created here, and fileName must
		// already carry its extension.
		return new File(Environment.getExternalStorageDirectory() + VOICE_DIR, fileName)
				.getAbsolutePath();
	}

	/**
	 * 录音文件是否已存在
	 */
	public static boolean isFileExist(String fileName) {
		return new File(getAmrPath(fileName)).exists();
	}

	public static void createDirectory(String dirPath) {
		com.easemob.applib.utils.Tools.createDirectory(dirPath);
	}

	public static File createFile(String fileName) {
		return com.easemob.applib.utils.Tools.createFile(fileName);
	}

	public static boolean isNetworkConnected(Context context) {
		return CommonUtils.isNetWorkConnected(context);
	}

	/**
	 * 应用是否在后台
	 */
	public static boolean isBackground(Context context) {
		// Finds this app's process by package name; any importance other than foreground, visible
		// included, counts as background, while no process list or no matching entry gives false.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	/**
	 * 是否锁屏
	 */
	public static boolean isScreenLock(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return km.inKeyguardRestrictedInputMode();
	}

	/**
	 * 应用是否有界面在运行
	 */
	public static boolean isRuningApplication(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans up to 100 tasks; a task counts when either its top or its base activity belongs to
		// the package.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
		if (tasks != null) {
			for (ActivityManager.RunningTaskInfo task : tasks) {
				if ((task.topActivity != null && packageName.equals(task.topActivity.getPackageName()))
						|| (task.baseActivity != null && packageName.equals(task.baseActivity.getPackageName()))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 刷新桌面图标上的未读数
	 * @param show false 时清除角标
	 */
	public static void refreshShortCout(Context context, int count, boolean show) {
		// The launch intent supplies the activity class name that the badge broadcast carries; the
		// broadcast goes out with no receiver permission.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", show ? count : 0);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
		context.sendBroadcast(intent);
	}

	/**
	 * 从网络加载图片
	 */
	public static Bitmap loadImageFromUrl(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Both timeouts are 10 seconds; a failed connect or read throws IOException, and a body
		// that is not an image makes decodeStream return null.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Uri对应的文件路径
	 */
	public static String getRealPathFromURI(ContentResolver resolver, Uri uri) {
		// file uris already hold the path; other uris are queried for the media DATA column,
		// falling back to the uri's path when no row comes back.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA },
				null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path != null ? path : uri.getPath();
	}

	/**
	 * 按屏幕大小压缩图片
	 */
	public static Bitmap SetSmallBitmap(Context context, String filePath) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The screen's pixel size is the target, so the bitmap stays at least screen-sized in both
		// dimensions when the source is.
		return decodeBitmap(filePath, dm.widthPixels, dm.heightPixels);
	}

	/**
	 * 压缩图片到480*800以内
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		return decodeBitmap(filePath, 480, 800);
	}

	/**
	 * 按要求的宽高以2的幂采样解码图片
	 */
	public static Bitmap decodeBitmap(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels; an unreadable file
		// makes the final decode return null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int inSampleSize = 1;
		// Doubles the sample size while one more halving still keeps both sides at or above the
		// target. Example: 2000×3000 for 480×800 goes to 2, since at 4 the height would be 750 <
		// 800, decoding about 1000×1500.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		// Must be cleared before the real decode, or decodeFile would again return no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 图片转成Base64字符串（JPEG）
	 */
	public static String bitmaptoString(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 80 drops any alpha; NO_WRAP keeps the result free of line breaks.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * 文件内容转成Base64字符串
	 */
	public static String encodeBase64File(String path) throws Exception {
		File file = new File(path);
		// Sized from the file length up front; the loop keeps reading because read may return
		// fewer bytes than asked, and stops early at end of file, leaving any remaining bytes
		// zero.
		byte[] buffer = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int off = 0;
			int len;
			while (off < buffer.length && (len = in.read(buffer, off, buffer.length - off)) > 0) {
				off += len;
			}
		} finally {
			in.close();
		}
		return Base64.encodeToString(buffer, Base64.NO_WRAP);
	}
}
