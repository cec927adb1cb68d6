/*
 * Shared constants: numeric business, function and result codes, server path fragments, push
 * message types, broadcast and event-bus tags, tab tags, and SQLite table names with the CREATE
 * TABLE statements built from them. Almost every field is a compile-time constant. WEB_ADDRESS is
 * the one field left non-final, and IMAGE_PATH and the two *_LATEST_INFO statements are computed
 * when the class initializes. Some CREATE statements refer to table names declared further down,
 * which works only because those names are constant strings.
 */
package com.calvidor.mhub.netdoctor.lib.util;

import android.os.Environment;

import java.io.File;

public class NetDoctorConstants {

    public static final int TCP_CONNECT_SUCCESS = 1000;
    public static final int UPDATEPACKAGEBIZCODE = 4; //升级包业务码
    public static final int SUBBIZ_UPDATE_CHECK = 100; // 检查更新
    public static final int SUBBIZ_UPDATE_DOWNLOAD = 101; // 下载升级包
    public static final int SUBBIZ_ADMIN = 102; // 管理员命令
    /**
     * Holds 101, the same value as SUBBIZ_UPDATE_DOWNLOAD, so the number alone does not say which
     * code is meant.
     */
    public static final int FUNCODE_PHOTO_UPLOAT_CODE = 101;
    public static final int PHOTO_UPLOAT_CODE = 20;   // 图片上传

    // 升级包类型(DeviceType)的定义
    public static final int DEVICE_PHONE = 0;

    // 平台号（OSID）的定义
    public static final int OS_ANDROID = 1;

	// 请求命令 (FunCode)的定义
    public static final int FUNCODE_GETUPDATEINFO = 20007; // 获取升级信息
    public static final String TESTMODE = "11000111100";
    public static final String CHANGE_HOSPITAL_MODE = "111"; // 用于医院切换模式
    /**
     * In Java source "\\" is one backslash, so the runtime value holds single backslashes inside
     * the file query parameter.
     */
    public static final String AMR_ADDRESS_PAHT = "/files.ashx?file=\\NetDiagnose\\Voice\\";//amr文件下载


    public static final String WEB_ADDRESS_SUFFIX = "/Services/rpcservice.ashx";

    public static final String WEB_ADDRESS_TAB_FIRST = "/Medical/Home/NetWorkMedicalList";
    public static final String WEB_ADDRESS_TAB_SECOND = "/Patients/Patient/Index";
    public static final String WEB_ADDRESS_TAB_CONSULT = "/Medical/Home/NetWorkConsultList";

    public static final String WEB_H5_TAG_WORK = "/Home/WorkStation";
    /**
     * Unlike the fields around it this is not final: any code can reassign it at runtime and every
     * later reader sees the new value. It is also not inlined into other classes at compile time.
     */
    public static String WEB_ADDRESS = "http://mobile.vendor.example";
    public static final String TEST_SERVER_URL = "http://wx.vendor.example";
    public static final String TRY_OUT_SERVER_URL = "http://mobiledemo.vendor.example:1024";
    public static final String BACK_SHOW = "kfyy/Home/WorkMenu";//back to configHost page
    public static final String MESSAGE_TYPE_5 = "5"; //用户咨询REFER
    public static final String MESSAGE_TYPE_4 = "4"; //预约就诊成功REFER


    /***
     * 前台消息推送信息
     **/
    // 向云推送鉴权返回
    public static final String MSG_TYPE_REUTRNCONNECTAUTH = "//sys/authen/reply";
    // 向云发消息推送鉴权
    public static final String MSG_TYPE_CONNECTAUTH = "//sys/authen/request";
    // 跳转档案
    public static final String MSG_TYPE_MEMBER_ACHIVE = "//app/doctor/NewNetDianoseNotify";

    // 消息推送Action
    public static final String MSG_PUSH_ACTION = "message.action.push.service.broadcast";

    // 成功操作标志常量
    public static final int SUCCESS = 0;

    // 失败操作标志常量
    public static final int FAIL = -1;
    /**
     * 业务号的定义
     */
    public static final int MHUB_BIZCODE = 10;
    public static final int BIZCODE = 0;

    public static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";
    /**
     * Matches the launcher's legacy shortcut-install broadcast action; EXTRA_SHORTCUT_DUPLICATE is
     * that broadcast's extra key for allowing duplicate shortcuts.
     */
    public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";



    /*****************************************************************
     *
     * Event bus Tag
     *
     *****************************************************************/
    public static final String EVENTBUS_NEW_PUSH_DATE_MSG = "eventbus_new_push_date_msg"; // 有新的消息推送
    public static final String EVENTBUS_REFRESH_WEBVIEW_IMAGE = "eventbus_refresh_webview_image"; // webview 上传图片的回调
    public static final String EVENTBUS_DISPLAY_MAIN_TAB_BACK_DATE = "eventbus_display_main_tab_back_date";   // 返回到表格页

    /**
     * Evaluated once at class initialization from Environment.getExternalStorageDirectory().
     * Concatenation turns the File into its path string, and the result ends with '/'.
     */
    public static final String IMAGE_PATH = Environment.getExternalStorageDirectory() + File.separator +"NetDoctor_Images/";

    /**
     * Uses 11111, a different value from SUCCESS (0), so a result must be compared against the
     * constant of the same family.
     */
    public static final int  OP_SUCCEEDED = 11111;  //操作成功标志



    /*****************************************************************
     *
     *                    have define
     *
     *
     *****************************************************************/

    public static final int FUNDCODE_INQUIRY = 1424;  											 //问诊列表FunCode

    /**
     * The ?fromapp query is already part of these H5 paths, so any further parameter has to be
     * appended with '&', not '?'.
     */
    public static final String WEB_H5_FORGET_PASSWORD         = "/Home/ForgetPassWord?fromapp";                //忘记密码
    public static final String WEB_H5_ABOUT_DOCTOR            = "/Home/About?fromapp";                         //关于

    public static final String WEB_API_GET_LANGUAGE = "/Specialist/GetNetdiagnosephraseByDrId";                //获取常用语

    public static final String WEB_API_DELETE_LANGUAGE = "/Specialist/DeleteNetdiagnosephraseById";//删除常用语

    public static final String WEB_API_ADD_LANGUAGE           = "/Specialist/Insert";//添加常用语

    public static final String WEB_API_UPDATE_LANGUAGE = "/Specialist/Update";                                      // 修改常用语

    public static final String WEB_H5_MYSELF_INFO = "/Specialist/Me/PersonalInfo?fromapp";                      //专家基本信息
    public static final int FUNCODE_USERSETRESETPASSWORD_CODE =  1425;   		 //修改用户登录密码

    public static final String WEB_API_GET_EXPERINFO = "/Specialist/GetExpertPartInfoByDrID";  			//获取专家详情信息
    public static final String WEB_API_SET_EXPERT_PIC = "/Specialist/UpdateExpertPicture";  			 //上传专家照片

    public static final String WEB_H5_MYSELF_SERVICE = "/Specialist/Me/MyService?fromapp";                   //我的服务
    public static final String WEB_H5_MYSELF_SCORE = "/Specialist/Me/MyPerformance?fromapp";               //我的绩效
    public static final int FUNCODE_HOSPITALID = 21003;   												 //获取供应商信息FunCode



    /*****************************************************************
     *
     *                    database
     *
     *
     *****************************************************************/
    public static final String DATABASE_NAME = "NetDoctor.db";
    public static final String TABLE_UPDATE_INFO = "mb_update";
    public static final String TABLE_UPDATE_CONSTRAINT_INFO = "mb_update_constraint";
    public static final String TABLE_UPDATE_LATEST_INFO = "mb_update_latest";
    public static final String TABLE_UPDATE_CONSTRAINT_LATEST_INFO = "mb_update_constraint_latest";
    public static final String TABLE_PUSH_SERVICE_INFO = "mb_push_service_info";
    /**
     * Key is the primary key, so each key has at most one row; SQLite does not enforce VARCHAR
     * lengths, so the 20 and 100 limits are not checked.
     */
    public static final String TABLE_CONFIG = "tb_config";
    public static final String CONFIG_KEY_SHORTCUT = "AddShortcut";
    public static final String DB_BACKUP_DIR_NAME = "NetDoctor.Backup";
    public static final String UPGRADE_DIR_NAME = "NetDoctor.Update";
    public static final int DATABASE_VERSION = 5;



    // 一级tag
    public static final String TAB_TAG_WORKSPACE = "workspace";
    public static final String TAB_TAG_WORK = "work";
    public static final String TAB_TAG_MESSAGE = "message";
    public static final String TAB_TAG_MYSELF = "myself";
    public static final String TAB_TAG_JKQ = "jkq";
    public static final String TAB_TAG_PATIENT = "patient";
    public static final String TAB_TAG_INQUIRY = "inquiry";
    public static final String TAB_TAG_CONSULT = "consult";

    // 操作缓存数据库

    public static final String TABLE_HOSPITALINFO = "tb_hospitalinfo";

    /**
     * Refers to TABLE_LOGIN_USER_INFO, declared further down. The qualified name avoids an illegal
     * forward reference, and because that field is a constant String its value is inlined rather
     * than read while still null. Making it non-final or computed would put "null" into the SQL.
     */
    public static final String CREATE_TABLE_LOGIN_USER_INFO = "CREATE TABLE IF NOT EXISTS " + NetDoctorConstants.TABLE_LOGIN_USER_INFO + " "
            + "(IsCentral integer,SiteId integer,Status integer,OldId integer,UserType integer," +
            "Id integer,Tag text,FullName text,Cultural text,Identity text,Password text)";


    /**
     * HospitalID INTEGER PRIMARY KEY is SQLite's rowid alias, so inserting an existing HospitalID
     * fails with a constraint error unless a conflict clause is used.
     */
    public static final String CREATE_TABLE_HOSPITALINFO = "CREATE TABLE IF NOT EXISTS " + TABLE_HOSPITALINFO + " "
            + "(HospitalID INTEGER PRIMARY KEY,HospitalName TEXT,EHospitalName TEXT,MobileSiteUrl TEXT,"
            + "HealthFunUrl TEXT,JyFunUrl TEXT,MessageTypeUrl TEXT,DoctorUrl TEXT,ProjectCode TEXT,"
            + "ServiceTip TEXT ,ConfigItem INTEGER, OrgId INTEGER, ShowOrder INTEGER ,DoctorAppUrl text)";
    /**
     * Same forward reference, here to TABLE_WORK_PLAN, relying on it staying a constant String.
     */
    public static final String CREATE_TABLE_WORK_PLAN = "CREATE TABLE IF NOT EXISTS " + NetDoctorConstants.TABLE_WORK_PLAN + " "
            + "(TaskItemId INTEGER PRIMARY KEY,DrID INTEGER,PatientId INTEGER,SPRecordID integer," +
            "ScheduleId integer,TaskName text," +//TaskName:工作计划名
            "StageId integer,StartTime integer,EndTime integer,UpdateTime integer," +
            "ExecuteStartTime integer,ExecuteEndTime integer,TaskCategoryId integer," +//TaskCategoryId:工作计划类型Id,待处理/待开始/结束 这三种类型的Id
            "Description text," +//Description:点击详情的时候显示
            "ExecuterType integer," +//ExecuterType:执行人类型 1.查阅 2.填写
            "IsRequired boolean,Creator text,Invalid integer," +
            "ExecuteStatus integer,ExecuterId integer,Executer text,EndExecuterId integer," +
            "EndExecuter text," +//此值为关闭人数据,关闭人类型:1.查阅 2.填写
            "ResultStatus integer,ResultDes text,WaningNum integer,WaningNumType integer," +//ResultStatus:结束条件类型
            "Url text,PatientName text)";
    //TaskItemId:工作计划Id, DrID:用户Id, PatientId 患者Id
    //IsRequired:是否必填
    //Creator:操作人(发起人)
    //Invalid:是否已删除(1删除)
    //ExecuteStatus:工作计划状态:待处理,进行中
    //ExecuterId:那个患者的工作计划
    //Executer:患者名字
    //ResultDes:结束条件描述
    //WaningNum:更新频率Id
    //Url:工作计划流程Url
    //PatientName:患者姓名
    public static final String CREATE_TABLE_CONFIG = "CREATE TABLE IF NOT EXISTS " + TABLE_CONFIG + " "
            + "(Key VARCHAR(20) PRIMARY KEY,"
            + "   Value VARCHAR(100) NOT NULL)";
    /**
     * IF NOT EXISTS makes re-running harmless but never alters an existing table, so a column
     * added here does not reach databases already created. AUTOINCREMENT keeps ID values from
     * being reused, and the NOT NULL columns must be supplied on every insert. UPDATE_INFO_INDEXES
     * lists these 13 columns in the same order and must change with them.
     */
    public static final String CREATE_TABLE_UPDATE_INFO = "CREATE TABLE IF NOT EXISTS " + TABLE_UPDATE_INFO + " "
            + "(ID INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "DeviceType INTEGER NOT NULL, BusinessType INTEGER NOT NULL, Version VARCHAR(15) NOT NULL, "
            + "Url TEXT NOT NULL, Guid TEXT NOT NULL, FileID TEXT, FilePath TEXT, FileSize INTEGER, "
            + "DownloadedSize INTEGER, MD5 TEXT NOT NULL, Desc TEXT,enforceupgrade text)";
    //升级记录表索引
    public static final String UPDATE_INFO_INDEXES = "ID, DeviceType, BusinessType, Version, Url, Guid, FileID, "
            +"FilePath, FileSize, DownloadedSize, MD5, Desc,enforceupgrade";

    /**
     * There is no primary key, so duplicate dependency rows are accepted;
     * UPDATE_CONSTRAINT_INFO_INDEXES lists the same seven columns.
     */
    public static final String CREATE_TABLE_UPDATE_CONSTRAINT_INFO = "CREATE TABLE IF NOT EXISTS " + TABLE_UPDATE_CONSTRAINT_INFO + " "
            + "(UpgradeID INTEGER, ParentID INTEGER NOT NULL, ParentMaxVersion VARCHAR(15), "
            + "ParentMinVersion VARCHAR(15), ChildID INTEGER NOT NULL, "
            + "ChildMaxVersion VARCHAR(15), ChildMinVersion VARCHAR(15))";
    //升级依赖表索引
    public static final String UPDATE_CONSTRAINT_INFO_INDEXES = "UpgradeID, ParentID, ParentMaxVersion, ParentMinVersion, "
            + "ChildID, ChildMaxVersion, ChildMinVersion";
    /**
     * Built by text replacement, so the latest table gets exactly the same columns. String.replace
     * swaps every occurrence, which gives the intended statement only while the old table name
     * appears once in it. This is not a compile-time constant, so it is set in textual order at
     * class initialization and must stay below the statement it copies.
     */
    public static final String CREATE_TABLE_UPDATE_LATEST_INFO =
            CREATE_TABLE_UPDATE_INFO.replace(TABLE_UPDATE_INFO, TABLE_UPDATE_LATEST_INFO);
    /**
     * Same derivation for the constraint table: "mb_update_constraint" becomes
     * "mb_update_constraint_latest".
     */
    public static final String CREATE_TABLE_UPDATE_CONSTRAINT_LATEST_INFO =
            CREATE_TABLE_UPDATE_CONSTRAINT_INFO.replace(TABLE_UPDATE_CONSTRAINT_INFO, TABLE_UPDATE_CONSTRAINT_LATEST_INFO);

    public static final String TABLE_EXPERT_INFO = "tb_expertInfo";
    public static final String TABLE_LOGIN_USER_INFO = "tb_login_user_info";
    public static final String TABLE_WORK_PLAN = "tb_workPlan";

    public static final String CREATE_TABLE_EXPERT_INFO = "CREATE TABLE IF NOT EXISTS " + TABLE_EXPERT_INFO + " "
            + "(ExpertID INTEGER PRIMARY KEY,DrID INTEGER,OrgID integer,OrgName text,Department text," +
            "ExpertName text,LevelID integer,Level text,IsAllowAttent integer,NetHospitalRegNo text)";

    /**
     * HospitalID is the primary key here too, so the table holds at most one push-service row per
     * hospital.
     */
    public static final String CREATE_TABLE_PUSH_SERVICE_INFO = "CREATE TABLE IF NOT EXISTS " + TABLE_PUSH_SERVICE_INFO + " "
            + "(HospitalID INTEGER PRIMARY KEY," + "ServiceVersion TEXT,Token TEXT,PushServerIpAdress TEXT,Port INTEGER,ServerName TEXT)";
}
