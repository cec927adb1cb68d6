/*
 * Inquiry screen. It registers itself with the application's activity list, loads its layout and
 * sets its title bar; initTitleBar only forwards to BaseActivity.
 */
package com.calvidor.mhub.netdoctor.inquiry;

import android.os.Bundle;

import com.calvidor.mhub.netdoctor.BaseActivity;
import com.calvidor.mhub.netdoctor.NetDoctorMainApplication;
import com.calvidor.mhub.netdoctor.R;

public class InquiryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NetDoctorMainApplication) getApplication()).addActivity(this);
		setContentView(R.layout.inquiry_page);
		initTitleBar("问诊", R.id.inquiry_titlebar);
	}
	
	@Override
	protected void initTitleBar(String title, int titlebarById) {
		super.initTitleBar(title, titlebarById);
	}

}
