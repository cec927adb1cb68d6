/*
 * Registers every activity with the application object when it is created, and offers a helper
 * that binds the layout's TitleBar with both side buttons hidden and the centre text set.
 */
package com.calvidor.mhub.netdoctor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.calvidor.mhub.netdoctor.view.TitleBar;

public class BaseActivity extends Activity{
	protected TitleBar mTitleBar = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NetDoctorMainApplication) getApplication()).addActivity(this);
	}
	
    /**
     * Must run after setContentView, because findViewById searches the inflated layout.
     */
    protected void initTitleBar(String title,int titlebarById){
        mTitleBar = (TitleBar)findViewById(titlebarById);
        mTitleBar.setButtonLeft(View.INVISIBLE, getResources().getString(R.string.back),
                R.drawable.btn_style_backmessage);
        mTitleBar.setButtonRight(View.INVISIBLE, "", R.drawable.btn_style_backmessage);
        mTitleBar.setTextViewCenter(title);
    }

}
