/*
 * Shows the patient_page layout with a title bar titled "患者", after registering itself with the
 * application's activity list. The back key is consumed, so back does not close this screen.
 */
package com.calvidor.mhub.netdoctor.patient;

import android.os.Bundle;
import android.view.KeyEvent;

import com.calvidor.mhub.netdoctor.BaseActivity;
import com.calvidor.mhub.netdoctor.NetDoctorMainApplication;
import com.calvidor.mhub.netdoctor.R;

public class PatientActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//add this activity to manager
		((NetDoctorMainApplication)getApplication()).addActivity(this);
		//set layout
		setContentView(R.layout.patient_page);
		//init titlebar
		initTitleBar("患者", R.id.patient_titlebar);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true swallows the back press. All other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The override only delegates to BaseActivity and adds no behaviour.
	 */
	@Override
	protected void initTitleBar(String title, int titlebarById) {
		super.initTitleBar(title, titlebarById);
	}
}
