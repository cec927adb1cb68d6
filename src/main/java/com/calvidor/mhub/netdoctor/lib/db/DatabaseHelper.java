/*
 * Opens the NetDoctor.db SQLite file through a process-wide singleton built on SQLiteOpenHelper,
 * and builds eight tables when the file is first created. The constructor is private, so the
 * helper is obtained only through getInstance. Android calls onCreate lazily on the first
 * getReadableDatabase or getWritableDatabase call, not at construction. DATABASE_VERSION is 1, and
 * onUpgrade only logs the two versions. NetHospitalDBCreator names the same file with version 5
 * and four more tables.
 */
package com.calvidor.mhub.netdoctor.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calvidor.mhub.netdoctor.lib.log.Logcat;
import com.calvidor.mhub.netdoctor.lib.util.NetDoctorConstants;

public class DatabaseHelper extends SQLiteOpenHelper {
    private final static String TAG = "DatabaseHelper";
    /**
     * volatile ensures that a thread passing the unsynchronized first check in getInstance sees a
     * fully constructed helper, not a partly initialised one.
     */
    public volatile static DatabaseHelper Instance = null;
    public static final String DATABASE_NAME = "NetDoctor.db";// 数据库文件名
    public static final int DATABASE_VERSION = 1;// 数据库版本号
    
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    /**
     * The Context from the first call is the one kept by SQLiteOpenHelper. Contexts passed on
     * later calls are ignored because the instance already exists.
     */
    public static DatabaseHelper getInstance(Context context) {   
        // 第一次检查，如果Instance不为空就直接返回
        if (Instance == null) {   
            // 同步代码块只是在Instance为空的时候才进入
            synchronized (DatabaseHelper.class) {   
                // 第二次检查，需再次判断Instance是否为空
                if (Instance == null) {   
                    Instance = new DatabaseHelper(context);   
                }   
            }   
        }   
        return Instance;   
    }
    
   
    /**
     * Called by the framework only when the file has no schema yet. Every statement written in
     * this class uses IF NOT EXISTS, so a table that already exists is skipped instead of raising
     * an error.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Logcat.i(TAG, "创建表结构......");
        creataHospitalInfo(db);
        createConfigTab(db);	
        createMbUpdateTab(db);
        createMbUpdateLastInfoTab(db);

		// 约束表
		createMbUpdateConstraintTab(db);
		// 约束最新记录表
		createMbUpdateConstraintLatestTab(db);
        
        // 推送服务器表
        createPushServiceInfoTab(db);
        createExpertInfoTab(db);    
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 数据库版本升级时回调，此处仅记录版本号
        Logcat.i(TAG, "oldVersion: " + oldVersion + "," + "newVersion: " + newVersion);
    }
    
    /**
     * 创建hospitalinfo表
     * @param db
     */
    private void creataHospitalInfo(SQLiteDatabase db)
    {
        // HospitalID is an INTEGER PRIMARY KEY, which in SQLite aliases the rowid. An insert that
        // omits it gets the next free id.
        String sql ="CREATE TABLE IF NOT EXISTS tb_hospitalinfo (HospitalID INTEGER PRIMARY KEY,HospitalName TEXT,EHospitalName " +
        		"TEXT,MobileSiteUrl TEXT,HealthFunUrl TEXT,JyFunUrl TEXT,MessageTypeUrl TEXT,DoctorUrl TEXT,ProjectCode " +
        		"TEXT,ServiceTip TEXT ,ConfigItem INTEGER, OrgId INTEGER, ShowOrder INTEGER ,DoctorAppUrl text)";
        db.execSQL(sql);
    }
    /**
     * 创建tb_config TABLE
     * @param db
     */
    private void createConfigTab(SQLiteDatabase db){
        // Key is the primary key, so NetHospitalDBHelper.writeConfig's replace overwrites an
        // existing entry instead of adding a second row.
        String sql ="CREATE TABLE IF NOT EXISTS tb_config "
                + "(Key VARCHAR(20) PRIMARY KEY,"
                + "   Value VARCHAR(100) NOT NULL)";
        db.execSQL(sql);
    }   
    /**
     * 创建mb_update TABLE
     * @param db: SQLiteDatabase实例
     * @return None
     */
    private void createMbUpdateTab(SQLiteDatabase db){
        // AUTOINCREMENT keeps ids of deleted rows from being reused. enforceupgrade is part of
        // this fresh layout, while NetHospitalUpdater4 adds it by ALTER to older files.
        String sql = "CREATE TABLE IF NOT EXISTS mb_update ("
        		+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "DeviceType INTEGER NOT NULL, "
                + "BusinessType INTEGER NOT NULL, "
                + "Version VARCHAR(15) NOT NULL, "
                + "Url TEXT NOT NULL, "
                + "Guid TEXT NOT NULL, "
                + "FileID TEXT, "
                + "FilePath TEXT, "
                + "FileSize INTEGER, "
                + "DownloadedSize INTEGER, "
                + "MD5 TEXT NOT NULL, "
                + "Desc TEXT,"
                + "enforceupgrade text)";
        db.execSQL(sql);
        
    }
	/**
	 * 创建mb_update_latest TABLE，升级最新记录表
	 * @param db SQLiteDatabase实例
	 * @return None
	 */
	private void createMbUpdateLastInfoTab(SQLiteDatabase db){
        db.execSQL(NetDoctorConstants.CREATE_TABLE_UPDATE_LATEST_INFO);
	}
	/**
	 * 创建mb_update_constraint TABLE，升级约束表
	 * @param db SQLiteDatabase实例
	 * @return None
	 */
	private void createMbUpdateConstraintTab(SQLiteDatabase db){
		// No primary key is declared, so the same UpgradeID can appear on many rows, one for each
		// parent and child pairing.
		String sql = "CREATE TABLE IF NOT EXISTS mb_update_constraint ("
				+ "UpgradeID INTEGER, "
				+ "ParentID INTEGER NOT NULL, "
				+ "ParentMaxVersion VARCHAR(15), "
				+ "ParentMinVersion VARCHAR(15), "
				+ "ChildID INTEGER NOT NULL, "
				+ "ChildMaxVersion VARCHAR(15), "
				+ "ChildMinVersion VARCHAR(15))";
		db.execSQL(sql);
	}
	/**
	 * 创建约束最新记录表
	 * @param db SQLiteDatabase实例
	 * @return None
	 */
	private void createMbUpdateConstraintLatestTab(SQLiteDatabase db){
        db.execSQL(NetDoctorConstants.CREATE_TABLE_UPDATE_CONSTRAINT_LATEST_INFO);
	}

	/**
	 * 创建 mb_push_service_info，通知服务器表
	 * @param db
	 */
	private void createPushServiceInfoTab(SQLiteDatabase db) {
	    String sql="CREATE TABLE IF NOT EXISTS mb_push_service_info "
                +"(HospitalID INTEGER PRIMARY KEY,ServiceVersion TEXT,Token TEXT,PushServerIpAdress "
                +"TEXT,Port INTEGER,ServerName TEXT)";
        db.execSQL(sql);
    }
	/**
	 * 创建专家列表表
	 */
	private void createExpertInfoTab(SQLiteDatabase db)
	{
	    String sql = "CREATE TABLE IF NOT EXISTS tb_expertInfo (ExpertID INTEGER PRIMARY KEY," +
	            "DrID INTEGER,OrgID integer,OrgName text,Department text,ExpertName text," +
	            "LevelID integer,Level text,IsAllowAttent integer,NetHospitalRegNo text)"; 
	    db.execSQL(sql);
	}

    /**
     * Returns the result of Context.deleteDatabase, which is false when nothing was deleted, for
     * example when the file does not exist.
     */
    public boolean deleteDatabase(Context context) {
        return context.deleteDatabase(DATABASE_NAME);
    }
}
