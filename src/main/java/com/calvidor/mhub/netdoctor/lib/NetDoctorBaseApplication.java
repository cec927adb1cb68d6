/*
 * Keeps a set of live Activity objects and a current Activity behind one read-write lock created
 * in onCreate, and turns any uncaught exception into a full app exit. Subclasses hook in through
 * onBeforeCreate, uncaughtException and onBeforeExit, and must supply getSystemName. The lock
 * fields are set only in onCreate, so the accessor and finish methods need onCreate to have run
 * first. exit runs the exit hook, finishes every tracked Activity, then kills the process.
 */
package com.calvidor.mhub.netdoctor.lib;

import android.app.Activity;
import android.app.Application;

import com.calvidor.mhub.netdoctor.lib.log.LogConsts;
import com.calvidor.mhub.netdoctor.lib.log.Logcat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class NetDoctorBaseApplication extends Application {

	private final String TAG = LogConsts.TAG_PREFIX + "NetDoctorBaseApplication";

	/** 当前Activity */
	private Activity mCurrentActivity = null;

	/** Activity的集合 */
	private Set<Activity> mActivitySet = new HashSet<Activity>();

	/**
	 * Both locks come from one ReentrantReadWriteLock, so readers share access while a writer
	 * excludes everyone; the write lock is reentrant, which lets the finish methods call
	 * removeActivity while already holding it.
	 */
	private Lock mRLock;
	private Lock mWLock;

	@Override
	public void onCreate() {
		onBeforeCreate();
		super.onCreate();

		// The true flag asks for fair ordering, so waiting threads get the lock roughly in arrival
		// order.
		ReadWriteLock rwlock = new ReentrantReadWriteLock(true);
		this.mRLock = rwlock.readLock();
		this.mWLock = rwlock.writeLock();

		// 当程序发生Uncaught异常的时候，到这里
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				try {
					// A failure inside the subclass hook is only logged, so the exit below still
					// runs.
					NetDoctorBaseApplication.this.uncaughtException(thread, ex);
				}
				catch (Exception e) {
					Logcat.e(TAG, "Failed to execute 'uncaughtException'.", e);
				}

				// Passes null on to onBeforeExit; exit ends by killing the process, so this
				// handler does not return normally.
				NetDoctorBaseApplication.this.exit(null);
			}
		});
	}

	protected void onBeforeCreate() {

	}

	protected void uncaughtException(Thread thread, Throwable ex) {
		Logcat.e(TAG, "Thread name is : " + thread.getName(), ex);
	}

	/**
	 * 获取当前Activity
	 * 
	 * @return 当前Activity
	 */
	public Activity getCurrentActivity() {
		this.mRLock.lock();
		try {
			return this.mCurrentActivity;
		}
		finally {
			this.mRLock.unlock();
		}
	}

	/**
	 * 设置当前Activity
	 * 
	 * @param activity
	 *            当前Activity
	 */
	public void setCurrentActivity(Activity activity) {
		this.mWLock.lock();
		try {
			this.mCurrentActivity = activity;
		}
		finally {
			this.mWLock.unlock();
		}
	}

	/**
	 * 添加Activity到缓存中
	 * 
	 * @param activity
	 *            Activity
	 */
	public void addActivity(Activity activity) {
		if (null != activity) {
			this.mWLock.lock();
			try {
				this.mActivitySet.add(activity);
			}
			finally {
				this.mWLock.unlock();
			}
		}
	}

	/**
	 * 将Activity从缓存中移除
	 * 
	 * @param activity
	 *            Activity
	 */
	public boolean removeActivity(Activity activity) {
		if (null != activity) {
			this.mWLock.lock();
			try {
				return this.mActivitySet.remove(activity);
			}
			finally {
				this.mWLock.unlock();
			}
		}

		return false;
	}

	/**
	 * App退出之前的处理
	 */
	protected <T> void onBeforeExit(T arg) {

	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivities() {
		this.mWLock.lock();
		try {
			// Copies the set first because removeActivity changes mActivitySet inside the loop;
			// iterating the set itself would throw ConcurrentModificationException.
			List<Activity> tmpList = new ArrayList<Activity>(this.mActivitySet);
			for (Activity a : tmpList) {
				removeActivity(a);
				a.finish();
			}
		}
		finally {
			this.mWLock.unlock();
		}
	}

	/**
	 * 结束除了当前Activity之外的其他Activity
	 */
	public void finishAllNonCurrentActivities() {
		this.mWLock.lock();
		try {
			List<Activity> tmpList = new ArrayList<Activity>(this.mActivitySet);

			// Removes by equals; if mCurrentActivity is null or not tracked, the list is unchanged
			// and every tracked Activity is finished.
			tmpList.remove(this.mCurrentActivity);

			for (Activity a : tmpList) {
				removeActivity(a);
				a.finish();
			}
		}
		finally {
			this.mWLock.unlock();
		}
	}

	/**
	 * 退出App
	 */
	public final <T> void exit(T arg) {
		onBeforeExit(arg);

		try {
			// Failures while finishing are logged and not rethrown, so killProcess is still
			// reached.
			finishAllActivities();
		}
		catch (Exception e) {
			Logcat.e(TAG, "Failed to finish all activitys.", e);
		}

		// 结束当前进程
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 获取系统名称
	 * 
	 * @return 系统名称
	 */
	public abstract String getSystemName();
}
