/*
 * Reads device facts: total memory in GB from ActivityManager, and whether the build properties
 * contain the word redfinger.
 */
package com.tellavex.redfingeros.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public class CheckPhoneInfoTools {

    /**
     * 手机总内存, in GB.
     */
    public static double getMemInfoIype(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        // Dividing by 1024^3 as a double keeps the fraction, e.g. 4294967296 bytes gives 4.0.
        return memoryInfo.totalMem / (1024.0 * 1024 * 1024);
    }

    /**
     * 是否运行在红手指云手机上, whose build properties name it.
     */
    public static boolean CheckRedfinger() {
        // The four fields are joined and lowercased, so the match ignores case and may span a
        // field boundary.
        return (Build.BRAND + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT).toLowerCase().contains("redfinger");
    }
}
