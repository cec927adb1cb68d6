package com.calvidor.mhub.netdoctor.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.List;

@SuppressLint("InlinedApi")
public class GetVerSingleton {
	
	/** 保存版本号的SharedPreferences **/
	private static SharedPreferences versionManager = null;
	/** 获取指定APP安装前的版本号（即APP升级前的版本） **/
	private static final String CUR_VER = "unInstallVersion";
	
	
	
	@SuppressLint("WorldReadableFiles") 
	public String getUnInstallVersion(Context context , String ApppackageName) {
		// The first method to find the field null picks the open mode: MODE_MULTI_PROCESS here and
		// in saveCurrentVersion, MODE_PRIVATE in getVersionName. Later calls reuse that object.
		if (versionManager == null)
			versionManager = context.getSharedPreferences("VersionManager",
					Context.MODE_MULTI_PROCESS);
		// One key holds the value for every package, so the last saveCurrentVersion call wins,
		// whatever package name is passed.
		String unInstallVersion = versionManager.getString(CUR_VER, "1.0.0.0");
		return unInstallVersion;
	}
	
	/**
	 * 保存指定APK当前安装的版本号（即安装更新前的版本号）
	 * @param context  获取APP的上下文。
	 * @param ApppackageName  获取指定的APK包名
	 */
	
	public void saveCurrentVersion(Context context ,String ApppackageName) {
		if (versionManager == null)
			versionManager = context.getSharedPreferences("VersionManager",
									Context.MODE_MULTI_PROCESS);
		
		String currentVersion = getPageckageVersion(context, ApppackageName);
		// commit writes to disk synchronously before returning.
		versionManager.edit().putString(CUR_VER, currentVersion)
				.commit();
	}
	
	/**
	 * 获取当前运行（安装后）版本号
	 * @param context  获取APP的上下文。
	
	 */
	
	public String getCurrentVersion(Context context){
		// This getter also writes the version to the preferences as a side effect.
		return getVersionName(context);
	}
	
	
	private GetVerSingleton(){
	
	};
	
	public static  GetVerSingleton getInstance(){
		return SingletonHolder.INSTANCE;
	}
	/**
	 * 静态内部类方式实现延迟加载的单例。
	 */
	private static class SingletonHolder {
		/**
		 * Created on the first getInstance call; the JVM's class initialization makes creation
		 * happen once even across threads.
		 */
		private static final GetVerSingleton INSTANCE = new GetVerSingleton();
	}

	/**
	 * 获取指定APK包名的版本
	 * @param context
	 * @return 版本名，未找到时为"1.0.0.0"
	 */
	@SuppressLint("SdCardPath")
	private static String getPageckageVersion(Context context , String ApppackageName) {
		// Returned unchanged when no installed package matches; a matching package can still give
		// null if its versionName is null.
		String unInstallVersion = "1.0.0.0";
		List<PackageInfo> packages = context.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			String packageName = packageInfo.packageName;
			// Linear scan over every installed package until an exact name match.
			if (packageName.equals(ApppackageName)) {
				unInstallVersion = packageInfo.versionName;
				Log.i("versionName","获取安装前（升级前）的版本号："+unInstallVersion);
				break;
			}
		}
		return unInstallVersion;
	}

	/**
	 * 获取当前程序的版本号
	 * 
	 * @return
	 */
	public static String getVersionName(Context context) {
		if (versionManager == null)
			versionManager = context.getSharedPreferences(
					"VersionManager", Context.MODE_PRIVATE);
		
		String currentVersion = getPackageInfo(context).versionName;
		// The key "currentVersion" is separate from CUR_VER, so the two stored values don't
		// overwrite each other.
		versionManager.edit().putString("currentVersion", currentVersion)
				.commit();
		return currentVersion;
	}

	/**
	 * 获取当前程序的版本号
	 * 
	 * @return
	 */
	public static int getVersionCode(Context context) {
		// The version number as an int, from the same package lookup as getVersionName.
		return getPackageInfo(context).versionCode;
	}

	// 获取APK程序信息
	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			return pi;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}
}
