/*
 * Robolectric tests of start-up through LoadingActivity against the test server. The splash
 * fetches upgrade info and the hospital list, stores the hospitals and config, and opens
 * LoginActivity with a chosen hospital. Entries added with addUpgrade decide whether a dialog
 * shows, whether it is forced, and the download-and-install path. Clearing a server table makes
 * the matching request fail. The last test builds a version-1 database by hand and checks that
 * opening the helper brings it to version 5.
 */
package com.calvidor.mhub.netdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ProgressBar;

import com.baidu.android.pushservice.PushManager;
import com.calvidor.mhub.netdoctor.lib.bean.HospitalInfo;
import com.calvidor.mhub.netdoctor.lib.db.NetHospitalDBHelper;
import com.calvidor.mhub.netdoctor.lib.manager.HospitalInfoManager;
import com.calvidor.mhub.netdoctor.lib.util.NetDoctorConstants;
import com.calvidor.mhub.netdoctor.my.MySelfActivity;
import com.calvidor.mhub.netdoctor.util.GetVerSingleton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Start-up: the splash's requests, the upgrade dialogs, the hospital list, the database. */
public class LoadingActivityTest extends AppTestSupport {

    /**
     * Starts the splash with the launcher intent and returns the activity it opens, or null once
     * waitFor's 10 s run out.
     */
    private Intent splash() throws Exception {
        launch(LoadingActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return nextStarted();
    }

    @Test
    public void splashStoresTheHospitalsAndOpensLoginWithTheFirst() throws Exception {
        server.addUpgrade("1-0-4-zh_CN", "1.0", false); // as new as the app: no upgrade dialog
        Intent login = splash();
        assertEquals(LoginActivity.class.getName(), name(login));
        HospitalInfo hospital = (HospitalInfo) login.getSerializableExtra("HospitalInfo");
        assertEquals(1, hospital.getHospitalID());
        assertEquals(server.baseUrl(), hospital.getDoctorAppUrl());
        // Both hospitals from the list are stored, while login is handed the first one (ID 1).
        assertEquals(2, new HospitalInfoManager(app).getHospiatlInfo().size());
        // No dialog of any kind appeared.
        assertNull(ShadowDialog.getLatestDialog());
        // The config row written during start-up points at the test server's service path.
        assertEquals(server.baseUrl() + "/Services/rpcservice.ashx", NetHospitalDBHelper.readConfig(app, "ServerAdress_100"));
        assertEquals("YOUR_BAIDU_PUSH_API_KEY_OFFICIAL", PushManager.apiKey);
        // Start-up's first broadcast asks the launcher for a shortcut, and the AddShortcut config
        // row records it.
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals("1", NetHospitalDBHelper.readConfig(app, "AddShortcut"));
    }

    @Test
    public void laterStartsOpenLoginWithTheStoredHospital() throws Exception {
        GetVerSingleton.getInstance().saveCurrentVersion(app, app.getPackageName()); // as login does
        // This is not a first start, and hospital 2 was chosen before, so the splash passes that
        // hospital instead of the first in the list.
        app.getSharedPreferences("UserLoginInfo", 0).edit().putBoolean("isFirst", false).putInt("HospitalID", 2).commit();
        assertEquals(2, ((HospitalInfo) splash().getSerializableExtra("HospitalInfo")).getHospitalID());
    }

    @Test
    public void forcedUpgradeDownloadsChecksAndInstallsThePackage() throws Exception {
        // The returned guid names the package file that the install intent must point at.
        String guid = server.addUpgrade("1-0-4-zh_CN", "1.0.1", true);
        launch(LoadingActivity.class, null);
        // The tips dialog shows only after the upgrade answer arrives, hence the wait.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        Dialog tips = ShadowDialog.getLatestDialog();
        ArrayList<View> later = new ArrayList<View>();
        tips.getWindow().getDecorView().findViewsWithText(later, app.getString(R.string.pf_later_say), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(later.isEmpty()); // forced: no "later"
        click(tips, app.getString(R.string.pf_upgrade_now));
        // The tap replaces the tips with a download progress dialog; a newer dialog means the
        // download has ended.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != progress));
        // The finished download leaves the bar at 100.
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.pf_current_progress)).getProgress());
        click(ShadowDialog.getLatestDialog(), app.getString(android.R.string.ok)); // install now
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // Installing views the downloaded file, whose name ends with the guid from addUpgrade.
        assertTrue(install.getData().getPath().endsWith(guid + ".apk"));
    }

    @Test
    public void laterGoesOnAndTheMePageOffersTheUpgradeAgain() throws Exception {
        // Version 2.0 is newer than the app and not forced, so the dialog offers a later button.
        server.addUpgrade("1-0-4-zh_CN", "2.0", false);
        launch(LoadingActivity.class, null);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        Dialog tips = ShadowDialog.getLatestDialog();
        // Choosing later lets start-up go on to login.
        click(tips, app.getString(R.string.pf_later_say));
        assertEquals(LoginActivity.class.getName(), name(nextStarted()));
        // the version row of the Me page then offers the version the splash screen found
        openTab(openMain(), NetDoctorConstants.TAB_TAG_MYSELF, MySelfActivity.class).onClickNetHospitalVersion(null);
        // A new dialog, different from the splash's and showing, means the Me page offered the
        // upgrade.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != tips && ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void failedUpgradeInfoStillLoadsTheHospitals() throws Exception {
        // The store is shared with the server's threads, so it is changed under its lock.
        synchronized (server.store()) {
            server.store().table("upgrades").clear(); // 20007 answers ErrorCode 1
        }
        // Login still opens and the config row stays empty: a failed upgrade request does not stop
        // the hospital list or login.
        assertEquals(LoginActivity.class.getName(), name(splash()));
        assertEquals("", NetHospitalDBHelper.readConfig(app, "ServerAdress_100"));
    }

    @Test
    public void failedHospitalListShowsTheExitAlert() throws Exception {
        synchronized (server.store()) {
            server.store().table("hospitals").clear(); // 21003 answers ErrorCode 1
        }
        launch(LoadingActivity.class, null);
        // An alert shows the failure text and nothing starts, so start-up stops at that message.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("获取服务器信息失败，请检查网络后重新打开程序",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void updaterChainBringsAnOldDatabaseToVersion5() {
        // Builds a version-1 database with the three tables the upgrade steps alter, before the
        // helper opens the file.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("NetDoctor.db"), null);
        old.execSQL("create table tb_expertInfo (ExpertID INTEGER PRIMARY KEY)");
        old.execSQL("create table mb_update (ID INTEGER)");
        old.execSQL("create table mb_update_latest (ID INTEGER)");
        old.setVersion(1);
        old.close();
        // Opening for write runs the helper's upgrade from version 1 to 5.
        SQLiteDatabase db = NetHospitalDBHelper.getNetHospitalDBHelper(app).getWritableDatabase();
        assertEquals(5, db.getVersion());
        // A query throws if its column or table is missing, so these lines check what each step
        // added.
        db.rawQuery("select IsAllowAttent, NetHospitalRegNo from tb_expertInfo", null).close(); // 2, 3
        db.rawQuery("select enforceupgrade from mb_update_latest", null).close(); // 4
        db.rawQuery("select username from tb_loginAccount", null).close(); // 5
        db.close();
    }
}
