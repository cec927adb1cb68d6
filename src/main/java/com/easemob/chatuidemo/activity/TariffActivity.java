/*
 * Shows the service packs fetched for the current user and hands the chosen one back to the
 * calling screen. onCreate runs init, initTitle, initView and loadData in that order, since
 * initView binds the adapter made in init and loadData uses the progress bar found in initView.
 * GetSrvPack loads the list from the web API address plus /HX/SrvPack/GetSrvPack, and its success
 * callback fills the adapter. Tapping a row or calling onChooseAllTariff ends the screen through
 * chooseSvrPack.
 */
package com.easemob.chatuidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.applib.controller.Base_Activity;
import com.easemob.chatuidemo.adapter.TariffAdapter;
import com.easemob.chatuidemo.domain.SrvPack;
import com.calvidor.zzq.hxsdkhelperlib.ClientConfig;
import com.calvidor.zzq.hxsdkhelperlib.GetSrvPack;
import com.calvidor.zzq.hxsdkhelperlib.R;

import java.util.List;

import org.json.JSONObject;

public class TariffActivity extends Base_Activity
{
    private static final String TAG = "TariffActivity";
    private static final String URL_GET_SRVPACK_POSTFIX = "/HX/SrvPack/GetSrvPack";

    private ListView lvTariffCategory;
    private TariffAdapter mTariffAdapter;
    private ImageView id_title_left;
    private TextView id_main_title;
    private TextView id_title_right;

    private Context mCtx;
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tariff);
        init();
        initTitle();
        initView();
        loadData();
    }

    private void init()
    {
        mCtx = this;
        // The adapter starts with no data and is filled by update once the service pack request
        // succeeds.
        mTariffAdapter = new TariffAdapter(this, null);
    }

    private void initTitle()
    {
        View tariff_title = findViewById(R.id.tariff_title);
        id_title_left = (ImageView)tariff_title.findViewById(R.id.id_title_left);
        id_title_left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        id_main_title = (TextView)tariff_title.findViewById(R.id.id_main_title);
        id_main_title.setText(this.getResources().getString(R.string.Tariff_title));
        id_title_right = (TextView)tariff_title.findViewById(R.id.id_title_right);
        id_title_right.setVisibility(View.GONE);
    }


    /**
     * 初始化控件
     */
    private void initView()
    {
        ClientConfig.getInstance(this).getAppClientType();
        progressBar = findViewById(R.id.progress_bar);
        lvTariffCategory = (ListView) findViewById(R.id.lv_tariff_category);
        lvTariffCategory.setAdapter(mTariffAdapter);
        lvTariffCategory.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                chooseSvrPack(mTariffAdapter.getItem(position));
            }
        });
    }

    private void loadData()
    {
        final ClientConfig clientConfig = ClientConfig.getInstance(this);
        long userId = clientConfig.getUserid();
        String url = clientConfig.getWebpaiAddress() + URL_GET_SRVPACK_POSTFIX;
        // The progress bar stays visible until one of the two callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
        new GetSrvPack(this).getSrvPack(userId, url, new GetSrvPack.IGetSrvPack()
        {
            @Override
            public void onSuccess(List<SrvPack> dataList)
            {
                Log.d(TAG, "onSuccess:" + (dataList == null ? "null" : dataList.toString()));
                progressBar.setVisibility(View.GONE);
                // dataList may be null here; it is handed to the adapter as is, and only the log
                // line checks for null.
                mTariffAdapter.update(dataList);
            }

            @Override
            public void onFailure(int statusCode, JSONObject errorResponse)
            {
                String s = (errorResponse == null ? "null" : errorResponse.toString());
                Log.e(TAG, "statusCode:" + statusCode + "^error:" + s);
                // The toast shows the raw error JSON, or the word null when no body came back.
                Toast.makeText(mCtx, "error:" + s, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    public void onChooseAllTariff(View v)
    {
        chooseSvrPack(null);
    }

    private void chooseSvrPack(SrvPack srvPack)
    {
        // The starting intent is reused as the result, so any extras the caller sent come back
        // too, including an earlier srvPack extra when srvPack is null.
        Intent intent = getIntent();
        if (srvPack != null)
        {
            intent.putExtra("srvPack", srvPack);
        }
        // The result code is PatientListActivity.RESULT_CODE_TARIFF rather than RESULT_OK for
        // every choice, including the one with no pack.
        setResult(PatientListActivity.RESULT_CODE_TARIFF, intent);
        finish();
    }
}
