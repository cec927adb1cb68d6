/*
 * Runs the startup screen: it asks the server for upgrade information, may show an upgrade dialog
 * and download, then fetches the hospital list and opens LoginActivity with one hospital. onCreate
 * sends the first request through a WebMananger whose LoadPlatFormCallBack only posts messages to
 * mhandler, so all parsing, dialogs and activity launches run in handleMessage. The upgrade check
 * itself runs on a worker thread and posts SHOW_TIPS_DIALOG or REQUEST_HOSPITAL_LIST back to the
 * handler. The preferences "UserLoginInfo" hold isFirst and HospitalID, which choose which
 * hospital is passed on, and the saved hospital table is replaced on each successful list reply.
 */
package com.calvidor.mhub.netdoctor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zentalia.ChangeApiKeyUtils;
import com.easemob.applib.controller.Constant;
import com.baidu.android.pushservice.PushManager;
import com.calvidor.commonupgrade.UpdateManager;
import com.calvidor.mhub.netdoctor.lib.bean.HospitalInfo;
import com.calvidor.mhub.netdoctor.lib.db.NetHospitalDBHelper;
import com.calvidor.mhub.netdoctor.lib.log.Logcat;
import com.calvidor.mhub.netdoctor.lib.manager.ExpertInfoManager;
import com.calvidor.mhub.netdoctor.lib.manager.HospitalInfoManager;
import com.calvidor.mhub.netdoctor.lib.manager.WebMananger;
import com.calvidor.mhub.netdoctor.lib.util.NetDoctorConstants;
import com.calvidor.mhub.netdoctor.lib.util.NetDoctorUtil;
import com.calvidor.mhub.netdoctor.lib.util.Util;
import com.calvidor.mhub.netdoctor.lib.web.IPlatFormCallBack;
import com.calvidor.mhub.netdoctor.lib.web.WebCommunication;
import com.calvidor.mhub.netdoctor.util.GetVerSingleton;
import com.calvidor.mhub.netdoctor.util.PushUtils;
import com.calvidor.mhub.netdoctor.util.SharedPreferencesUtils;
import com.calvidor.mhub.netdoctor.util.Tools;
import com.calvidor.mhub.netdoctor.view.UpgradeTipsDialog;
import com.calvidor.mhub.virtual.upgrade.bean.UpgradeData;
import com.calvidor.mhub.virtual.upgrade.bean.UpgradeEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class LoadingActivity extends BaseActivity {
	private static final String					TAG	= "LoadingActivity";

	/**
	 * Created in sendgetUpdateData and reused for both the upgrade-info request and the
	 * hospital-list request; it is stopped when the hospital reply arrives or a send fails.
	 */
	private WebMananger	manager;
	private LoadPlatFormCallBack callback;
	/**
	 * Read from the "isFirst" preference, which defaults to true when the key is absent; the paths
	 * that pass the first list entry write it back as false.
	 */
	private boolean isFirst;
	private static final int GETHOSPITALID_SUCCESS = 2;//获取医院信息成功
	private static final int GETHOSPITALID_FAILE   = 3;//获取医院信息失败
	private static final int SEND_FAILE   = 4;//请求失败
	private static final int GETUPDATEAPKINFO_SUCCESS = 5;//获取的升级信息成功
	private static final int GETUPDATEAPKINFO_FAILE   = 6;//获取的升级信息失败
	public static final int UPDATE_PROGRAM =7;		//更新程序																	
	public static final int CHECK_UPDAE_APP=8;		//检查升级文件信息
	private SharedPreferences	sharedPreferences;

	/**
	 * Both fields are assigned on the CHECK_UPDAE_APP worker thread before it posts the message
	 * that reads them, so the dialog cases see the values from the latest check.
	 */
	private UpgradeEntity upgradeEntity;	//升级文件信息
	private UpgradeData upgradeData;  //升级数据
	private final static String VERSION_UNINSTALL = "1.0.0.0";	//版本卸载前的版本号
	/**
	 * 1.获取升级接口并且发送
	 * 2.比较版本号，是卸载安装还是更新
	 * 3.解析返回的升级信息
	 */
	private Handler	mhandler	= new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETHOSPITALID_SUCCESS:
				// OnReceive posts these raw bytes only after parseNetMessageSuccess returned 0 for
				// them.
				byte[] recvData = (byte[]) msg.obj;
				List<HospitalInfo> listhospital =NetDoctorUtil.parseJosnHospital(recvData);
				//将医院数据存到数据库
				HospitalInfoManager hospiatlmanager =new HospitalInfoManager(LoadingActivity.this);
				// The table is cleared first, so after the loop it holds only the hospitals from
				// this reply.
				hospiatlmanager.deleteHispitalInfo();
				for(int i=0;i<listhospital.size();i++){
					hospiatlmanager.saveHospitalInfo(listhospital.get(i));
				}
				// Every branch opens LoginActivity; they differ only in which HospitalInfo is
				// passed and whether isFirst is cleared.
				if(isFirst){//当前页面是第一次打开则进入选择医院列表，第二次进入则进入登陆页面
					Logcat.i(TAG, "进入医院选择列表");
					//选择医院列表页面启动
					Intent intent =new Intent(LoadingActivity.this,LoginActivity.class);
					intent.putExtra("HospitalInfo", listhospital.get(0));
					startActivity(intent);
					sharedPreferences.edit().putBoolean("isFirst", false).commit();
					finish();
				}else{
					//登陆页面启动
					int HospitalID =sharedPreferences.getInt("HospitalID", 0);
					if(HospitalID!=0){
						Logcat.i(TAG, "进入登陆页面.....");
						HospitalInfo hospitalInfo =hospiatlmanager.getHospiatlInfo(HospitalID);
						if(hospitalInfo!=null){
							Intent intent =new Intent(LoadingActivity.this,LoginActivity.class);
							intent.putExtra("HospitalInfo", hospitalInfo);
							startActivity(intent);
							finish();
						}else{
							// A stored ID that is not among the freshly saved hospitals falls back
							// to the first entry of the new list.
							Intent intent =new Intent(LoadingActivity.this,LoginActivity.class);
							intent.putExtra("HospitalInfo", listhospital.get(0));
							startActivity(intent);
							finish();
						}
					}else{
						Logcat.i(TAG, "获取到医院id为0则进入医院选择列表");
						Intent intent =new Intent(LoadingActivity.this,LoginActivity.class);
						intent.putExtra("HospitalInfo", listhospital.get(0));
						startActivity(intent);
						sharedPreferences.edit().putBoolean("isFirst", false).commit();
						finish();
					}
				}
				break;
			case GETHOSPITALID_FAILE:
				Logcat.i(TAG, "获取医院列表信息失败");
				Tools.showExitAlart(LoadingActivity.this);
				break;
			case SEND_FAILE:
				Logcat.i(TAG, "医院列表信息发送请求数据失败");
				// The manager is stopped before the exit alert, so no further replies reach the
				// callback.
				manager.stop();
				Tools.showExitAlart(LoadingActivity.this);
				break;
			case GETUPDATEAPKINFO_FAILE:
				Logcat.i(TAG, "获取升级服务信息失败");
				Tools.showExitAlart(LoadingActivity.this);
				break;
			case CHECK_UPDAE_APP:	//检查升级文件,两个流程

				// The upgrade check runs off the handler's thread; its only way back is the
				// message that updateVersion posts to mhandler.
				new Thread(){
					@Override
					public void run() {
						upgradeData = getUpgradeData();
						upgradeEntity = checkUpgrade(upgradeData);
			            System.out.println(upgradeEntity+"：：下载回来的信息");
						boolean bIsUpdate = isUpdate(upgradeEntity);
						updateVersion(bIsUpdate,upgradeEntity,upgradeData);
					}
				}.start();
				Tools.CloseInputMethod(LoadingActivity.this);
	            break;
			case UpgradeTipsDialog.SHOW_TIPS_DIALOG:
				// 有新版本更新
				UpgradeTipsDialog.showUpgadeTipsDialog(LoadingActivity.this, upgradeEntity, mhandler, upgradeData.getDownloadUrl());
				break;
			case UpgradeTipsDialog.UPDATE_PROGRESS:
				// 更新下载进度
				UpgradeTipsDialog.updateProgress(LoadingActivity.this, (Double)msg.obj);
				break;
			case UpgradeTipsDialog.SHOW_INSTALL_DIALOG:
				//安装程序
				 UpgradeTipsDialog.showInstallAppDialog(LoadingActivity.this, upgradeEntity, mhandler);
				break;
			case UpgradeTipsDialog.REQUEST_HOSPITAL_LIST:
				// Second request of the startup chain; its reply arrives in OnReceive with
				// FUNCODE_HOSPITALID.
				manager.send(-1, NetDoctorConstants.BIZCODE, NetDoctorConstants.FUNCODE_HOSPITALID, 0,null);//跳转到下一页面
				break;
			case UpgradeTipsDialog.DOWNLOAD_ERROR:
				// 下载出错
				UpgradeTipsDialog.showDownloadErrorDialog(LoadingActivity.this, (UpgradeEntity)msg.obj, mhandler, upgradeData.getDownloadUrl());
				break;
			// Message 200 finishes this activity first and then asks the application to exit with
			// a null argument.
			case 200:
				// 退出程序
				finish();
				((NetDoctorMainApplication)getApplication()).exit(null);
				break;
			default:
				break;
			}
			
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_page);
		if(SharedPreferencesUtils.contains(this, "get_doc_id")){//如果sp中存的doc_id不为空则移除
			SharedPreferencesUtils.remove(this, "get_doc_id");
		}
	    // The static sctx now refers to this activity, so WebCommunication code that reads it sees
	    // this context.
	    WebCommunication.sctx = this;
	    // Must be assigned before handleLargeDataVersion, which edits these same preferences.
	    sharedPreferences = getSharedPreferences("UserLoginInfo", Context.MODE_PRIVATE);
	    handleLargeDataVersion();//处理大数据的版本号
		isFirst  =sharedPreferences.getBoolean("isFirst", true);
		// Starts the chain: upgrade info, optional upgrade, then the hospital list and
		// LoginActivity.
		sendgetUpdateData();//调用获取升级接口
	    String flag =NetHospitalDBHelper.readConfig(this,"AddShortcut");
	    // The config value is empty until addShortcut writes "1", so the shortcut is only
	    // broadcast once per stored config.
	    if(Util.isNullOrEmpty(flag)){
	    	addShortcut();
			Logcat.i(TAG, "创建快捷方式.....");
	    }
	    //init push manager
	    initPushManager();
	}

	/**
	 * init push manager
	 */
	private void initPushManager(){
		//清除channle ID缓存
	    if(SharedPreferencesUtils.contains(this, "channelId")){//如果sp中存的channel_id不为空则移除
	    	SharedPreferencesUtils.remove(this, "channelId");
	    }
	    //init push manager
	    String modeApikey=String.valueOf((Integer)SharedPreferencesUtils.get(this,"ChangeMode", Constant.MODE_official));
		String enableApiKey = ChangeApiKeyUtils.changeBaiduPushKey(modeApikey);
		// 0: 以api key方式登录
		if(!TextUtils.isEmpty(enableApiKey)){
			PushManager.startWork(this, 0, enableApiKey);
		}else {
			PushManager.startWork(this, 0, PushUtils.getMetaValue(this, "api_key"));
		}
		
	}
	
	private void handleLargeDataVersion(){
		String uninstall_version = GetVerSingleton.getInstance().getUnInstallVersion(this, "com.calvidor.mhub.netdoctor");
		uninstall_version = uninstall_version.replace("v", "");
		if(uninstall_version.equals(VERSION_UNINSTALL)){
			SharedPreferences.Editor edit = this.sharedPreferences.edit();
			edit.remove("issave").commit();
			edit.remove("Account").commit();
			edit.remove("Password").commit();
			edit.remove("ExpertID").commit();
			edit.remove("HospitalID").commit();
			ExpertInfoManager manager = new ExpertInfoManager(this);
			manager.deleteExpertInfo();
		}
	}
    
    /**
     * 得到升级的数据,向升级服务
     * @return 升级数据
     */
    protected UpgradeData getUpgradeData() {
    	String strBusinessName    = this.getString(R.string.NetDoctor);			//此处是APP名字
        String strCurrentVersion  = Tools.getVersionName(this);		//当前版本号
        
        UpgradeData updata =new UpgradeData();
        String filename = "NetDoctor_Update";
        updata.setFilePath(filename);
        updata.setUpgradeClientType(String.valueOf(0));
        updata.setBusinessCode("1-0-4-zh_CN");
        updata.setBusinessName(strBusinessName);
        updata.setBusinessType("4");
        updata.setCurrentVersion(strCurrentVersion);
        String Projectcode=NetDoctorUtil.getUrl(getApplicationContext(), 102);
        updata.setProjectcode(Projectcode);
        
        String DownloadUrl=NetDoctorUtil.getUrl(getApplicationContext(), 101).
              replace("/Services/rpcservice.ashx", "").
              replace("http://", "");
        updata.setDownloadUrl(DownloadUrl);
        
        //检查升级的服务地址
        String checkUrl=NetDoctorUtil.getUrl(getApplicationContext(), 100).
              replace("/Services/rpcservice.ashx", "").
              replace("http://", "");
        updata.setCheckUrl(checkUrl);

        return updata;
    }

    /**
     * 检查升级，解析json数据并检测版本号
     * @param data 升级数据
     * @return UpgradeEntity 对象,如果没有获取到升级信息,则返回null
     */
    private UpgradeEntity checkUpgrade(UpgradeData data) {
        UpgradeEntity upgradeInfo = null;
        List<UpgradeEntity> upgradeInfoList = null;
        ArrayList<UpgradeData> dataList = new ArrayList<UpgradeData>();
        dataList.add(data);
        
        UpdateManager checkUpgradeManager = UpdateManager.getInstance(
                getApplicationContext(), data.getFilePath());
        
        try {
            // Only the first returned entry is used; a null or empty list, or either parse
            // exception, leaves the result null.
            upgradeInfoList = checkUpgradeManager.checkUpgradeInformation(dataList,data.getCheckUrl(),data.getDownloadUrl());
            if (null != upgradeInfoList && upgradeInfoList.size() > 0) {
                upgradeInfo = upgradeInfoList.get(0);
                Logcat.i(TAG, upgradeInfo+"    :获取到的升级信息");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return upgradeInfo;
    }
	
    /**
     * 判断版本信息是否是需要更新
     * @param upgradeInfo 升级信息
     * @return true 需要更新,false 不需要更新
     */
    protected boolean isUpdate(UpgradeEntity upgradeInfo) {
    	boolean flag = false;
    	// A null entity, meaning no upgrade information, counts as no update, so the flow goes on
    	// to the hospital list.
    	if(null == upgradeInfo){
    		flag = false;
    	}else{
    		String  newVersion = upgradeInfo.getVersion();
	        String  currentVersion = Tools.getVersionName(this);
    		// compareVersion2 must be greater than 0 for an update; an equal or older server
    		// version gives false.
    		flag = Tools.compareVersion2(newVersion,currentVersion)>0?true:false;
    		if(flag){
    			((NetDoctorMainApplication)getApplication()).setUpgradeData(upgradeData);
    			((NetDoctorMainApplication)getApplication()).setPfUpgradeInfo(upgradeInfo);
    			Logcat.i(TAG, "有新版本");
    		}
    	}
    	return flag;
    }
    
    /**
     * 升级检查后的统一操作
     * @param isUpdate 是否有新版本
     * @param upgradeInfo 升级信息
     * @param data 升级数据
     */
    protected void updateVersion(boolean isUpdate, UpgradeEntity upgradeInfo, UpgradeData data){
        // Exactly one message is posted either way, so startup always moves on to the dialog or
        // the hospital list.
        if(isUpdate){
        	 System.out.println("有新版本更新");
        	 mhandler.obtainMessage(UpgradeTipsDialog.SHOW_TIPS_DIALOG).sendToTarget();
        }else{
        	System.out.println("无需更新");
        	mhandler.obtainMessage(UpgradeTipsDialog.REQUEST_HOSPITAL_LIST).sendToTarget();
        }
   }
    
    
	/**
	 * 添加快捷方式到桌面
	 */
	protected void addShortcut() {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, this.getString(R.string.app_name));
		// Asks the launcher not to add a second icon when one with the same name exists.
		shortcut.putExtra("duplicate", false); // 不允许重复创建

		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The shortcut launches this activity class in this package, so it opens the startup
		// screen.
		shortcutIntent.setComponent(new ComponentName(getApplicationContext().getPackageName(), this.getClass().getName()));

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

		// 快捷图片
		Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.xys_ico);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		sendBroadcast(shortcut);
		
		// Records "1" so onCreate skips this method on later launches.
		NetHospitalDBHelper.writeConfig(this,"AddShortcut","1");
	}
	
	/**
	 * 发送更新升级信息
	 */
	private void sendgetUpdateData(){
		// The callback and manager created here serve every later request of this screen.
		callback =new LoadPlatFormCallBack();
		manager =new WebMananger(false, callback);
		manager.start();
		byte[] data =NetDoctorUtil.jsonUpdateAPKInfo(LoadingActivity.this);
		manager.send(-1, NetDoctorConstants.BIZCODE, NetDoctorConstants.FUNCODE_GETUPDATEINFO, 0,data);
	}
	/**
	 * 该类 需要实现接口IPlatFormCallBack
	 */
	class LoadPlatFormCallBack implements IPlatFormCallBack{
		
		@Override
		public void OnMessage() {
			
		}
		
		@Override
		public void OnSend(int bizCode, int sendIndex, int funcCode, long lErrorCode) {
			// Any code other than OP_SUCCEEDED is treated as a send failure, whatever the request
			// was.
			if(lErrorCode != NetDoctorConstants.OP_SUCCEEDED)
			{
				//发送只做公共处理 
				mhandler.sendEmptyMessage(SEND_FAILE);
			}
		}
		
		@Override
		public void OnReceive(int bizCode, int sendIndex, int funcCode, int subCmd, byte[] recvData) {
			if(funcCode == NetDoctorConstants.FUNCODE_HOSPITALID){//获取医院列表
				// The hospital list is the last request, so the manager is stopped before the
				// reply is handed on.
				manager.stop();
				//根据NetMessage格式判断OnReceive是否成功
				int result = NetDoctorUtil.parseNetMessageSuccess(recvData);
				if(result == 0){
					Message msg = Message.obtain(); 
					msg.what=GETHOSPITALID_SUCCESS;
					msg.obj=recvData;
					mhandler.sendMessage(msg);
				}else{
					mhandler.sendEmptyMessage(GETHOSPITALID_FAILE);
				}
			}else if(funcCode == NetDoctorConstants.FUNCODE_GETUPDATEINFO){
				// A result of 0 starts the upgrade check; any other result skips it and goes
				// straight to the hospital list.
				int result = NetDoctorUtil.parseJosnUpdateApkInfo(recvData,LoadingActivity.this);
				if(result == 0){//获取到的升级数据
					mhandler.sendEmptyMessage(CHECK_UPDAE_APP);
				}else{
					manager.stop();
					mhandler.sendEmptyMessage(UpgradeTipsDialog.REQUEST_HOSPITAL_LIST);
				}
			}
		}
		
		
	}
}
