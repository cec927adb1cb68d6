/*
 * Shows the hospitals returned by HospitalInfoManager in a list; tapping one opens LoginActivity
 * with that hospital and closes this screen. The list is loaded once in onCreate, after the layout
 * and the title bar are set up.
 */
package com.calvidor.mhub.netdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvidor.mhub.netdoctor.adapter.HospitalInfoAdapter;
import com.calvidor.mhub.netdoctor.lib.bean.HospitalInfo;
import com.calvidor.mhub.netdoctor.lib.log.Logcat;
import com.calvidor.mhub.netdoctor.lib.manager.HospitalInfoManager;

import java.util.List;

public class ChooseHospitalInfoActivity extends BaseActivity{
	private final static String TAG = "ChooseHospitalInfoActivity";
	private ListView list_choosehospitalinfo = null;
	private List<HospitalInfo> listhospital = null;
	private HospitalInfoAdapter adapter = null;
	private HospitalInfo hospitalInfo = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NetDoctorMainApplication) getApplication()).addActivity(this);
		setContentView(R.layout.choosehospitalinfo_page);
		initTitleBar("选择医院", R.id.choosespitalinfo_titlebar);
		list_choosehospitalinfo = (ListView) findViewById(R.id.list_choosehospitalinfo);
		HospitalInfoManager hospitalmanager = new HospitalInfoManager(this);
		listhospital = hospitalmanager.getHospiatlInfo();
		adapter = new HospitalInfoAdapter(ChooseHospitalInfoActivity.this,listhospital);
		list_choosehospitalinfo.setAdapter(adapter);
		list_choosehospitalinfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read back through the list's own adapter, which holds listhospital,
				// so the position matches what the user sees.
				hospitalInfo = (HospitalInfo) parent.getAdapter().getItem(position);
				Logcat.i(TAG, hospitalInfo.toString());
				Intent intent = new Intent(ChooseHospitalInfoActivity.this,LoginActivity.class);
				// Passed under the key "HospitalInfo"; the receiving screen must read it with the
				// same key.
				intent.putExtra("HospitalInfo", hospitalInfo);
				startActivity(intent);
				// Finishing removes the picker, so pressing back from LoginActivity does not
				// return to it.
				finish();
			}
		});
	}
	
    /**
     * Only delegates to BaseActivity; it adds no behaviour of its own.
     */
    @Override
    protected void initTitleBar(String title,int titlebarById){
    	super.initTitleBar(title, titlebarById);
    }

}
