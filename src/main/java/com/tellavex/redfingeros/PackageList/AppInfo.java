/*
 * Copies an installed package's name, version name, version code and display label into plain
 * public fields that can be serialized and reported.
 */
package com.tellavex.redfingeros.PackageList;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 上报的应用信息
 */
public class AppInfo {
    public String name;
    public String packageName;
    public String versionName;
    public int versionCode;

    public AppInfo(PackageInfo packageInfo, PackageManager packageManager) {
        packageName = packageInfo.packageName;
        versionName = packageInfo.versionName;
        versionCode = packageInfo.versionCode;
        // The label is resolved once here with the given PackageManager and kept as a String.
        name = packageInfo.applicationInfo.loadLabel(packageManager).toString();
    }
}
