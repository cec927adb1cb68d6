/*
 * Shows a calendar and a list of schedule entries for the selected day, read from a local
 * database, and on creation pulls newer entries from a web API into that database. onCreate calls
 * its helpers in a fixed order: init sets the context, empty adapter, database manager, web
 * address, user id and hospital info; initTitle binds the title-bar progress bar that loadData
 * shows; initView wires the list and calendar to the adapter and database; loadData then requests
 * entries newer than the newest stored update time. Fetched entries are saved on a background
 * thread, and the calendar is told to refresh back on the UI thread. Tapping an entry opens a
 * WebviewActivity at the hospital's doctor app URL joined with the entry's URL.
 */
package com.calvidor.mhub.netdoctor.workplan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvidor.mhub.netdoctor.BaseActivity;
import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.lib.bean.HospitalInfo;
import com.calvidor.mhub.netdoctor.lib.bean.WorkPlanDs;
import com.calvidor.mhub.netdoctor.lib.manager.HospitalInfoManager;
import com.calvidor.mhub.netdoctor.lib.manager.WorkPlanManager;
import com.calvidor.mhub.netdoctor.util.SharedPreferencesUtils;
import com.calvidor.mhub.netdoctor.util.Tools;
import com.calvidor.mhub.netdoctor.view.WebviewActivity;
import com.calvidor.mhub.netdoctor.workplan.adapter.WorkPlanAdapter;
import com.calvidor.mhub.netdoctor.workplan.http.WorkPlanHttp;
import com.calvidor.mhub.netdoctor.workplan.widget.CalvidorCalendarView;
import com.calvidor.zzq.hxsdkhelperlib.ClientConfig;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

public class WorkPlanActivity extends BaseActivity {
    private static final String TAG = "WorkPlanActivity";

    private Context mCtx;
    private ListView mPlanList;
    private CalvidorCalendarView mCalendarView;

    private WorkPlanAdapter mWorkPlanAdapter;
    private WorkPlanManager mDBManager;

    /**
     * Read from the SrvPlanWebApi preference; when the key is absent it holds the literal text
     * "null".
     */
    private String mWebAddress; // 日程安排平台地址
    private long mUserId; // 用户ID
    private TextView id_main_title;
    private ImageView id_title_left;

    /**
     * Looked up by the HospitalID stored in the UserLoginInfo preferences, which defaults to 0,
     * and used to build each entry's URL.
     */
    private HospitalInfo mHospitalInfo;

    private ProgressBar titlebarProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_work_plan);

        //打开日程界面则刷新工作台日程提醒图标
        if (Tools.setMessageDateOrAskRead(this, "4")) {
            EventBus.getDefault().post("eventbus_refresh_workspace_date_redpoint");
        }

        init();
        initTitle();
        initView();
        loadData();
    }

    private void init() {
        mCtx = this;
        // The adapter starts with no data; items arrive when the calendar reports a selected date.
        mWorkPlanAdapter = new WorkPlanAdapter(this, null);

        mWebAddress = (String) SharedPreferencesUtils.get(mCtx, "SrvPlanWebApi", "null");
        mUserId = ClientConfig.getInstance(this).getUserid();
        mDBManager = new WorkPlanManager(mCtx);
        SharedPreferences sharedPreferences = getSharedPreferences("UserLoginInfo", Context.MODE_PRIVATE);
        int HospitalID = sharedPreferences.getInt("HospitalID", 0);
        HospitalInfoManager mHospitalInfoManager = new HospitalInfoManager(this);
        mHospitalInfo = mHospitalInfoManager.getHospiatlInfo(HospitalID);
    }

    private void initView() {
        mPlanList = (ListView) findViewById(R.id.work_plan_lv_plan);
        mPlanList.setAdapter(mWorkPlanAdapter);
        mPlanList.setEmptyView(findViewById(R.id.work_plan_empty)); // 设置ListView为空时显示的内容
        mPlanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is cast to int and used as the adapter position, and the two URL
                // parts are joined with no separator, so the hospital URL and entry URL must
                // already fit together.
                String url = mHospitalInfo.getDoctorAppUrl() + mWorkPlanAdapter.getItem((int) id).getUrl();
                Log.i(TAG, "url:" + url);

                Intent intent = new Intent(mCtx, WebviewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
        mCalendarView = (CalvidorCalendarView) findViewById(R.id.work_plan_calendar);
        mCalendarView.initHeadView(findViewById(R.id.work_plan_calendar_head));
        mCalendarView.setOnDateSeletedListener(new CalvidorCalendarView.OnDateSeletedListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                // Each date selection re-queries the database and replaces the adapter's items; a
                // null result is logged as "null" and still passed to updateItem.
                List<WorkPlanDs> datas = mDBManager.getDataByDay(year, month, day);
                Log.i(TAG, year + "-" + month + "-" + day + "^datas:" + ((datas == null) ? "null" : datas.toString()));

                mWorkPlanAdapter.updateItem(datas);
            }
        });
    }

    private void initTitle() {
        id_main_title = (TextView) findViewById(R.id.id_main_title);
        id_main_title.setText("日程安排");
        id_title_left = (ImageView) findViewById(R.id.id_title_left);
        id_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is posted before finish so listeners learn of the return while this
                // activity is closing.
                EventBus.getDefault().post("eventbus_display_main_tab_back_date");
                finish();
            }
        });
        titlebarProgress = (ProgressBar) findViewById(R.id.id_main_progress);
    }

    private void loadData() {
        // Shown here and hidden again in both callbacks.
        titlebarProgress.setVisibility(View.VISIBLE);
        //调用数据同步模块接口，存储到数据库
        WorkPlanHttp http = new WorkPlanHttp(this);
        // Passing the newest stored update time makes the request incremental, so only entries
        // changed after that time need to come back.
        http.getScheduleTask(mWebAddress, mUserId, mDBManager.getMaxUpdateTime(), new WorkPlanHttp.IWorkPlan() {
            @Override
            public void onSuccess(final List<WorkPlanDs> dataList) {
                Log.i(TAG, "GetScheduleTask:" + ((dataList == null) ? "null" : dataList.toString()));
                titlebarProgress.setVisibility(View.GONE);
                // An empty or null result leaves the database and calendar untouched.
                if (dataList == null || dataList.isEmpty()) {
                    return;
                }
                // The database write runs on a new thread, and the calendar refresh and toast are
                // sent back with runOnUiThread because views must be touched on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed save is only logged, and the calendar keeps showing the old
                        // data.
                        if (mDBManager.saveWorkPlanList(dataList)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mCalendarView.notifyDataChange();
                                    Toast.makeText(mCtx, "数据已更新", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            Log.e(TAG, "save database failed!");
                        }
                    }
                }).start();
            }

            @Override
            public void onFailure(int statusCode, JSONObject errorResponse) {
                // A null error body is shown and logged as "null".
                String error = (errorResponse == null) ? "null" : errorResponse.toString();
                Toast.makeText(mCtx, "请求失败,error:" + error, Toast.LENGTH_SHORT).show();
                Log.e(TAG, "GetScheduleTask:请求失败,error:" + error);
                titlebarProgress.setVisibility(View.GONE);
            }
        });
    }
}
