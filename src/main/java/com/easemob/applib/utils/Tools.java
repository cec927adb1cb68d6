/*
 * Static helpers for the chat screens. They build account names, make an uppercase hex MD5, and
 * start ChatActivity or GroupsActivity with the login state from HXLoginStateManager packed in a
 * nested Bundle. The inintChatActivity methods choose between a single chat and the group list
 * from the group count or the client type. Other helpers show styled toasts and build voice-cache
 * paths per client type. One static progress dialog is shared, so closeProgressDialog acts on
 * whatever showProgressDialogSelfTime last created.
 */
package com.easemob.applib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.applib.controller.Constant;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.GroupsActivity;
import com.calvidor.zzq.hxsdkhelperlib.ClientConfig;
import com.calvidor.zzq.hxsdkhelperlib.CustomProgressDialogNew;
import com.calvidor.zzq.hxsdkhelperlib.GroupInformation;
import com.calvidor.zzq.hxsdkhelperlib.HXLoginStateManager;
import com.calvidor.zzq.hxsdkhelperlib.R;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 工具类
 */
public class Tools {
	/**
	 * The one dialog shared by the show and close methods; a second show replaces this reference,
	 * so only the latest dialog can be closed through it.
	 */
	private static CustomProgressDialogNew dialog=null ;
	/**
	 * 模拟注册环信账号
	 * @param userType:账号前缀 pat_ 或 doc_
	 * @param userId:用户编号
	 * @return 环信账号，前缀不匹配时为null
	 */
	public static final String AccountGeneration(String userType,int userId){
		String Account=null;
		if(TextUtils.equals(userType, "pat_")){
			Account="pat_"+userId;
		}else if(TextUtils.equals(userType, "doc_")){
			Account="doc_"+userId;
		}
		return Account;
	}
	 /**
	  * Hashes the bytes of sMessage in the platform default charset and writes each digest byte as
	  * two uppercase hex digits, so the 16-byte MD5 digest becomes 32 characters; any exception
	  * prints and returns null.
	  */
	 public static final String MD5(String sMessage)
	  {
	    char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
	        'A', 'B', 'C', 'D', 'E', 'F' };
	    try
	    {
	      byte[] btInput = sMessage.getBytes();
	      MessageDigest mdInst = MessageDigest.getInstance("MD5");
	      mdInst.update(btInput);

	      byte[] md = mdInst.digest();

	      int j = md.length;
	      char str[] = new char[j * 2];
	      int k = 0;
	      for (int i = 0; i < j; i++)
	      {
	        byte byte0 = md[i];
	        // The byte is sign-extended to int, so the mask keeps only the high nibble: byte 0xA7
	        // becomes 0xFFFFFFA7, >>>4 gives 0x0FFFFFFA, and &0xF gives 10, which maps to 'A'; the
	        // next line takes 7, giving "A7".
	        str[(k++)] = hexDigits[(byte0 >>> 4 & 0xF)];
	        str[(k++)] = hexDigits[(byte0 & 0xF)];
	      }
	      return new String(str);
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	      return null; }
	  }
	 /**
	  * Passes the group list as a Serializable extra, so the list passed in must really implement
	  * Serializable (ArrayList does) or the cast fails. Unlike the other overload it sets no
	  * SINGLE_TOP flag.
	  */
	 public static void goIntoGroupsActivity(Context context,String longinMsg,boolean hxloginState,List<GroupInformation> groupInformations){
			Intent intent = new Intent(context,GroupsActivity.class);
			//直接跳转到登录成功页面
			Bundle bundle = new Bundle();
			bundle.putBoolean(Constant.HX_LOGIN_STATE, hxloginState);
			bundle.putSerializable(Constant.DATA, (Serializable)groupInformations);
			bundle.putString(Constant.LOGIN_MSG, longinMsg);
			intent.putExtra(Constant.BUNDLE, bundle);
			context.startActivity(intent);
	    }
	 
	 /**
	  * Returns the joined EMGroups whose ids match entries with groupType 1, in the order of those
	  * entries. It returns null when data is null, when no entry has type 1 or when the SDK list
	  * is null; if none match it returns an empty list.
	  */
	 public static List<EMGroup> PaseGroupInformations(List<GroupInformation> data){
			List<EMGroup> groupVip=null;
			if(data != null){
        		List<EMGroup> grouplist = EMGroupManager.getInstance().getAllGroups();
        		List<GroupInformation> dataVip = new ArrayList<GroupInformation>();
        		for (int i = 0; i < data.size(); i++) {
					GroupInformation information = data.get(i);
					String groupType = information.getGroupType();
	         		// parseInt throws NumberFormatException on a non-numeric type such as "vip",
	         		// so each entry must carry a number or null.
	         		if(groupType!=null&&Integer.parseInt(groupType) == 1 ){
	         			dataVip.add(information);	         			
	         		}
				}
	        	if (grouplist != null&&dataVip != null && dataVip.size() >= 1) {
	        		groupVip = new ArrayList<EMGroup>();
	        		for (int i = 0; i < dataVip.size(); i++) {
	        			String groupId=(dataVip.get(i)).getImGroupId();
	        			// Stops at the first matching id, so each type-1 entry adds at most one
	        			// group.
	        			for (int j = 0; j < grouplist.size(); j++) {
	        				EMGroup emGroup=grouplist.get(j);
	        				if(emGroup.getGroupId().equals(groupId)){
	        					groupVip.add(emGroup);
	        					break;
	        				}
						}
					}
	        	}
			}
			return groupVip;
		}
	 
	 /**
	  * Picks a target in order: exactly one joined group opens that chat; otherwise exactly one
	  * VIP group opens that chat; anything else, including null groupVip, opens the group list.
	  * groupCount is always the size of the full joined list.
	  */
	 public static void inintChatActivity(Context context,List<EMGroup> groupVip){
			HXLoginStateManager stateManager = new HXLoginStateManager(context);
			String loginMsg = stateManager.getLoginMessage();
			boolean loginState = stateManager.isHXLoginState();
			
			List<EMGroup> grouplist = EMGroupManager.getInstance().getAllGroups();
			//1.如果是只有一个群，直接跳转到聊天
			if(grouplist.size()==1){
				EMGroup group =  grouplist.get(0);
				goIntoChatActivity(context,group.getGroupId(), true, grouplist.size(), loginMsg, loginState);
			}else if(groupVip!=null&&groupVip.size() == 1){//如果不是在群里面，只是帮管群中有一个，直接跳转到聊天界面
				EMGroup group = groupVip.get(0);
				goIntoChatActivity(context,group.getGroupId(),true, grouplist.size(), loginMsg, loginState);
			}else{//否则跳转到所有群列表
				goIntoGroupsActivity(context,loginState,loginMsg);
			}
	 }
	 
	public static void inintChatActivity2(Context context) {
		HXLoginStateManager stateManager = new HXLoginStateManager(context);
		String loginMsg = stateManager.getLoginMessage();
		boolean loginState = stateManager.isHXLoginState();

		List<EMGroup> groupList = EMGroupManager.getInstance().getAllGroups();
		
		// Client type 1 or 2 always opens the group list, and 0 opens a chat only when one group
		// is joined; any other value starts no activity.
		int clientType=ClientConfig.getInstance(context).getAppClientType();
		
		if(clientType==1){//netDoctor
			goIntoGroupsActivity(context, loginState, loginMsg);
		}else if(clientType==2){//healthHut
			goIntoGroupsActivity(context, loginState, loginMsg);
		}else if(clientType==0){//netHospital
			if (groupList.size() == 1) {
				EMGroup group = groupList.get(0);
				goIntoChatActivity(context, group.getGroupId(), true,
						groupList.size(), loginMsg, loginState);// 直接跳转到默认聊天界面
			} else {// 否则跳转到所有群列表
				goIntoGroupsActivity(context, loginState, loginMsg);
			}
		}
	}
	 
	 /**
	  * Opens a group chat, which is what chatType 2 is taken to mean here. Every caller in this
	  * class passes true for GroupVip. The login state goes in a nested Bundle under BUNDLE, not
	  * as top-level extras.
	  */
	 public static void goIntoChatActivity(Context context,String groudId,boolean GroupVip,int groupCount,String longinMsg,boolean hxloginState){
		 Intent intent = new Intent(context,ChatActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("chatType", 2);
			intent.putExtra("groupId", groudId);
			intent.putExtra("GroupVip", GroupVip);
			intent.putExtra("GroupCount", groupCount);
			Bundle bundle = new Bundle();
			bundle.putBoolean(Constant.HX_LOGIN_STATE, hxloginState);
			bundle.putString(Constant.LOGIN_MSG, longinMsg);
			intent.putExtra(Constant.BUNDLE, bundle);
			context.startActivity(intent);
	 }
	 
	 public static void goIntoGroupsActivity(Context context,boolean loginState,String loginMsg){
	    	Intent intent = new Intent(context,GroupsActivity.class);
    		// SINGLE_TOP makes an existing GroupsActivity on top of the stack get the intent again
    		// instead of a new copy being started.
    		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		Bundle bundle = new Bundle();
    		bundle.putBoolean(Constant.HX_LOGIN_STATE, loginState);
    		bundle.putString(Constant.LOGIN_MSG, loginMsg);
    		intent.putExtra(Constant.BUNDLE, bundle);
    		context.startActivity(intent);
	    }
	
	/**
	 * 提示toast
	 * 
	 * @param messageTxt
	 * flag=true为成功，flag=false未失败
	 */
	public static void DisplayToast(Context context,String messageTxt, boolean falg) {
		// falg chooses the success or error layout and its TextView id; the inflated view then
		// replaces the toast's default view and is shown centred.
		LayoutInflater inflater=LayoutInflater.from(context);
		View view = null;
		if (falg) {
			// 获取自定义布局文件的视图
			view = inflater.inflate(R.layout.page_toast, null);
			// 获取自定义布局文件中的控件
			TextView myToast = (TextView) view.findViewById(R.id.myToast);
			myToast.setText(messageTxt);
		} else {
			// 获取自定义布局文件的视图
			view = inflater.inflate(R.layout.page_toast_error, null);
			// 获取自定义布局文件中的控件
			TextView myToast = (TextView) view
					.findViewById(R.id.myToast_error);
			myToast.setText(messageTxt);
		}
		Toast toast = Toast.makeText(context, messageTxt,
				Toast.LENGTH_LONG);
		toast.setDuration(500);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(view);
		toast.show();
	}
	/**
	 * 检查文件是否存在报存一次录音避免多次下载录音
	 * 
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static boolean isFileExist(Context context, String fileName) {
		// Builds the same path as getAmrPath, external storage plus the client's voice folder plus
		// the name, so this checks the file that getAmrPath points to.
		File file = new File(Environment.getExternalStorageDirectory()
				+ Tools.getHXVoicePath(context) + fileName);
		return file.exists();
	}
	/**
	 * 创建文件夹
	 * @param dirPath
	 * @return
	 */
	public static final boolean createDirectory(String dirPath)
    {
        return createDirectory( new File(dirPath) );
    }
	
	public static final boolean createDirectory(File dir)
    {
        // Returns true when the directory already exists; otherwise mkdirs also creates missing
        // parents and returns false on failure or when a plain file already has that path.
        if( dir==null ) return false;
        if( dir.isDirectory() )
        {
            return true;
        }
        return dir.mkdirs();
    }
	/**
	 * 创建一个指定路径的文件
	 * @param fileName 带路径的文件名称
	 * @return
	 */
	 public static File createFile( String fileName ) {
	        // Parent folders are not created, and an IOException is only printed, so the returned
	        // File may not exist; callers should check exists().
	        File file = new File( fileName );
	        if( !file.exists() ) {
	            try {
	                file.createNewFile();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        return file;
	    }
	 
	 /**
	     * 获取录音文件路径
	     * @param context
	     * @param filename
	     * @return
	     */
	    public static String getAmrPath(Context context, String filename) {
	        File file = new File(Environment.getExternalStorageDirectory() + getHXVoicePath(context),
	                filename);
	        return file.getAbsolutePath();
	    }
	    /**
	     * 环信语音缓存文件夹
	     * @param context
	     * @return
	     */
	public static String getHXVoicePath(Context context) {
		// The folder depends on client type 0, 1 or 2; any other type returns null.
		int clientType=ClientConfig.getInstance(context).getAppClientType();
		if(clientType==0){
			return "/NetHospital.HXVoice/";
		}else if(clientType==1){
			return "/NetDoctor.HXVoice/";
		}else if(clientType==2){
			return "/HealthHut.HXVoice/";
		}
		return null;
	}
	//语音时间差
	public static long getTimesDiff(long hqtime){
		// Gives whole minutes since hqtime, truncated: 150000 ms ago gives 2, and a time in the
		// future gives a negative number.
		long currentTime=System.currentTimeMillis();
		long hstime=new Date(hqtime).getTime();
		return (currentTime-hstime) / (1000 * 60);
	 }
	
	
	 /**
     * 加载等待框
     * 
     * @param mContext
     *            上下文
     * @param time
     *            timeOut的时间
     * @param Cancelable
     *            是否人为取消
     * @param messageText
     *            显示文本
     */
	static public void showProgressDialogSelfTime(final Activity mContext,long time,boolean Cancelable,String messageText) {
		// time is passed to the dialog as its timeout, and when it expires an error toast is
		// shown. The dialog is shown only while the activity is not finishing, but the static
		// reference is replaced either way.
		dialog = CustomProgressDialogNew.createProgressDialog(mContext,
                R.style.loading_dialog, time,
                new CustomProgressDialogNew.OnTimeOutListener() {
			@Override
			public void onTimeOut(final CustomProgressDialogNew dialog) {
				Tools.DisplayToast(mContext, mContext.getResources().getString(R.string.loadurltimeout), false);
			}
		});
		if(!mContext.isFinishing()&&dialog!=null)
		dialog.show(Cancelable, messageText);
	}
	
	static public void closeProgressDialog() {
		// The reference is cleared only after a dismiss, so a dialog that is not showing stays
		// referenced until the next show replaces it.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
