package com.renlara.base.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Reads this app's own package info once and caches its version name and package name in static
 * fields shared by the whole process. The getters load only while their field is still null, so a
 * failed lookup is retried on the next call. isPackageEnabled separately asks PackageManager
 * whether another package is installed and not disabled.
 */
public class PackageUtils {

    private static int versionCode = -1;
    private static String versionName = null;
    private static String packageName = null;

    public static boolean isPackageEnabled(Context context, String packageName) {
        boolean result = false;
        if (context != null && packageName != null && !packageName.isEmpty()) {
            PackageManager pm = context.getPackageManager();
            try {
                int enabled = pm.getApplicationEnabledSetting(packageName);
                // 0 and 1 are COMPONENT_ENABLED_STATE_DEFAULT and COMPONENT_ENABLED_STATE_ENABLED.
                // Any disabled state gives false, and so does an unknown package, which throws
                // IllegalArgumentException.
                if (enabled == 0 || enabled == 1) {
                    result = true;
                }
            } catch (IllegalArgumentException e) {
            } catch (NullPointerException e) {
            }
        }
        return result;
    }


    public static String getPackageName(Context context) {
        if (packageName == null) {
            loadPackageInfo(context);
        }
        return packageName;
    }

    public static String getVersionName(Context context) {
        if (versionName == null) {
            loadPackageInfo(context);
        }
        return versionName;
    }

    private static void loadPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            // One lookup of the context's own package fills all three cached fields together. On
            // NameNotFoundException they keep their previous values.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            packageName = packageInfo.packageName;

        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
    }
}
