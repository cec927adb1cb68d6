/*
 * Handles a crash report by writing its title, its content and its file's absolute path to the
 * info log under one tag.
 */
package com.calvidor.mhub.netdoctor.excation;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class CrashHandlerManager extends AbstractCrashReportHandler {
	private static final String TAG = "CrashHandlerManager";

	public CrashHandlerManager(Context context) {
		super(context);
	}

	@Override
	protected void sendReport(String title, String content, File file) {
		Log.i(TAG, title);
		Log.i(TAG, content);
		// Expects a non-null file.
		Log.i(TAG, file.getAbsolutePath());
		
	}
	
}
