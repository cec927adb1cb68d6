/*
 * Lets the user pick try-out, official or test mode from three text views. A confirm dialog
 * follows each pick, and only the positive button saves the mode number under "ChangeMode" in
 * shared preferences. It then finishes this activity, calls the application's exit and ends the
 * process, so the app has to be started again. Any other button just closes the dialog.
 */
package com.zentalia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easemob.applib.controller.Constant;
import com.calvidor.mhub.netdoctor.NetDoctorMainApplication;
import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.lib.NetDoctorBaseApplication;
import com.calvidor.mhub.netdoctor.lib.ui.DialogBox;
import com.calvidor.mhub.netdoctor.util.SharedPreferencesUtils;

/**
 * 切换模式
 */
public class ChangeModeActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "ChangeModeActivity";
	private TextView tryOut;
	private TextView official;
	private TextView test;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((NetDoctorMainApplication) this.getApplication())
				.addActivity(ChangeModeActivity.this);
		setContentView(R.layout.dialog_edit_alarm);
		tryOut = (TextView) findViewById(R.id.id_Mode_1);
		tryOut.setOnClickListener(this);
		official = (TextView) findViewById(R.id.id_Mode_2);
		official.setOnClickListener(ChangeModeActivity.this);
		test = (TextView) findViewById(R.id.id_Mode_3);
		test.setOnClickListener(ChangeModeActivity.this);
	}

	@Override
	public void onClick(View v) {
		String modeText = null;
		// Official is the default, used with a null modeText when the clicked id matches none of
		// the three cases; the dialog then reads "null".
		int ChangeMode = Constant.MODE_official;
		switch (v.getId()) {
		case R.id.id_Mode_2:
			modeText = official.getText().toString().trim();
			ChangeMode = Constant.MODE_official;
			break;
		case R.id.id_Mode_1:
			modeText = tryOut.getText().toString().trim();
			ChangeMode = Constant.MODE_TRY;
			break;
		case R.id.id_Mode_3:
			modeText = test.getText().toString().trim();
			ChangeMode = Constant.MODE_TEST;
			break;
		}

		showChangeMode(modeText, ChangeMode);

	}

	private void showChangeMode(String modeText, final int ChangeMode) {
		final DialogBox dialogBox = new DialogBox(this, 0);
		dialogBox.setTitle(getResources().getString(R.string.prompt));
		dialogBox.setMessage("您是否要切换到" + modeText + "?");
		dialogBox.getClickedState(new DialogBox.OnStateListener() {
			@Override
			public void OnClick(String clickedButton) {
				// Matches the button label "PositiveButton" exactly; any other label takes the
				// cancel path.
				if (clickedButton.equals("PositiveButton")) {

					// The mode is written before the process exits, so the choice is saved before
					// anything shuts down.
					SharedPreferencesUtils.put(getApplicationContext(),
							"ChangeMode", ChangeMode);
					dialogBox.Close();
					ChangeModeActivity.this.finish();
					((NetDoctorBaseApplication) ChangeModeActivity.this
							.getApplication()).exit(null);
					// Runs after the application's exit(null), so the process ends even if other
					// components are still alive.
					System.exit(0);
				} else {
					dialogBox.Close();
				}
			}
		});
		dialogBox.setBtnVisible(2, View.GONE);
		dialogBox.show();

	}
}
