package com.easemob.applib.controller;

import android.app.Activity;
import android.view.View;

/**
 * Base of the IM screens.
 */
public class Base_Activity extends Activity {

	/**
	 * Handler of the title bar's back button (android:onClick="back").
	 */
	public void back(View view) {
		finish();
	}
}
