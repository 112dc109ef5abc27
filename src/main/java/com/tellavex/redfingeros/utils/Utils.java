package com.tellavex.redfingeros.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.io.File;
import java.util.Random;

public class Utils {

    /**
     * From the screen's {width, height}: [0] and [1] the screen less a notch where there is one,
     * [2] and [3] the virtual system's resolution, the screen's own.
     */
    public static int[] getNotchScreenWH(Activity activity, int[] wh) {
        int height = wh[1];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                height -= cutout.getSafeInsetTop();
            }
        }
        return new int[]{wh[0], height, wh[0], wh[1]};
    }

    /**
     * Puts the virtual system's width and height into whScale, and the screen-to-system ratios
     * into scale.
     */
    public static void getWH(int[] wh, float[] scale, int[] whScale) {
        whScale[0] = wh[2];
        whScale[1] = wh[3];
        scale[0] = (float) wh[0] / wh[2];
        scale[1] = (float) wh[1] / wh[3];
    }

    public static String getRandomMac() {
        Random random = new Random();
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            mac.append(i == 0 ? "" : ":").append(String.format("%02x", random.nextInt(256)));
        }
        return mac.toString();
    }

    /**
     * Where the virtual system holds its copy of an app's APK.
     */
    public static File getAppCopy(String packageName, ApplicationInfo appInfo) {
        return new File(appInfo.dataDir + "/osimg/r/ot01/data/app/" + packageName + ".apk");
    }

    /**
     * 复制apk到虚拟机: true when the copy is there.
     */
    public static boolean mycopyFileapp(String packageName, String apkPath, ApplicationInfo appInfo) {
        return FileUtils.copyFile(new File(apkPath), getAppCopy(packageName, appInfo));
    }
}
