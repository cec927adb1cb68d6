/*
 * Supplies the file name, version 5 and creation script of NetDoctor.db through the SQLiteCreator
 * contract. onCreate builds twelve tables. Eight of them are the same tables DatabaseHelper
 * builds; the other four are tb_workPlan, tb_login_user_info, tb_push_message and tb_loginAccount.
 * A freshly created file already has the columns that NetHospitalUpdater2, 3 and 4 add by ALTER
 * TABLE to older files: IsAllowAttent and NetHospitalRegNo in tb_expertInfo, and enforceupgrade in
 * mb_update. None of the statements written here references another table, so their order in
 * onCreate does not matter.
 */
package com.calvidor.mhub.netdoctor.lib.db;

import android.database.sqlite.SQLiteDatabase;

import com.calvidor.mhub.netdoctor.lib.log.Logcat;
import com.calvidor.mhub.netdoctor.lib.util.NetDoctorConstants;

public class NetHospitalDBCreator extends SQLiteCreator {

    @Override
    public String getName() {
        // Matches DatabaseHelper.DATABASE_NAME, so both classes describe the same file. The name
        // is repeated as a literal rather than shared, so a rename must change both places.
        return "NetDoctor.db";
    }

    @Override
    public int getVersion() {
        return 5;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logcat.i("NetHospitalDBCreator", "创建表结构......");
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
        // 工作计划表
        createWorkPlanTab(db);
        //创建登录用户信息表
        createLoginUserInfoTab(db);
        //创建推送信息表
        CreatePushMessageTab(db);
        // 登录账号表
        createLoginAccountTab(db);
    }

    /**
     * 创建hospitalinfo表
     * 
     * @param db
     */
    private void creataHospitalInfo(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS tb_hospitalinfo (HospitalID INTEGER PRIMARY KEY,"
                + "HospitalName TEXT,EHospitalName " + "TEXT,MobileSiteUrl TEXT,HealthFunUrl TEXT,"
                + "JyFunUrl TEXT,MessageTypeUrl TEXT,DoctorUrl TEXT,ProjectCode "
                + "TEXT,ServiceTip TEXT ,ConfigItem INTEGER, OrgId INTEGER, "
                + "ShowOrder INTEGER ,DoctorAppUrl text)";
        db.execSQL(sql);
    }

    /**
     * 创建tb_config TABLE
     * 
     * @param db
     */
    private void createConfigTab(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS tb_config "
                + "(Key VARCHAR(20) PRIMARY KEY," + "   Value VARCHAR(100) NOT NULL)";
        db.execSQL(sql);
    }

    /**
     * 创建mb_update TABLE
     * 
     * @param db SQLiteDatabase实例
     * @return None
     */
    private void createMbUpdateTab(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS mb_update (" + "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "DeviceType INTEGER NOT NULL, " + "BusinessType INTEGER NOT NULL, "
                + "Version VARCHAR(15) NOT NULL, " + "Url TEXT NOT NULL, " + "Guid TEXT NOT NULL, " + "FileID TEXT, "
                + "FilePath TEXT, " + "FileSize INTEGER, " + "DownloadedSize INTEGER, " + "MD5 TEXT NOT NULL, "
                + "Desc TEXT," + "enforceupgrade text)";
        db.execSQL(sql);

    }

    /**
     * 创建mb_update_latest TABLE，升级最新记录表
     * 
     * @param db SQLiteDatabase实例
     * @return None
     */
    private void createMbUpdateLastInfoTab(SQLiteDatabase db) {
        db.execSQL(NetDoctorConstants.CREATE_TABLE_UPDATE_LATEST_INFO);
    }

    /**
     * 创建mb_update_constraint TABLE，升级约束表
     * 
     * @param db SQLiteDatabase实例
     * @return None
     */
    private void createMbUpdateConstraintTab(SQLiteDatabase db) {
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
     * 
     * @param db SQLiteDatabase实例
     * @return None
     */
    private void createMbUpdateConstraintLatestTab(SQLiteDatabase db) {
        db.execSQL(NetDoctorConstants.CREATE_TABLE_UPDATE_CONSTRAINT_LATEST_INFO);
    }

    /**
     * 创建 mb_push_service_info，通知服务器表
     * 
     * @param db
     */
    private void createPushServiceInfoTab(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS mb_push_service_info "
                + "(HospitalID INTEGER PRIMARY KEY,ServiceVersion TEXT,Token TEXT,PushServerIpAdress "
                + "TEXT,Port INTEGER,ServerName TEXT)";
        db.execSQL(sql);
    }

    /**
     * 创建专家列表表
     */
    private void createExpertInfoTab(SQLiteDatabase db) {
        // Already includes IsAllowAttent and NetHospitalRegNo, which NetHospitalUpdater2 and
        // NetHospitalUpdater3 add by ALTER. SQLite rejects ADD for a column that already exists,
        // so those updaters must not run against a table created here.
        String sql = "CREATE TABLE IF NOT EXISTS tb_expertInfo (ExpertID INTEGER PRIMARY KEY,"
                + "DrID INTEGER,OrgID integer,OrgName text,Department text,ExpertName text,"
                + "LevelID integer,Level text,IsAllowAttent integer,NetHospitalRegNo text)";
        db.execSQL(sql);
    }

    /**
     * Column names match WorkPlanDs fields one for one. TaskItemId is the primary key, so each
     * task id has one row. IsRequired is declared boolean, which SQLite gives NUMERIC affinity, so
     * the 1 or 0 from WorkPlanDs is stored as a number.
     */
    private void createWorkPlanTab(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS tb_workPlan "
                + "(TaskItemId INTEGER PRIMARY KEY,DrID INTEGER,PatientId INTEGER,SPRecordID integer,ScheduleId integer"
                + ",TaskName text,StageId integer,StartTime integer,EndTime integer,UpdateTime integer"
                + ",ExecuteStartTime integer,ExecuteEndTime integer,TaskCategoryId integer,Description text"
                + ",ExecuterType integer,IsRequired boolean,Creator text,Invalid integer,ExecuteStatus integer"
                + ",ExecuterId integer,Executer text,EndExecuterId integer,EndExecuter text,ResultStatus integer"
                + ",ResultDes text,WaningNum integer,WaningNumType integer,Url text,PatientName text)";
        db.execSQL(sql);
    }

    private void createLoginAccountTab(SQLiteDatabase db) {
        // The composite key (username, mode, hospitalId) lets the same username be stored once for
        // each mode and hospital pair. Inserting an existing triple conflicts unless the caller
        // uses replace.
        String sql = "create table if not exists tb_loginAccount(username text, password text, updateTime integer, mode integer, hospitalId integer, primary key(username,mode,hospitalId))";
        db.execSQL(sql);
    }

    private void createLoginUserInfoTab(SQLiteDatabase db) {
        // No primary key is declared, so inserting the same user twice produces two rows. Callers
        // must clear or update existing rows themselves.
        String sql = "CREATE TABLE IF NOT EXISTS tb_login_user_info "
                + "(IsCentral integer,SiteId integer,Status integer,OldId integer,UserType integer,"
                + "Id integer,Tag text,FullName text,Cultural text,Identity text,Password text)";
        db.execSQL(sql);

    }

    private void CreatePushMessageTab(SQLiteDatabase db) {
        // The key is (Id, MessageType), so message ids are unique only within one type. For
        // example, Id 7 can be stored once as one MessageType and again as another.
        final String CREATE_PUSH_MESSAGE_TAB = "create table if not exists tb_push_message("
                + "Id integer, MessageType text, MessageTitle text, Content text, ImageUrl text, MessageUrl text,"
                + " CreateTime integer, ToUser integer, IsRead integer, primary key(Id,MessageType))";
        db.execSQL(CREATE_PUSH_MESSAGE_TAB);
    }
}
