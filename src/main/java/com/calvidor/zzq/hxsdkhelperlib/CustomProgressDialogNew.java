/*
 * A ProgressDialog with its own layout and an optional timeout. When a nonzero timeout is set,
 * onStart schedules a one-shot Timer task that posts a message to mHandler. The handler calls the
 * OnTimeOutListener on the thread that built the dialog and then dismisses the dialog. onStop
 * cancels the timer, so a dialog closed before the timeout fires nothing. The message TextView
 * exists only after onCreate, so setTextString works only once the dialog has been shown.
 */
package com.calvidor.zzq.hxsdkhelperlib;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class CustomProgressDialogNew extends ProgressDialog {
    public final static String TAG = "CustomProgressDialog";

    public static final long initTimout = 30000;
    private TextView text;

    /***
     * 超时时间
     * **/
    private long mTimeOut=0;
    private OnTimeOutListener mTimeOutListener=null;
    private Timer mTimer=null;

    /**
     * Built with no Looper argument, so it uses the Looper of the thread that creates the dialog,
     * and the listener runs there rather than on the Timer thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // With no listener the message is ignored and the dialog stays open, even after the
            // timeout.
            if(mTimeOutListener!=null){
            	mTimeOutListener.onTimeOut(CustomProgressDialogNew.this);
                dismiss();
            }
        }
    };

    public CustomProgressDialogNew(Context context) {
        super(context);
    }

    public CustomProgressDialogNew(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 设置超时时间
     * @param timeOut
     *          超时的毫秒数
     * @param listener
     *          超时后执行的代码块
     */
    public void setTimeOut(long timeOut,final OnTimeOutListener listener){
        mTimeOut=timeOut;
        // A null listener keeps any earlier one, while the timeout is replaced in any case.
        if(listener!=null){
            mTimeOutListener=listener;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling here keeps a dismissed dialog from later firing the timeout.
        if(mTimer!=null){
            mTimer.cancel();
            mTimer=null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A timeout of zero disables the timer entirely.
        if(mTimeOut!=0){
            mTimer = new Timer();
            TimerTask timerTast = new TimerTask() {
                @Override
                public void run() {
                    Message msg=mHandler.obtainMessage();
                    mHandler.sendMessage(msg);
                }
            };
            // Fires once after mTimeOut milliseconds, for example 30000 gives 30 seconds after the
            // dialog starts.
            mTimer.schedule(timerTast, mTimeOut);
        }
    }

    public static CustomProgressDialogNew createProgressDialog(Context context,int theme,long timeOut,final OnTimeOutListener listener){
    	CustomProgressDialogNew progressdialog = new CustomProgressDialogNew(context, theme);
        // With a zero timeout setTimeOut is skipped, so the listener is dropped and the dialog
        // never times out.
        if(timeOut!=0){
        	progressdialog.setTimeOut(timeOut, listener);
        }
        return progressdialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_progressdialog);
        text = (TextView) findViewById(R.id.txt_msg);
    }

    public void show(boolean isCancel){
        super.show();
        // Set after show, so it applies to the dialog now on screen.
        setCancelable(isCancel);
    }
    public void show(boolean isCancel,String txtmsg){
        // show runs first so that onCreate has bound the text view before setTextString uses it.
        show(isCancel);
        setTextString(txtmsg);

    }

    @Override
    public void dismiss(){
        super.dismiss();
    }

    public void setTextString(String txtmsg){
        text.setText(txtmsg);
    }

    /**
     * 超时事件
     */
    public interface OnTimeOutListener{
        public void onTimeOut(CustomProgressDialogNew dialog);
    }
}
