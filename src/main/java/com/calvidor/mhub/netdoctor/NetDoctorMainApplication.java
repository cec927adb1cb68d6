/*
 * Application object that prepares process-wide state when the app starts: a crash handler, the
 * hospital database helper, the server mode and the client type, in that order. Mode comes from
 * the "ChangeMode" preference and may replace NetDoctorConstants.WEB_ADDRESS before any request
 * uses it. It also keeps the upgrade data and entity that LoadingActivity.isUpdate stores when a
 * newer version is found. On an uncaught exception it shows a toast on a short-lived Looper thread
 * and blocks for three seconds before that Looper is quit.
 */
package com.calvidor.mhub.netdoctor;

import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.easemob.applib.controller.Constant;
import com.calvidor.mhub.netdoctor.excation.CrashHandlerManager;
import com.calvidor.mhub.netdoctor.lib.NetDoctorBaseApplication;
import com.calvidor.mhub.netdoctor.lib.db.NetHospitalDBCreator;
import com.calvidor.mhub.netdoctor.lib.db.NetHospitalDBHelper;
import com.calvidor.mhub.netdoctor.lib.db.NetHospitalUpdater5;
import com.calvidor.mhub.netdoctor.lib.log.LogConsts;
import com.calvidor.mhub.netdoctor.lib.log.Logcat;
import com.calvidor.mhub.netdoctor.lib.log.SaveScheduler;
import com.calvidor.mhub.netdoctor.lib.util.NetDoctorConstants;
import com.calvidor.mhub.netdoctor.util.SharedPreferencesUtils;
import com.calvidor.mhub.virtual.upgrade.bean.UpgradeData;
import com.calvidor.mhub.virtual.upgrade.bean.UpgradeEntity;
import com.calvidor.zzq.hxsdkhelperlib.ClientConfig;
import com.calvidor.zzq.hxsdkhelperlib.SingletonApplication;

/**
 * 应用的Application
 */
public class NetDoctorMainApplication extends NetDoctorBaseApplication{
	
	private static final String   TAG             = LogConsts.TAG_PREFIX + "NetDoctorMainApplication";
    /**
     * Milliseconds that showUncaughtMessage sleeps so the crash toast stays visible.
     */
    private static final int      WAIT_TIME_BEFORE_QUIT = 3000; // 3 second
    //异常处理对应的 线程和线程Looper
    private Looper    mLooper; //Handler looper
    //系统名称
    private String    mSystemNmae;
    /**
     * Stays null until LoadingActivity.isUpdate finds a newer server version.
     */
    private UpgradeEntity pfUpgradeInfo = null;
    private UpgradeData upgradeData;

    
    public UpgradeData getUpgradeData() {
		return upgradeData;
	}
	public void setUpgradeData(UpgradeData upgradeData) {
		this.upgradeData = upgradeData;
	}
	public UpgradeEntity getPfUpgradeInfo() {
		return pfUpgradeInfo;
	}
	public void setPfUpgradeInfo(UpgradeEntity pfUpgradeInfo) {
		this.pfUpgradeInfo = pfUpgradeInfo;
	}
    @Override
    public String getSystemName(){
    	// Resolved once from the app_name resource and cached for later calls.
    	if(mSystemNmae == null){
    		mSystemNmae = getString(R.string.app_name);
    	}
        return mSystemNmae;
    }
    
    @Override
    protected void onBeforeCreate() {
        Logcat.i(TAG, "onBeforeCreate()");
        super.onBeforeCreate();
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
		Logcat.i(TAG,"onCreate()" );
        // global exception init
        initCrashHandler();
        //数据库的初始化
        NetHospitalDBHelper.setNetHospitalDBHelper(new NetHospitalDBCreator(),
                new NetHospitalUpdater5(getApplicationContext()));
        //切换模式
        initMode();
        //设置终端类型
        ClientConfig.getInstance(this).setAppClientType(1);
	}
	
	private void initCrashHandler(){
        // 捕获异常回调
        new CrashHandlerManager(getApplicationContext());
	}
	
	private void initMode(){
		//初始化，根据切换模式config
	    int modeApikey=(Integer)SharedPreferencesUtils.get(getApplicationContext(),"ChangeMode", Constant.MODE_official);
	    // Test and try modes overwrite WEB_ADDRESS; official keeps the configured address; any
	    // other stored value changes nothing and skips onInit.
	    if(modeApikey==Constant.MODE_TEST){
		  /*测试环境*/
	      NetDoctorConstants.WEB_ADDRESS = "http://test-server.example";
	      Logcat.i(TAG, "测试环境的模式："+NetDoctorConstants.WEB_ADDRESS);
	      SingletonApplication.getInstance().onInit(this,Constant.MODE_TEST);//测试模式
	    }else if(modeApikey==Constant.MODE_official){
		  /*正式环境, 地址使用NetDoctorConstants中的配置*/
	      Logcat.i(TAG, "正式环境的模式："+NetDoctorConstants.WEB_ADDRESS);
	      SingletonApplication.getInstance().onInit(this,Constant.MODE_official);//正式模式
	    }else if(modeApikey==Constant.MODE_TRY){
		  /*试用环境*/
	      NetDoctorConstants.WEB_ADDRESS = "http://demo-server.example:1024";
	      Logcat.i(TAG, "试用环境的模式："+NetDoctorConstants.WEB_ADDRESS);
	      SingletonApplication.getInstance().onInit(this,Constant.MODE_TRY);//试用模式
	    }
	}
	
	@Override
	protected void uncaughtException(Thread thread, Throwable ex) {
		super.uncaughtException(thread, ex);

        // The toast is shown only after the base class has handled the exception.
        showUncaughtMessage();
	}
	
	//显示异常提示，等待后退出提示线程的Looper
    private void showUncaughtMessage(){
    	//提示由于代码崩溃导致非正常退出
    	new Thread() {
            public void run() {
                // Toast needs a Looper on its thread, so this thread prepares one and then blocks
                // in loop().
                Looper.prepare();
                // 记录刚创建的Looper,供退出程序的时候调用
                mLooper = Looper.myLooper(); // be used in other thread
                Toast toast = Toast.makeText(NetDoctorMainApplication.this.getApplicationContext(),
                		NetDoctorMainApplication.this.getResources()
                        .getString(R.string.nethospiatl_exception_tips), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                Looper.loop();
            }
        }.start();
    //应该在用户留出足够的时间再结束
    try {
    	// Blocks the calling thread for 3000 ms; an interrupt only ends the wait early.
    	Thread.sleep(WAIT_TIME_BEFORE_QUIT);
    } catch (InterruptedException ie) {
    	//ignore
    }
        
    if (mLooper != null) {
         // loop() runs until quit, so quitting here lets the toast thread finish.
         mLooper.quit(); // 因为Ｌooper loop()了，所以应该调用quit方法退出！！！
         mLooper = null;
    }
    }
    
    @Override
    public <T> void onBeforeExit(T arg) {
        Logcat.i(TAG, "onBeforeExit(T ARG)");
        // The save scheduler for this package is stopped before the application exits.
        SaveScheduler.instance(this, getPackageName()).stop();

    }

}
