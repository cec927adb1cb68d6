/*
 * Checks the schedule sync of WorkPlanActivity against the test server and the WorkPlanManager
 * store. Tests add server tasks by cloning a seeded row, then open the activity and wait for the
 * toast that ends the sync. After that they read the ListView rows and the store. A sync fetches
 * only tasks newer than the store's highest UpdateTime, so a server edit without a newer time is
 * missed, and a failed sync leaves the stored plans on screen. The last test checks per-day month
 * flags on the store directly.
 */
package com.calvidor.mhub.netdoctor.workplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calvidor.mhub.netdoctor.AppTestSupport;
import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.lib.bean.WorkPlanDs;
import com.calvidor.mhub.netdoctor.lib.manager.WorkPlanManager;
import com.calvidor.mhub.netdoctor.lib.util.CalendarUtil;
import com.calvidor.mhub.netdoctor.view.WebviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

/** The schedule synced from the server into tb_workPlan and shown on the calendar. */
public class WorkPlanTest extends AppTestSupport {

    /**
     * Fixed when the test object is built. todayAt uses its date so that added tasks fall on the
     * day the list shows after opening.
     */
    private final Calendar today = Calendar.getInstance();

    @Before
    public void setUp() {
        logIn();
    }

    private long todayAt(int hour) {
        // CalendarUtil takes a 1-based month, so Calendar's 0-based MONTH gets +1. For example,
        // March is 2 in Calendar and is passed as 3.
        return CalendarUtil.getMillisByDay(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH), hour, 0, 0);
    }

    /** A task of doctor 2050 on the server, a copy of seed task 1. */
    private JSONObject serverTask(int id, String name, long start, long updated) {
        // Cloned so that the seed row keeps its own values. The copy inherits every field it does
        // not overwrite.
        JSONObject t = find("schedule", "TaskItemId", 1).clone();
        t.put("TaskItemId", id);
        t.put("TaskName", name);
        t.put("StartTime", start);
        t.put("UpdateTime", updated);
        t.put("Url", "/SrvPlan/TaskDetail?taskItemId=" + id);
        // Added to the live server table, so the next sync sees the task.
        server.store().table("schedule").add(t);
        return t;
    }

    private Activity open(final String toast) throws Exception {
        // Clearing first stops an older toast from satisfying the wait.
        ShadowToast.reset();
        final Activity a = launch(WorkPlanActivity.class, new Intent(app, WorkPlanActivity.class)).get();
        // String.valueOf turns a missing toast into "null", so the prefix test simply fails while
        // the sync is still running instead of throwing.
        assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(toast)));
        // The progress view is hidden again once the sync has ended.
        assertEquals(View.GONE, a.findViewById(R.id.id_main_progress).getVisibility());
        return a;
    }

    private static String row(ListView list, int i) {
        View v = list.getAdapter().getView(i, null, list);
        // Joins the task text and the patient text. The patient view's text carries its own
        // parentheses, as the expected rows show.
        return ((TextView) v.findViewById(R.id.work_plan_taskname)).getText() + ""
                + ((TextView) v.findViewById(R.id.work_plan_patientname)).getText();
    }

    @Test
    public void syncShowsTodaysPlansAndFetchesOnlyNewerOnes() throws Exception {
        serverTask(3, "复诊提醒", todayAt(9), 1704300000000L);
        final ListView list = (ListView) open("数据已更新").findViewById(R.id.work_plan_lv_plan);
        WorkPlanManager db = new WorkPlanManager(app);
        // The store's newest UpdateTime now equals that of the added task.
        assertEquals(1704300000000L, db.getMaxUpdateTime());
        // The seed task is stored under the month index that getMonthsFrom1970(2024, 1) gives,
        // with its start time unchanged.
        assertEquals(1704153600000L, db.getDataByMonth(CalendarUtil.getMonthsFrom1970(2024, 1)).get(0).getStartTime());
        assertTrue(waitFor(() -> list.getCount() == 1));
        assertEquals("复诊提醒(王小明)", row(list, 0));
        // Clicking a row opens WebviewActivity on the server base plus the task's Url.
        shadowOf(list).performItemClick(0);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), name(web));
        assertEquals(server.baseUrl() + "/SrvPlan/TaskDetail?taskItemId=3", web.getStringExtra("url"));

        // changed on the server without a new UpdateTime: a sync from the newest stored time misses it
        find("schedule", "TaskItemId", 3).put("TaskName", "改名");
        serverTask(4, "电话随访", todayAt(15), 1704400000000L);
        final ListView again = (ListView) open("数据已更新").findViewById(R.id.work_plan_lv_plan);
        // Only task 4 is newer, so the second sync adds one row while task 3 keeps its old name.
        assertTrue(waitFor(() -> again.getCount() == 2));
        assertEquals("复诊提醒(王小明)", row(again, 0));
        assertEquals("电话随访(王小明)", row(again, 1));
    }

    @Test
    public void failedSyncKeepsStoredPlans() throws Exception {
        WorkPlanDs p = new WorkPlanDs();
        p.setDrID(2050);
        p.setTaskItemId(9);
        p.setTaskName("查房");
        p.setPatientName("赵丽");
        p.setStartTime(todayAt(8));
        // Saved straight into the store, so the plan exists before any sync runs.
        new WorkPlanManager(app).saveWorkPlanList(Arrays.asList(p));
        // Removing the doctor makes the server answer the sync with an error message.
        server.store().table("doctors").remove(find("doctors", "DrID", 2050));
        ListView list = (ListView) open("请求失败,error:").findViewById(R.id.work_plan_lv_plan);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("医生不存在"));
        // The failed sync removed nothing: the stored plan is still the only row.
        assertEquals(1, list.getCount());
        assertEquals("查房(赵丽)", row(list, 0));
    }

    @Test
    public void serverErrorPageEndsTheSync() throws Exception {
        server.store().table("schedule").add(null); // the plan server fails: HTTP 500, a text body
        open("请求失败,error:");
    }

    private static WorkPlanDs plan(long drId, int id, long start) {
        WorkPlanDs p = new WorkPlanDs();
        p.setDrID(drId);
        p.setTaskItemId(id);
        // Only doctor, id and start time are set. Every other field keeps the WorkPlanDs default.
        p.setStartTime(start);
        return p;
    }

    @Test
    public void monthFlagsMarkThisDoctorsPlanDays() {
        WorkPlanManager db = new WorkPlanManager(app);
        // Day 31 at 23:59:59 and April 1 at 00:00:00 test the month boundary. The plan of doctor
        // 2051 must not flag March 10 for this doctor.
        assertTrue(db.saveWorkPlanList(Arrays.asList(
                plan(2050, 1, CalendarUtil.getMillisByDay(2024, 3, 3, 10, 0, 0)),
                plan(2050, 2, CalendarUtil.getMillisByDay(2024, 3, 31, 23, 59, 59)),
                plan(2050, 3, CalendarUtil.getMillisByDay(2024, 4, 1, 0, 0, 0)),
                plan(2051, 4, CalendarUtil.getMillisByDay(2024, 3, 10, 10, 0, 0)))));
        SparseBooleanArray march = db.getFlagByMonth(CalendarUtil.getMonthsFrom1970(2024, 3));
        // Flags are keyed by day of month, so days 3 and 31 are set and day 10 is not.
        assertEquals("{3=true, 31=true}", march.toString());
        assertEquals("{1=true}", db.getFlagByMonth(CalendarUtil.getMonthsFrom1970(2024, 4)).toString());
        // A month with no plans gives null rather than an empty array.
        assertNull(db.getFlagByMonth(CalendarUtil.getMonthsFrom1970(2024, 2)));
    }
}
