/*
 * A progress dialog with its own layout that can close itself after a set time. setTimeOut or
 * createProgressDialog stores the duration and listener. Each time the dialog starts, onStart
 * schedules a one-shot Timer task. When the task fires, it sends a message to mHandler, which
 * calls the listener and dismisses the dialog. onStop cancels the timer, so dismissing the dialog
 * early means the listener is never called.
 */
package com.calvidor.mhub.netdoctor.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.lib.log.Logcat;

import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * 实现可以超时的进度条，需要做的就是在
 * {@link #createProgressDialog(Context, int, long, OnTimeOutListener)}
 * 创建对话框后使用show(boolean cancelable)显示,也可以随时使用 {@link #dismiss()}关闭进度条
 */
public class CustomProgressDialog extends ProgressDialog {

	public static final long initTimout = 30000;// 默认显示进度对话框的时间为30s
	public static final String TAG = "CustomProgressDialog";

	private TextView text;
	/**
	 * Milliseconds; 0 means no timer is started in onStart.
	 */
	private long mTimeOut = 0; // 设置显示时长
	private OnTimeOutListener mTimeOutListener = null; // 设置显示超时后的执行监听事件
	/**
	 * Created anew on each onStart and released in onStop, so at most one countdown is live per
	 * showing.
	 */
	private Timer mTimer = null; // 计时器

	/**
	 * 设置进度条对话框不再显示的时间及其响应的监听事件
	 * 
	 * @param timeOut
	 *            进度条不再显示的时间
	 * @param listener
	 *            响应进度不再显示时的监听事件
	 */
	public void setTimeOut(long timeOut, OnTimeOutListener listener) {
		mTimeOut = timeOut;
		// Passing null keeps any listener set earlier, while the duration is still replaced.
		if (null != listener) {
			mTimeOutListener = listener;
		}

	}

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 显示超时后，会做这个事件
	 */
	public interface OnTimeOutListener {
		/**
		 * 
		 * @param progressDialog
		 *            传入自身CustomProgressDialog对象，可根据进行对话框的一些
		 *            内容进行特殊处理，比如变更该对话框显示信息
		 */
		public void onTimeOut(CustomProgressDialog progressDialog);
	}

	/**
	 * 对话框显示后，超时后执行的任务
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// With a timeout but no listener, the timer still fires but the dialog stays open.
			if (null != mTimeOutListener) {
				mTimeOutListener.onTimeOut(CustomProgressDialog.this);
				CustomProgressDialog.this.dismiss();
			}
		}
	};

	@Override
	// 这个方法会在对话框关闭的时候调用
	protected void onStop() {
		Logcat.i(TAG, "------------onStop()----------");
		super.onStop();
		// 对话框关闭时，清空计时器
		if (null != mTimer) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public void onStart() {
		Logcat.i(TAG, "------------onStart()----------");
		super.onStart();
		/*
		 * 因为onStart和onStop是成对的，所以这里不用管计时器的关闭了， 由onStop()方法来关闭计时
		 */
		// 对话框开启时，开始等待超时
		if (0 != mTimeOut) {
			mTimer = new Timer();
			TimerTask timerTast = new TimerTask() {

				@Override
				public void run() {
					Message msg = mHandler.obtainMessage();
					mHandler.sendMessage(msg);
				}
			};

			// Fires once after mTimeOut ms.
			mTimer.schedule(timerTast, mTimeOut);
		}
	}

	/**
	 * 创建进度对话框 ,创建 CustomProgressDialog 对象
	 * 
	 * @param context
	 * @param theme
	 *            对话框主题
	 * @param timeOut
	 *            超时时间
	 * @param listener
	 *            超时后的监听事件
	 * @return 根据传入的主题创建带超时监听事件的进度条对话框
	 */
	public static CustomProgressDialog createProgressDialog(Context context,
			int theme, long timeOut, OnTimeOutListener listener) {
		CustomProgressDialog progressDialog = new CustomProgressDialog(context,
				theme);

		// A timeout of 0 skips setTimeOut entirely, so the listener is ignored as well.
		if (0 != timeOut) {
			progressDialog.setTimeOut(timeOut, listener);
		}
		return progressDialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_progressdialog);
		text = (TextView) findViewById(R.id.txt_msg);
	}

	public void show(boolean cancelable) {
		super.show();
		// Applied after super.show(), so it is set on each showing.
		setCancelable(cancelable);
	}

	/**
	 * 显示进度对话框
	 */
	public void show(boolean cancelable, String msg) {
		// show runs first so onCreate has assigned text before setTextString uses it.
		show(cancelable);
		setTextString(msg);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public void setTextString(String tx) {
		// text stays null until onCreate has run on the first show.
		text.setText(tx);
	}
}
