/*
 * Holds the shared string and number constants used across the chat code: relative web API paths
 * that callers join to a host, bundle and preference keys, app schemes, per-mode app keys and the
 * three mode numbers. Several paths end in "=" so that an id is appended straight after them. The
 * bundle keys are the ones Tools uses when it builds intents for the chat and group screens.
 */
package com.easemob.applib.controller;

public class Constant {
	public static final String GETUSERINFO = "/HX/UserInfo/Get?hxUserName=";
	public static final String GETGROUPSLIST = "/HX/GroupInfo/Get";
	public static final String CONFIG_MSG = "/HX/RevokeConfig/Get";
	public static final String GETUSERPICTURE = "/HX/UserPicture/Get";
	public static final String ADDINTOGROUPS = "/HX/UserInGroup/Post";
	public static final String DELETE_USER = "/HX/UserInGroup/Delete";
	public static final String DELETE_GROUP = "/HX/GroupInfo/Delete";
	public static final String GETMENBERSINGROUPS = "/HX/UserInGroup/Get";
	public static final String CHECKERURL = "/Issuer";
	public static final String UPDATEGROUPSNAME = "/HX/GroupInfo/Post";
    /**
     * The query ends with "imGroupId=", so the caller appends the group id directly; the other
     * paths ending in "=" work the same way.
     */
    public static final String URL_ADD_PATIENT ="/PatientManager/CustList?fromapp&imGroupId=";
    public static final String GETSCHEDULELIST_MSG="/SrvPlan/GetScheduleList";
    public static final String GETMEMGERSINFO= "/Patients/Patient/PatientInfo?fromapp&PatientID=";
    public static final String GETMEMGERSINFO_BYHOUSE="/Patient/PatientInfo?fromapp&patientID=";
    public static final String GETMEMGERSINFO_SELLER="/PatientManager/CustInfo?fromapp&patientId=";
    //录音URL
    public static final String AMR_ADDRESS_PAHT="/files.ashx?file=\\NetDiagnose\\Voice\\";
    
    /**
     * Each history path ends with "hxGroupId=" and expects the chat group id after it.
     */
    public static final String RECORD_URL_MEMBER="/Medical/IM/HistoryList?fromapp&hxGroupId=";
	public static final String RECORD_URL_DOCTOR="/Medical/IM/HistoryList?fromapp&hxGroupId=";
	public static final String RECORD_URL_HEALTHHUT="/IM/HistoryList?fromapp&hxGroupId=";
	
	//三个客户端中设置HX_LOGIN_STATE量存档名
	public static final String BUNDLE="bundle";
	public static final String DATA="data";
	public static final String LOGIN_MSG="loginMsg";
	public static final String HX_LOGIN_STATE="HXLoginState";
	public static final String TOKEN="Token";
	public static final String WEB_URL="URL";
	/**
	 * These prefixes are the same literals that Tools.AccountGeneration checks, so the two must
	 * stay in step.
	 */
	public static final String ACCOUNT_PAT="pat_";
	public static final String ACCOUNT_DOC="doc_";
	public static final int SEARCHERRORCODE=1048576;
	public static final String  SCHEME_NETHOSPITAL="nethospital://chat.huanxin";
	public static final String  SCHEME_NETHEALTHHUT="healthhut://chat.huanxin";
	public static final String  SCHEME_NETDOCTOR="netdoctor://chat.huanxin";
	public static final String KEY_SEARCHURL="SearchUrl";
	public static final String KEY_IMAPI="IMAPI";
	public static final String KEY_OAUTHAPI="OAuthAPI";
	public static final String KEY_USERWEBAPI="UserWebApi";
	public static final String KEY_SRVPLANWEBAPI="SrvPlanWebApi";
	/**
	 * The picture types are strings, not ints, so they can be compared or sent as text.
	 */
	public static final String PIC_TYPE_PAT="0";
	public static final String PIC_TYPE_HOUSE="1";
	public static final String PIC_TYPE_DOC="2";
	public static final String ACCOUNT_REMOVED="account_removed";
	
	public static final String KEY_EASEMOB_APP = "YOUR_EASEMOB_APPKEY";
	
	public static final String KEY_EASEMOB_APP_TRYOUT = "YOUR_EASEMOB_APPKEY_TRYOUT";//体验版
	public static final String KEY_EASEMOB_APP_TEST = "YOUR_EASEMOB_APPKEY_TEST";//测试版
	
	//消息类型标记
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
	public static final String MESSAGE_OTHERDEVICES="OtherDevices";
	
		/**
		 * 新的朋友ID
		 */
		public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	    /**
	     * 群聊username
	     */
	    public static final String GROUP_USERNAME = "item_groups";
	    /**
	     * 聊天室username
	     */
	    public static final String CHAT_ROOM = "item_chatroom";
	    /**
	     * 机器人username
	     */
	    public static final String CHAT_ROBOT = "item_robots";
	    
	    // 切换模式
	  	public static final int MODE_TRY = 1;
	  	public static final int MODE_official = 2;
	  	public static final int MODE_TEST = 3;
}
