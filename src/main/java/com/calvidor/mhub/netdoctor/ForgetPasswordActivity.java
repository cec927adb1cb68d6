package com.calvidor.mhub.netdoctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvidor.mhub.netdoctor.lib.util.NetDoctorConstants;
import com.calvidor.mhub.netdoctor.util.Tools;

/**
 * 忘记密码: 打开所选医院的忘记密码网页. WebviewActivity is not reused here because its Back and
 * title handling send to DoctorMainActivity.stHandler, which does not exist before login.
 */
public class ForgetPasswordActivity extends Activity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NetDoctorMainApplication) getApplication()).addActivity(this);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(Tools.getHospitalInfoInfo(this).getDoctorAppUrl()
				+ NetDoctorConstants.WEB_H5_FORGET_PASSWORD);
	}
}
