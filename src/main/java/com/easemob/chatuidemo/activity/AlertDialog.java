package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvidor.zzq.hxsdkhelperlib.R;

/**
 * Confirm screen. Extras: "msg" the text, "cancel" shows a cancel button, "titleIsCancel" hides the
 * title. OK answers RESULT_OK; cancel or Back answers RESULT_CANCELED.
 */
public class AlertDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_alert_dialog);
		((TextView) findViewById(R.id.tv_alert_msg)).setText(getIntent().getStringExtra("msg"));
		if (getIntent().getBooleanExtra("titleIsCancel", false)) {
			findViewById(R.id.tv_alert_title).setVisibility(View.GONE);
		}
		if (getIntent().getBooleanExtra("cancel", false)) {
			findViewById(R.id.btn_alert_cancel).setVisibility(View.VISIBLE);
		}
	}

	public void ok(View view) {
		setResult(RESULT_OK);
		finish();
	}

	public void cancel(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}
}
