/*
 * Callback that receives the file a crash was saved to.
 */
package com.calvidor.mhub.netdoctor.excation;

import java.io.File;

public interface CrashListener {
	void afterSaveCrash(File file);
}
