/*
 * Installs update packages and reads the app name out of an APK file on disk; installing is handed
 * to NetDoctorUtil, while the label lookup parses the archive without installing it.
 */
package com.calvidor.mhub.netdoctor.lib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

public class UpdateUtil {

    public static void installApp(Context context, File file) {
        NetDoctorUtil.installApp(context, file);
    }

    /**
     * Application label of an APK file, or "" when the file is missing or not an APK.
     */
    public static String getApkLabelValue(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.applicationInfo == null) {
            return "";
        }
        ApplicationInfo appInfo = info.applicationInfo;
        // Pointing both source paths at the APK lets getApplicationLabel resolve the label from
        // that file's own resources rather than from an installed package.
        appInfo.sourceDir = apkPath;
        appInfo.publicSourceDir = apkPath;
        return pm.getApplicationLabel(appInfo).toString();
    }
}
