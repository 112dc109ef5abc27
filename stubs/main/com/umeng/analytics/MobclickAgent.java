/*
 * Stand-in for the analytics service's agent, which is not rebuilt: it logs the page on resume
 * and, on pause, how long it was shown.
 */
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public class MobclickAgent {
    private static long resumedAt;

    public static void onResume(Context context) {
        resumedAt = SystemClock.elapsedRealtime();
        Log.i("MobclickAgent", "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i("MobclickAgent", "onPause " + context.getClass().getSimpleName() + " shown "
                + (SystemClock.elapsedRealtime() - resumedAt) + " ms");
    }
}
