/*
 * Starts the push service in another installed app when no copy of it is running.
 * startBDPushService first scans running services for the fixed service class name. Only if none
 * matches does it query the exported services that answer SERVICE_ACTION and read each package's
 * stored "priority2" value. It then sends an explicit start request to every package whose value
 * equals the highest found. The priority lookup makes two passes over the same query result: the
 * first finds the maximum and the second collects the packages that tie with it.
 */
package com.calvidor.mhub.netdoctor.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BDPushUtil {
	private static final String TAG = "BDPushUtil";
	public static final String SERVICE_ACTION = "com.baidu.android.pushservice.action.PUSH_SERVICE";
	public static final String SERVICE_NAME = "com.baidu.android.pushservice.PushService";
	/**
	 * 判断用户APP所对应的PUSH服务是否运行
	 */
	private static boolean isBDPushServiceRunning(Context con) {
		boolean isRunning = false;
		ActivityManager am = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 50 running services are inspected, so a match past that count reads as
		// not running and leads to a start attempt.
		List<ActivityManager.RunningServiceInfo> lists = am.getRunningServices(50);
		if (lists.size() == 0) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo si : lists) {
		// The match is on class name alone, so the service running in any package counts.
		if (si.service.getClassName().equals(SERVICE_NAME)) {
			isRunning = true;
			break;
			}
		}
		return isRunning;
	}

	/**
	 * 获得所有启动PUSH服务的应用，并且具有最高优先级
	 */
	@SuppressLint("WorldReadableFiles")
	@SuppressWarnings("deprecation")
	private static List<String> getHighPriorityPackage(Context context) {
		Log.d(TAG,"---getHighPriorityPackage---");
		// Starting the maximum at 0 means missing priorities, which read as 0, still qualify; if
		// every stored value is negative, the maximum stays 0 and the returned list is empty.
		long maxPriority = 0;
		List<String> pkgList = new ArrayList<String>();
		Intent serviceIntent = new Intent(SERVICE_ACTION);        
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
		for (ResolveInfo ri : services) {
			if (ri.serviceInfo.exported) {
				String pkg = ri.serviceInfo.packageName;
				Context pkgContext = null;
				if (ri.serviceInfo.exported) {
					try {
						// A package removed since the query throws NameNotFoundException and is
						// skipped, both here and in the second pass.
						pkgContext = context.createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY);
					}
					catch (PackageManager.NameNotFoundException e) {
						continue;
					}
					// For package "a.b" the file read is "a.b.push_sync"; a file without
					// "priority2" yields 0.
					String prefsFile = pkg + ".push_sync";
					SharedPreferences mPrefs = pkgContext.getSharedPreferences(prefsFile,Context.MODE_WORLD_READABLE);
					long prio = mPrefs.getLong("priority2", 0);
					if (prio > maxPriority) {
						maxPriority = prio;
					}
				}
			}
		}
		// Priorities are read again rather than cached, and only ties with the maximum are kept;
		// for example, values 3, 5 and 5 give a maximum of 5 and two packages.
		for (ResolveInfo ri : services) {
			if (ri.serviceInfo.exported) {
				String pkg = ri.serviceInfo.packageName;
				Context pkgContext = null;
				if (ri.serviceInfo.exported) {
					try {
						pkgContext = context.createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY);
					}
					catch (PackageManager.NameNotFoundException e) {
						continue;
					}
					String prefsFile = pkg + ".push_sync";
					SharedPreferences mPrefs = pkgContext.getSharedPreferences(prefsFile, Context.MODE_WORLD_READABLE);
					long prio = mPrefs.getLong("priority2", 0);
					if (prio == maxPriority) {
						pkgList.add(pkg);
					}
				}
			}
		}
		return pkgList;
	}
	
	/**
	 * 启动PUSH服务
	 */
	public static void startBDPushService(Context context){
		// Any matching running service means nothing is started.
		if(!isBDPushServiceRunning(context)){
			List<String> pkgList = getHighPriorityPackage(context);
			if(pkgList != null && pkgList.size()>0){
				for(int i = 0;i<pkgList.size();i++){
					String pkg = pkgList.get(i);
					Intent serviceIntent = new Intent(SERVICE_ACTION); 
					// Each tied package gets its own explicit request, naming that package with
					// the fixed class name.
					ComponentName comp = new ComponentName(pkg, SERVICE_NAME); 
					serviceIntent.setComponent(comp); 
					context.startService(serviceIntent);
				}
			}
		}
	}

}
